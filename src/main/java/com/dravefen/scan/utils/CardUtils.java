/*
 * Helpers for reading a scanned identity card: the Rect methods filter detected text boxes by
 * position, merge them into rows or vertically touching groups, bound them into one region and
 * rescale them between image sizes, the string methods read the birth date, sex and check
 * character from an 18- or 15-character number, and the Bitmap methods crop fixed fractional
 * regions. Every list method changes the list or the Rect objects it receives instead of copying
 * them, and the two merge methods leave their input list empty.
 */
package com.dravefen.scan.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.googlecode.leptonica.android.GrayQuant;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.WriteFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CardUtils {
    /**
     * Keeps a box only if its left edge lies in width/20..width/5, its top is at least height/10
     * and its bottom at most 9/10 of the height; for 1000 x 500 that means left 50..200, top 50 or
     * more, bottom 450 or less. A copy is walked so removals don't shift the loop.
     */
    public static List<Rect> delectUnuseLine(List<Rect> rects, int width, int height) {
        List<Rect> temps = new ArrayList<Rect>();
        temps.addAll(rects);
        for (int i = 0; i < temps.size(); i++) {
            Rect temp = temps.get(i);
            if (temp.left > width * 1 / 5) {
                rects.remove(temp);
            }
            if (temp.left < width * 1 / 20) {
                rects.remove(temp);
            }
            if (temp.top < height / 10) {
                rects.remove(temp);
            }
            if (temp.bottom > height * 9 / 10) {
                rects.remove(temp);
            }
        }
        return rects;
    }

    /**
     * Greedy row grouping: the first remaining box absorbs every other box whose center lies
     * within height/50 of its own, growing to their union, until the input is empty. The center is
     * re-read after each absorption, so list order matters; height 500 gives a 10 px tolerance,
     * and below 50 the tolerance is 0 and nothing merges.
     */
    public static List<Rect> delectHorizontalLine(List<Rect> rects, int width, int height) {
        List<Rect> line = new ArrayList<Rect>();
        while (rects.size() > 0) {
            Rect firstRect = rects.get(0);
            rects.remove(firstRect);
            List<Rect> deleteList = new ArrayList<Rect>();
            deleteList.addAll(rects);
            for (Rect rect : deleteList) {
                if (Math.abs(firstRect.centerY() - rect.centerY()) < height / 50) {
                    firstRect.left = Math.min(firstRect.left, rect.left);
                    firstRect.right = Math.max(firstRect.right, rect.right);
                    firstRect.top = Math.min(firstRect.top, rect.top);
                    firstRect.bottom = Math.max(firstRect.bottom, rect.bottom);
                    rects.remove(rect);
                }
            }
            line.add(firstRect);
        }
        return line;
    }

    /**
     * Grouped like delectHorizontalLine, but boxes join when any top or bottom edge of one lies
     * within height/70 of a top or bottom edge of the other, so boxes stacked edge to edge merge
     * too.
     */
    public static List<Rect> delectVerticalLine(List<Rect> rects, int width, int height) {
        List<Rect> line = new ArrayList<Rect>();
        while (rects.size() > 0) {
            Rect firstRect = rects.get(0);
            rects.remove(firstRect);
            List<Rect> deleteList = new ArrayList<Rect>();
            deleteList.addAll(rects);
            for (Rect rect : deleteList) {
                int top1 = firstRect.top;
                int bottom1 = firstRect.bottom;
                int top2 = rect.top;
                int bottom2 = rect.bottom;
                if (Math.abs(top1 - top2) < height / 70 || Math.abs(top1 - bottom2) < height / 70 || Math.abs(bottom1 - top2) < height / 70 || Math.abs(bottom1 - bottom2) < height / 70) {
                    firstRect.left = Math.min(firstRect.left, rect.left);
                    firstRect.right = Math.max(firstRect.right, rect.right);
                    firstRect.top = Math.min(firstRect.top, rect.top);
                    firstRect.bottom = Math.max(firstRect.bottom, rect.bottom);
                    rects.remove(rect);
                }
            }
            line.add(firstRect);
        }
        return line;
    }

    /**
     * Returns the first box itself, stretched to the largest right and bottom in the list, moved
     * to left and top 0 and clipped to width and height; an empty list throws
     * IndexOutOfBoundsException.
     */
    public static Rect getSmallRect(List<Rect> rectList, int width, int height) {
        Rect smallRect = rectList.get(0);
        for (Rect rect : rectList) {
            if (smallRect.right < rect.right) {
                smallRect.right = rect.right;
            }
            if (smallRect.bottom < rect.bottom) {
                smallRect.bottom = rect.bottom;
            }
        }

        smallRect.left = 0;
        if (smallRect.right > width) {
            smallRect.right = width;
        }
        smallRect.top = 0;
        if (smallRect.bottom > height) {
            smallRect.bottom = height;
        }
        return smallRect;
    }

    /**
     * The first box grows to the smallest left and top and the largest bottom, but its right edge
     * comes from the last element alone, pushed out 5 percent (right 400 gives 420), so list order
     * matters; null or empty input returns null.
     */
    public static Rect getCardRect(List<Rect> rectList, int width, int height) {
        Rect smallRect = null;
        if (rectList != null && rectList.size() > 0) {
            smallRect = rectList.get(0);
            for (Rect rect : rectList) {
                if (smallRect.left > rect.left) {
                    smallRect.left = rect.left;
                }
                if (smallRect.top > rect.top) {
                    smallRect.top = rect.top;
                }
                if (smallRect.bottom < rect.bottom) {
                    smallRect.bottom = rect.bottom;
                }
            }
            Rect last = rectList.get(rectList.size() - 1);
            smallRect.right = (int) (last.right * 1.05);
            if (smallRect.left < 0) {
                smallRect.left = 0;
            }
            if (smallRect.right > width) {
                smallRect.right = width;
            }
            if (smallRect.top < 0) {
                smallRect.top = 0;
            }
            if (smallRect.bottom > height) {
                smallRect.bottom = height;
            }
        }
        return smallRect;
    }

    /**
     * Drops boxes centered in the right two fifths and upper two thirds; for 1000 x 600 that is
     * centerX above 600 with centerY below 400.
     */
    public static List<Rect> deletePhotoLine(List<Rect> rectList, int width, int height) {
        List<Rect> temps = new ArrayList<Rect>();
        temps.addAll(rectList);
        for (Rect rect : temps) {
            int centerX = rect.centerX();
            int centerY = rect.centerY();
            if (centerX > width * 3 / 5 && centerY < height * 2 / 3) {
                rectList.remove(rect);
            }
        }
        return rectList;
    }

    /**
     * Scales each box in place from width1 x height1 to width2 x height2, multiplying before
     * dividing so integer math keeps precision: left 301 from width 1000 to 500 gives 150. A zero
     * width1 or height1 throws ArithmeticException.
     */
    public static void changeOtherListRect(List<Rect> list, int width1, int height1, int width2, int height2) {
        for (Rect rect : list) {
            rect.left = rect.left * width2 / width1;
            rect.right = rect.right * width2 / width1;
            rect.top = rect.top * height2 / height1;
            rect.bottom = rect.bottom * height2 / height1;
        }
    }

    //输出去掉非字母数字字符后的号码, 返回原字符串
    public static String checkIndentidyNo(String identityNo) {
        Log.i("CardUtils", Pattern.compile("[^a-zA-Z0-9]+").matcher(identityNo).replaceAll(""));
        return identityNo;
    }

    //获取出生日期
    public static String getBirthdayFromNo(String identityNo) {
        String birthday = null;
        if (identityNo != null) {
            identityNo = identityNo.trim();
            int length = identityNo.length();
            String year = null, month = null, day = null;
            // After trimming, an 18-character number holds a four-digit year at index 6 and a
            // 15-character one a two-digit year there that gets 19 prefixed, so 850312 at index 6
            // gives 1985-03-12; other lengths return an empty string and null returns null.
            if (length == 18) {
                year = identityNo.substring(6, 10);
                month = identityNo.substring(10, 12);
                day = identityNo.substring(12, 14);
            } else if (length == 15) {
                year = "19" + identityNo.substring(6, 8);
                month = identityNo.substring(8, 10);
                day = identityNo.substring(10, 12);
            } else {
                return "";
            }

            month = month.length() == 1 ? "0" + month : month;
            day = day.length() == 1 ? "0" + day : day;

            birthday = year + "-" + month + "-" + day;
        }
        return birthday;
    }

    //获取性别
    public static String getSexFromNo(String identityNo) {
        String sex = null;
        if (TextUtils.isEmpty(identityNo)) {
            return sex;
        }

        // Separators are removed, so index 16 is the 17th character of the number.
        identityNo = identityNo.replaceAll("[^a-zA-Z0-9]+", "");
        // At least 18 characters must remain after stripping; an odd digit at index 16, such as 3,
        // gives 男 and an even one, such as 4, gives 女. A shorter number or a non-digit there
        // yields 男.
        if (identityNo.length() > 17) {
            String str = identityNo.substring(16, 17);
            if (isNumeric(str)) {
                int digit = Integer.parseInt(str);
                if (digit % 2 == 0) {
                    sex = "女";
                } else {
                    sex = "男";
                }
            } else {
                sex = "男";
            }
        } else {
            sex = "男";
        }
        return sex;
    }

    //判断字符串是否为数字
    public static boolean isNumeric(String str) {
        // The pattern allows zero digits, so an empty string counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    //身份证检验码校验
    public static final int[] PERCENTAGE = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * PERCENTAGE holds a weight for each of the first 17 characters; CORRESPOND maps their
     * weighted sum modulo 11 to the check character.
     */
    public static final String[] CORRESPOND = new String[]{"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};

    /**
     * Unlike the other helpers this needs a CardUtils instance. Input shorter than 18 returns
     * null, characters from index 17 on are ignored, and a non-digit in the first 17 makes
     * parseInt throw NumberFormatException; a weighted sum of 22 gives 22 % 11 = 0 and so "1".
     */
    public String getVerifyNumber(String identityNo) {
        if (TextUtils.isEmpty(identityNo) || identityNo.length() < 18) {
            return null;
        }

        int MtlProduct = 0;
        for (int i = 0; i < 17; i++) {
            String temp = identityNo.substring(i, i + 1);
            MtlProduct += (Integer.parseInt(temp) * PERCENTAGE[i]);
        }

        return CORRESPOND[MtlProduct % 11];
    }

    /**
     * Crops from 31 percent of the width and 90.2 percent of the height to the lower right corner;
     * a 1000 x 600 bitmap gives 690 x 59 at (310, 541).
     */
    public static Bitmap getNoBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect rect = new Rect((int)(width * 0.31), (int)(height * 0.902), width, height);
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * Crops 14 to 63 percent of the width across the top 13 percent; below 8 pixels of height the
     * region is 0 high and createBitmap throws IllegalArgumentException.
     */
    public static Bitmap getNameBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect rect = new Rect((int)(width * 0.14), 0, (int)(width* 0.63), (int)(height * 0.13));
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * Crops 36.8 to 63 percent of the width and 17.5 to 28.1 percent of the height, each bound
     * truncated to a whole pixel.
     */
    public static Bitmap getNationBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect rect = new Rect((int)(width * 0.368), (int)(height * 0.175), (int)(width * 0.63), (int)(height * 0.281));
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * Crops 14 to 63 percent of the width and 49.1 to 84.2 percent of the height, the largest of
     * the four crops.
     */
    public static Bitmap getAddressBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect rect = new Rect((int)(width * 0.14), (int)(height * 0.491), (int)(width * 0.63), (int)(height * 0.842));
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * Round-trips through Leptonica: Bitmap to Pix, threshold to one bit per pixel at gray level
     * 140, then back to a Bitmap.
     */
    private static Bitmap detectionEclipse(Bitmap bitmap, float erodeWidth) {
        return WriteFile.writeBitmap(GrayQuant.pixThresholdToBinary(ReadFile.readBitmap(bitmap), 140));
    }
}
