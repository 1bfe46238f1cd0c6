/*
 * Reads a whole file, named by directory and file name, into a string decoded as UTF-8.
 */
package com.alipay.b.a.a.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileUtil
{
    /**
     * Content of the file, or null when it can't be read.
     */
    public static String readFile(String dirAbsPath, String fileName) {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dirAbsPath, fileName)), "UTF-8")) {
            StringBuilder content = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            // read returns -1 at end of stream, and each pass appends only the n chars it filled,
            // so a short last read adds no stale chars.
            while ((n = reader.read(buffer)) != -1) {
                content.append(buffer, 0, n);
            }
            return content.toString();
        } catch (IOException e) {
            return null;
        }
    }
}
