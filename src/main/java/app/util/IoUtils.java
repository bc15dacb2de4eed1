/*
 * Small static helpers that read a file or stream into one String and close streams while ignoring
 * errors; readFile and readStream close what they read, while readText leaves its stream open.
 */
package app.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * IO 功能工具。
 */
public abstract class IoUtils {
    /**
     * 安静地关闭可关闭项目。
     *
     * @param what 目标项目
     */
    public static void closeQuietly(Closeable what) {
        // Null is accepted and ignored, and an IOException from close is swallowed.
        if (what == null) {
            return;
        }

        try {
            what.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * 读取指定路径上的内容至字符串，如果无法读取返回 null。
     *
     * @param path 文件路径
     * @return 文件内容
     */
    public static String readFile(File path) {
        try {
            // Returns null only when the file cannot be opened; a later read error yields null
            // through readText.
            return readStream(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * 读取指定输入流至字符串。
     *
     * @param input 目标流
     * @return 流内容
     */
    public static String readText(InputStream input) {
        try {
            // Decodes with the platform default charset.
            InputStreamReader inputReader = new InputStreamReader(input);
            BufferedReader buffReader = new BufferedReader(inputReader);
            StringBuilder builder = new StringBuilder();
            String lineTxt;

            while ((lineTxt = buffReader.readLine()) != null) {
                // Lines are joined with no separator, so "a\nb" reads as "ab".
                builder.append(lineTxt);
            }

            return builder.toString();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 读取指定输入流内容到字符串，并关闭流。
     */
    public static String readStream(InputStream in) {
        String ret = readText(in);
        closeQuietly(in);
        return ret;
    }
}
