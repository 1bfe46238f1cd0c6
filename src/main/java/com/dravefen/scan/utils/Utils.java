/*
 * Static helpers for external storage and copying. Two of them build directory paths that end in a
 * separator, and copyFile moves bytes from an input stream to an output stream and then closes
 * both.
 */
package com.dravefen.scan.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * 图片保存目录
     */
    public static String getImagePath() {
        // The trailing separator lets a file name be appended directly, e.g.
        // <external>/Pictures/name.jpg.
        return Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
    }

    /**
     * 存储卡上trained data的目录
     */
    public static String getLibraryPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "tessdata" + File.separator;
    }

    /**
     * 拷贝数据, 完成后关闭两个流
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; only the bytes actually read are written, since
            // the last chunk is usually shorter than 1024.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        copyFile(new FileInputStream(src), new FileOutputStream(dst));
    }
}
