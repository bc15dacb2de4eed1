/*
 * Null-tolerant string helpers: checks that treat null like an empty string, comparisons in which
 * null and "" are equal, and number parsing that returns a default instead of throwing. Several
 * public names are plain aliases: equals, isEqual and areEqual call equals2, and parseLong and
 * toLong call parseLongOrZero.
 */
package app.util;

public abstract class StringUtils {
    public static boolean contains(String source, CharSequence target) {
        if (source == null || target == null) {
            return false;
        }
        return source.contains(target);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Two nulls are equal, and null equals "". Otherwise CharSequence.equals decides, so a String
     * and a StringBuilder with the same text compare unequal.
     */
    public static boolean equals2(CharSequence c1, CharSequence c2) {
        if (c1 == null) {
            return isEmpty(c2);
        }
        if (c2 == null) {
            return isEmpty(c1);
        }
        return c1.equals(c2);
    }

    /**
     * Same null rule as equals2, with case ignored otherwise.
     */
    public static boolean equalsIgnoreCase(String s1, String s2) {
        if (s1 == null) {
            return isEmpty(s2);
        }
        if (s2 == null) {
            return isEmpty(s1);
        }
        return s1.equalsIgnoreCase(s2);
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return cs != null && cs.length() != 0;
    }

    public static boolean startsWith(String str, String prefix) {
        if (str == null || prefix == null) {
            return false;
        }
        return str.startsWith(prefix);
    }

    public static int parseIntOrZero(String s) {
        return parseIntOrDefault(s, 0);
    }

    public static int parseIntOrDefault(String s, int def) {
        // Besides null and "", any text that parseInt rejects gives def, including surrounding
        // spaces, decimals and values outside the int range. " 5", "1.5" and "3000000000" all
        // return def, while "+5" gives 5.
        if (s == null || "".equals(s)) {
            return def;
        }
        try {
            return Integer.parseInt(s);
        } catch (Exception ignored) {
            return def;
        }
    }

    public static long parseLongOrZero(String s) {
        return parseLongOrDefault(s, 0);
    }

    /**
     * Same rules as parseIntOrDefault, over the long range.
     */
    public static long parseLongOrDefault(String s, long def) {
        if (s == null || "".equals(s)) {
            return def;
        }
        try {
            return Long.parseLong(s);
        } catch (Exception ignored) {
            return def;
        }
    }

    /** The same as equals2: null and empty count as equal. */
    public static boolean equals(CharSequence c1, CharSequence c2) {
        return equals2(c1, c2);
    }

    public static boolean isEqual(CharSequence c1, CharSequence c2) {
        return equals2(c1, c2);
    }

    public static boolean areEqual(CharSequence c1, CharSequence c2) {
        return equals2(c1, c2);
    }

    public static boolean isBlank(CharSequence cs) {
        // trim removes characters up to U+0020, so tabs and newlines count as blank, but a
        // non-breaking space does not.
        return cs == null || cs.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    public static long parseLong(String s) {
        return parseLongOrZero(s);
    }

    public static long toLong(String s) {
        return parseLongOrZero(s);
    }

    public static android.text.Spanned fromHtml(String html) {
        // A null input is parsed as "", so it gives an empty result instead of failing.
        return android.text.Html.fromHtml(nullToEmpty(html), android.text.Html.FROM_HTML_MODE_LEGACY);
    }

}
