/*
 * Bitmap helpers for the scan flow: calculateSampleSize and calculateRotate derive the arguments
 * createBitmapFromPath takes to decode a photo reduced and upright, and bitmaps can then be
 * scaled, rotated, measured for mean brightness, reduced to black and white, outlined with red
 * boxes and written as PNG through saveBitmap and creatNewFileInSdcard. The pixel methods copy
 * pixels into an int array and build a new ARGB_8888 bitmap, leaving the source as it was;
 * rotateBitmap instead recycles its input.
 */
package com.dravefen.scan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ImageUtils {
    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 根据文件大小计算采样率
     */
    public static int calculateSampleSize(String path, int fileSizeMb) {
        File file = new File(path);
        if (file.exists()) {
            // The cast applies to file.length() before the division, and the added 1 keeps the
            // result at least 1: a 3,000,000-byte file with fileSizeMb 1,000,000 gives 3 + 1 = 4.
            // A missing file gives 1; fileSizeMb 0 throws ArithmeticException.
            int sampleSize = (int) file.length() / fileSizeMb;
            return sampleSize + 1;
        }
        return 1;
    }

    /**
     * 获得图片旋转度数
     */
    public static int calculateRotate(String imagePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotation orientations map to degrees; normal, mirrored,
            // transposed or missing tags and an unreadable file all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * The outline is drawn into the copied pixels and returned as a new bitmap, so src stays
     * unchanged; the list overload does the same for several boxes.
     */
    public static Bitmap makeImageBackground(Bitmap src, Rect rect) {
        int w = src.getWidth();
        int h = src.getHeight();

        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        drawBitmapRect(rect, pixels, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        return bmp;
    }

    public static Bitmap makeImageBackground(Bitmap src, List<Rect> rects) {
        int w = src.getWidth();
        int h = src.getHeight();

        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (Rect rect : rects) {
            drawBitmapRect(rect, pixels, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        return bmp;
    }

    private static void drawBitmapRect(Rect rect, int[] pixels, int width, int height) {
        // Opaque red in ARGB.
        final int lineColor = 0xffff0000;
        int rectLeft = rect.left;
        int rectRight = rect.right;
        int rectTop = rect.top;
        int rectBottom = rect.bottom;
        // Each edge is clamped into the pixel grid first, so a box from -5 to 2000 on a 1000-wide
        // image draws from column 0 to 999 and never indexes outside pixels.
        rectLeft = rectLeft < 0 ? 0 : (rectLeft >= width ? width - 1 : rectLeft);
        rectRight = rectRight < 0 ? 0 : (rectRight >= width ? width - 1 : rectRight);
        rectTop = rectTop < 0 ? 0 : (rectTop >= height ? height - 1 : rectTop);
        rectBottom = rectBottom < 0 ? 0 : (rectBottom >= height ? height - 1 : rectBottom);
        for (int i = rectLeft; i < rectRight; i++) {
            pixels[rectTop * width + i] = lineColor;
            pixels[rectBottom * width + i] = lineColor;
        }

        for (int i = rectTop; i < rectBottom; i++) {
            pixels[i * width + rectLeft] = lineColor;
            pixels[i * width + rectRight] = lineColor;
        }
    }

    /**
     * 计算图像亮度
     */
    public static int calculateBright(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int total = w * h;
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        long grey = 0;

        // Gray is 0.3 R + 0.59 G + 0.11 B, summed over columns and rows from index 1, then divided
        // by the full count w*h and raised by 1, so an all-black bitmap gives 1.
        for (int i = 1; i < w; i++) {
            for (int j = 1; j < h; j++) {
                int piexl = pixels[j * w + i];
                int red = (piexl >> 16) & 0xFF;
                int green = (piexl >> 8) & 0xFF;
                int blue = piexl & 0xFF;
                // 按加权公式计算灰度
                piexl = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                // Summed as a long, since each pixel adds up to 255.
                grey += piexl;
            }
        }
        grey = grey / total + 1;
        return (int) grey;
    }

    /**
     * 二值化图像
     */
    public static Bitmap binarization(Bitmap src) {
        // Threshold search: it takes the mean gray, averages the pixels below and above it, tries
        // every threshold between those two averages and keeps the one with the largest
        // between-class variance; pixels under it become black, the rest white. Each candidate
        // rescans every pixel, so cost grows with w*h times the gap between the averages.
        int[] pixels;
        int[][] gray;
        int w = src.getWidth();
        int h = src.getHeight();
        int total = w * h;

        gray = new int[w][h];
        pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int grey;

        // Gray values are stored as opaque gray colors indexed [x][y]; the loops start at 1, so
        // row 0 and column 0 keep the array default 0 and land in the dark class.
        for (int i = 1; i < w; i++) {
            for (int j = 1; j < h; j++) {
                grey = pixels[j * w + i];

                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                // 按加权公式计算灰度
                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                grey = 255 << 24 | (grey << 16) | (grey << 8) | grey;
                gray[i][j] = grey;
            }
        }

        long sum = 0;
        for (int i = 1; i < w; i++) {
            for (int j = 1; j < h; j++) {
                int piexl = pixels[j * w + i];
                int red = (piexl >> 16) & 0xFF;
                int green = (piexl >> 8) & 0xFF;
                int blue = piexl & 0xFF;
                // 按加权公式计算灰度
                piexl = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                sum += piexl;
            }
        }
        // Global mean computed as in calculateBright; it splits the two classes and is the
        // reference point for every variance.
        grey = (int) (sum / total + 1);

        int n1 = 0;
        int n2 = 0;
        int total1 = 0;
        int total2 = 0;
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                if ((gray[i][j] & 0xFF) < grey) {
                    n1++;
                    total1 += gray[i][j] & 0xFF;
                } else {
                    n2++;
                    total2 += gray[i][j] & 0xFF;
                }
            }
        }
        // total1 and total2 become the mean gray of pixels below and at or above the global mean;
        // they bound the thresholds tried.
        if (n2 != 0)
            total2 = total2 / n2;
        if (n1 != 0)
            total1 = total1 / n1;
        // One slot per candidate threshold from total1 to total2 inclusive; averages 60 and 180
        // give 121 slots.
        float variances[] = new float[total2 - total1 + 1];
        int index = 0;
        // 在暗部均值与亮部均值之间逐个尝试阈值, 计算类间方差
        for (int i = total1; i < total2 + 1; i++) {
            int count1 = 0;
            int count2 = 0;
            int sum1 = 0;
            int sum2 = 0;

            for (int ii = 0; ii < w; ii++) {
                for (int j = 0; j < h; j++) {
                    if ((gray[ii][j] & 0xFF) < i + 1) {
                        count1++;
                        sum1 += gray[ii][j] & 0xFF;
                    } else {
                        count2++;
                        sum2 += gray[ii][j] & 0xFF;
                    }
                }
            }
            if (count2 != 0)
                sum2 = sum2 / count2;
            if (count1 != 0)
                sum1 = sum1 / count1;
            // Class 1 holds values up to i and class 2 the rest; each class's integer mean is
            // weighted by its share of all pixels and its squared distance from the global mean.
            variances[index] = ((float) count2 / (float) total) * (sum2 - grey) * (sum2 - grey) + ((float) count1 / (float) total) * (sum1 - grey) * (sum1 - grey);

            index++;
        }
        // Strict comparison keeps the first maximum, so ties favour the lower threshold; index is
        // an offset from total1.
        float max = variances[0];
        index = 0;
        for (int i = 1; i < total2 - total1 + 1; i++) {
            if (max < variances[i]) {
                max = variances[i];
                index = i;
            }
        }
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int k = j * w + i;
                // The chosen threshold is index + total1: with total1 60 and best index 40, gray
                // values below 100 turn black.
                if ((gray[i][j] & 0xFF) < index + total1) {
                    pixels[k] = Color.rgb(0, 0, 0);
                } else {
                    pixels[k] = Color.rgb(255, 255, 255);
                }
            }
        }

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);

        return result;
    }

    /**
     * 把源图片缩小,获得一个小图片
     */
    public static Bitmap createBitmapFromBitmap(Bitmap bmp, float scaleFactor) {
        // A factor of 1 or more returns the same bitmap object, not a copy; 0.5 on an 800 x 600
        // bitmap gives about 400 x 300.
        if (scaleFactor >= 1)// factor 范围(0,1)
            return bmp;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);
    }

    /**
     * 按采样率读取图片并按角度旋转, 内存不足时返回 null
     */
    public static Bitmap createBitmapFromPath(String path, int inSampleSize, int rotate) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A sample size of 4 decodes at a quarter of the width and height; the decoder rounds
            // other values down to a power of two.
            options.inSampleSize = inSampleSize;
            options.inPurgeable = true;
            bitmap = BitmapFactory.decodeFile(path, options);
            // A null decode skips rotation and is returned as null; createBitmap shifts the
            // rotated result so it starts at the origin.
            if (bitmap != null && rotate != 0) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.preRotate(rotate);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            }
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 旋转图片
     *
     * @param bitmap
     * @param degree
     * @return bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        // 0 degrees or a null bitmap come back unchanged. Otherwise the rotation is about the
        // center with filtering, and the input is recycled once the copy exists, so callers must
        // use only the returned bitmap.
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (bitmap != null) {
            bitmap.recycle();
        }
        return bmp;
    }

    /**
     * 保存图片在sd卡中
     *
     * @param bitmap
     * @param path
     * @return 是否保存成功
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file;
        FileOutputStream out;
        try {
            System.out.println(path);
            file = ImageUtils.creatNewFileInSdcard(path);
            if (file != null) {
                out = new FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality value has no effect. The stream closes in
                    // finally even if compress or flush throws; any IOException or a null file
                    // makes the method return false.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                return true;
            }
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * 在SD卡上创建文件
     *
     * @return 创建的文件, 目录或文件无法创建时为 null
     * @throws IOException 路径不允许写入或SD卡不可用
     */
    public static File creatNewFileInSdcard(String path) throws IOException {
        File file = new File(path);
        // 若文件已存在
        if (file.exists()) {
            // An existing file is deleted, so createNewFile below makes it anew.
            file.delete();
        }

        String[] split = path.split("/");
        // 该目录不允许写入
        if (split.length == 1) {
            throw new IOException("permission denied");
        }
        // SDCard不可用
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState()) || Environment.MEDIA_UNMOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException("SdCard unmounted or read-only");
        }
        String dir = Environment.getExternalStorageDirectory().getPath();
        // The directory is the storage root plus the path segments past as many leading segments
        // as the root has, minus the file name: root /sdcard splits into 2 parts, so
        // /sdcard/scan/a.png appends only scan. Leading segments are counted, not compared, while
        // the file itself is created at path as given.
        int index = dir.split("/").length;

        for (int i = index; i < split.length - 1; i++) {
            dir += ("/" + split[i]);
        }
        File creatDirFile = new File(dir);
        // A failed mkdirs or createNewFile returns null rather than throwing, which saveBitmap
        // turns into false.
        if (!creatDirFile.exists()) {
            if (!creatDirFile.mkdirs())
                return null;
        }
        file = new File(path);
        if (!file.exists()) {
            if (!file.createNewFile()) {
                return null;
            }
        }
        return file;
    }

}
