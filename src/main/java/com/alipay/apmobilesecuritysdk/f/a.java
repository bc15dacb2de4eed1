/*
 * Stores and reads string values by name and key in encrypted form, using two separate backends.
 * The first pair of methods keeps one JSON object per file name. The writer merges the new
 * encrypted entry into the object that PropertyStore.read returns, then publishes the result as a
 * system property and as a file under external storage. The reader parses what PropertyStore.read
 * returns and decrypts one entry. The second pair keeps each encrypted value in SharedPreferences
 * under the given preference name. Every failure is swallowed: writes silently do nothing, and
 * reads return null.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.TextUtil;
import unnamed.StringUtils;
import unnamed.PropertyStore;
import unnamed.JsonParser;
import unnamed.CryptoUtil;

public class a {

    public static void a(String filename, String filekey, String filevalue) {
        // Readers and writers share the class lock, so within one process a read cannot interleave
        // with this read-merge-write sequence.
        synchronized (a.class) {
            // An empty file name or key stores nothing; the value itself is not checked here.
            boolean isEmpty = TextUtil.isEmpty(filename) || TextUtil.isEmpty(filekey);

            if (isEmpty) {
                return;
            }

            try {
                String readFileStr = PropertyStore.read(filename);
                JSONObject jsonObject = new JSONObject();
                // Existing keys are kept by starting from the stored JSON; content that does not
                // parse is replaced by an empty object, which drops every earlier key.
                if (TextUtil.isNotEmpty(readFileStr)) {
                    try {
                        jsonObject = new JSONObject(readFileStr);
                    } catch (Exception e) {
                        jsonObject = new JSONObject();
                    }
                }

                // put replaces any earlier value under the same key, and the value is encrypted
                // with CryptoUtil.getKey before it is stored.
                jsonObject.put(filekey, CryptoUtil.encrypt(CryptoUtil.getKey(), filevalue));

                String jsonStr = jsonObject.toString();

                try {
                    // A failure here is ignored, so the file copy below is still attempted.
                    System.setProperty(filename, jsonStr);
                } catch (Throwable e) {
                }

                if (StringUtils.isStorageAvailable()) {
                    // The path is relative to the external storage root: file name "cfg" gives
                    // ".SystemConfig/cfg".
                    StringBuilder filePathBuilder = new StringBuilder(".SystemConfig");
                    filePathBuilder = filePathBuilder.append(File.separator).append(filename);
                    String filePath = filePathBuilder.toString();
                    try {
                        if (StringUtils.isStorageAvailable()) {
                            File file = new File(Environment.getExternalStorageDirectory(), filePath);
                            // Parent directories are created as needed; a directory at that path
                            // makes the write fail and is left alone.
                            file.getParentFile().mkdirs();
                            // Opening with append set to false overwrites the file with the whole
                            // merged JSON, not just the new entry.
                            FileWriter writer = new FileWriter(file, false);
                            try {
                                writer.write(jsonStr);
                            } finally {
                                // The finally block closes the writer even when the write throws.
                                writer.close();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    public static String a(String filename, String filekey) {
        String result = null;
        synchronized (a.class) {
            boolean isEmpty = TextUtil.isEmpty(filename) || TextUtil.isEmpty(filekey);
            if (isEmpty) {
                return null;
            }

            try {
                String readFileStr = PropertyStore.read(filename);
                if (TextUtil.isEmpty(readFileStr)) {
                    return null;
                }

                JSONObject jsonObject = new JSONObject(readFileStr);
                // A missing key makes getString throw; the catch below turns that into a null
                // result.
                String value = jsonObject.getString(filekey);
                if (TextUtil.isEmpty(value)) {
                    return null;
                }

                // Decryption uses the same key source as the writer, and any decryption failure
                // leaves the result null.
                result = CryptoUtil.decrypt(CryptoUtil.getKey(), value);
            } catch (Throwable e) {
            }
            return result;
        }
    }

    public static void a(Context context, String preferenceName, String key, String value) {
        // Unlike the file-based pair, these preference methods take no class lock.
        boolean isInvalidArgs = TextUtil.isEmpty(preferenceName) || TextUtil.isEmpty(key) || context == null;

        if (isInvalidArgs) {
            return;
        }

        try {
            String encryptedValue = CryptoUtil.encrypt(CryptoUtil.getKey(), (value));

            HashMap<String, String> tempHashMap = new HashMap<String, String>();
            tempHashMap.put(key, encryptedValue);

            // The encrypted value is passed as a single-entry map under the caller's key.
            JsonParser.saveToPrefs(context, preferenceName, tempHashMap);

        } catch (Throwable e) {
        }
    }

    public static String a(Context context, String preferenceName, String key) {
        boolean isInvalidArgs = context == null || TextUtil.isEmpty(preferenceName) || TextUtil.isEmpty(key);

        if (isInvalidArgs) {
            return null;
        }

        try {
            SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            // A missing key yields "", which is reported as null rather than decrypted.
            String result = sp.getString(key, "");
            if (TextUtil.isEmpty(result)) {
                return null;
            }
            return CryptoUtil.decrypt(CryptoUtil.getKey(), result);

        } catch (Throwable e) {
        }
        return null;
    }
}
