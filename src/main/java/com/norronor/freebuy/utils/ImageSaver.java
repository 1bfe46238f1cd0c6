/*
 * Writes bitmaps to files. saveBitmapPng compresses into memory and writes a millisecond-named PNG
 * into the download folder. saveBitmapJpeg writes quality-60 JPEG to a given file, creating its
 * parent folders. generatePhotoPath only builds a timestamped path string.
 */
package com.norronor.freebuy.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 存贮图片
 *
 */
public class ImageSaver {
	
	/**
	 * 把图片的位图数据保存
	 * @param bitmap
	 * @return
	 */
	public static File saveBitmapPng(Context context, Bitmap bitmap) {
		File imageFile = null;
		// Without a usable download folder nothing is written and null is returned.
		File imageDir = FileUtils.getDownloadDir(context);
		if (imageDir != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole PNG is encoded into memory first and then written with a single write
			// call.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] data = baos.toByteArray();
			imageFile = new File(imageDir.getAbsolutePath(), "/" + System.currentTimeMillis() + ".png");
			FileOutputStream os = null;
			// A write error returns null rather than a missing or partial file.
			try {
				os = new FileOutputStream(imageFile.getAbsolutePath());
				os.write(data);
			} catch (Exception e) {
				imageFile = null;
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					
					}
				}
			}
		}
		return imageFile;
	}
	
	public static String generatePhotoPath() {
		Date today = new Date(System.currentTimeMillis());
		// Locale.US keeps the digits ASCII; the result has the form
		// "/Mzdk/Photo-IMG_yyyyMMdd_HHmmss.jpg" filled with the current date and time.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss", Locale.US);
		String title = dateFormat.format(today);
		return "/Mzdk/Photo" + "-" + title + ".jpg";
	}
	
	/**
	 * 保存一个Bitmap对象到文件
	 */
	public static boolean saveBitmapJpeg(Bitmap bitmap, File targetFile) {
		boolean saveSuccess = false;
		if (bitmap != null) {
			// Missing parent folders are created; the result of mkdirs is not checked.
			if (!targetFile.getParentFile().exists()) {
				targetFile.getParentFile().mkdirs();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(targetFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
				// Set to true once compress returns without throwing.
				saveSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						// Errors while flushing or closing are swallowed and do not change the
						// returned result.
						out.flush();
						out.close();
					}
				} catch (Exception e) {
				
				}
			}
		}
		return saveSuccess;
	}
}
