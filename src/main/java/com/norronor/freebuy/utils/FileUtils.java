/*
 * Static helpers for the app's storage. getRootDir takes a "freebuy" folder on external storage
 * and falls back to the internal app directory; getDownloadDir builds a download folder under it.
 * getFileSize sums sizes recursively and formatSize prints them with units. getCacheSize and
 * clearCache apply getFileSize and deleteRecursively to the internal cache and, only when external
 * storage is mounted, the external cache too.
 */
package com.norronor.freebuy.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具
 *
 */
public class FileUtils {
	/**
	 * 返回这个文件的大小
	 * <p>
	 * 如果是一个文件夹，返回文件的递归累加大小
	 * @param root
	 * @return
	 */
	public static final long getFileSize(File root) {
		long size = 0;
		// A null root, or one that is neither a file nor a directory, counts as 0.
		if (root != null) {
			if (root.isFile()) {
				size += root.length();
			} else if (root.isDirectory()) {
				File[] files = root.listFiles();
				for (File f : files) {
					if(f.isFile()) {
						size = size + f.length();
					}else if (f.isDirectory()) {
						// A subdirectory adds its own entry length as well as the recursive size
						// of its contents.
						size +=  f.length() + getFileSize(f);
					}
				}
			}
		}
		return size;
	}
	
	/**
	 * 独立的app生存路径
	 * <p>
	 * 使用SDCARD作为存储设备,如果没有则返回null
	 * @return
	 */
	public static String getAppRootDir() {
		String cacheDir = null;
		// The path is built whether or not storage is mounted; null comes back only when no
		// external directory is returned.
		File file = Environment.getExternalStorageDirectory();
		if(file != null) {
			cacheDir = file.getAbsolutePath() + "/freebuy";
		}
		return cacheDir;
	}
	
	/**
	 * 格式化文件大小,格式化单位为KB,MB等模式
	 * @param fileSize 文件的大小
	 * @return 返回大小格式 如 20.02KB
	 */
	public static final String formatSize(long fileSize) {
		StringBuilder formatString = new StringBuilder();
		// Two decimals are always printed: 500 gives "500.00B", and 1536 gives 1536 / 1024 = 1.5,
		// printed as "1.50KB".
		DecimalFormat format = new DecimalFormat("#.00");
		// Zero or negative sizes produce an empty string, not "0B".
		if (fileSize <= 0) {
			formatString.append("");
		} else if (fileSize < 1024) {
			formatString.append(format.format((double) fileSize));
			formatString.append('B');
		} else if (fileSize < 1048576) {
			formatString.append(format.format((double) fileSize / 1024));
			formatString.append("KB");
		} else if (fileSize < 1073741824) {
			formatString.append(format.format((double) fileSize / 1048576));
			formatString.append("MB");
		} else {
			formatString.append(format.format((double) fileSize / 1073741824));
			formatString.append('G');
		}
		return formatString.toString();
	}
	
	/**
	 * 获取根目录
	 * @return 可用的根目录路径，没有则返回null
	 */
	public static String getRootDir(Context ctx) {
		String rootDir = getAppRootDir();
		// The internal directory is used only when the external path is null or empty.
		if(TextUtils.isEmpty(rootDir)) {
			rootDir = getInternalRootDir(ctx);
			if(TextUtils.isEmpty(rootDir)) {
				rootDir = null;
			}
		}
		return rootDir;
	}
	
	/**
	 * 独立的app生存路径
	 * <p>
	 * 使用内部存储设备
	 * @return 绝对路径
	 */
	public static String getInternalRootDir(Context ctx) {
		String appCacheRoot = null;
		// getDir creates the directory when it does not exist, then "freebuy" is appended to its
		// path.
		final File cacheDirFil = ctx.getDir("files", Context.MODE_PRIVATE);
		if(cacheDirFil != null) {
			appCacheRoot = cacheDirFil.getAbsolutePath() + "/freebuy"; //返回一个应用的路径的内部存储
		}
		return appCacheRoot;
	}
	
	/**
	 * 判断sdcard是否已经就绪
	 */
	public static boolean isSdcardMounted() {
	    return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	/**
	 * 递归删除文件夹或文件
	 */
	private static boolean deleteRecursively(File dir) {
	    boolean result = false;
	    // Children are deleted depth-first; the first failure returns false at once and leaves the
	    // remaining entries and the directory in place.
	    if (dir != null && dir.isDirectory()) {
	        final String[] children = dir.list();
	        int N = children.length;
	        for (int i = 0; i < N; i++) {
	            boolean success = deleteRecursively(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    // After its children, the directory itself is deleted, so clearing a cache removes the
	    // cache folder as well.
	    result = dir != null && dir.delete();
	    return result;
	}
	/**
	 * 获得一个下载目录.
	 * @return 文件对象
	 */
	public static File getDownloadDir(Context context) {
		File dirFile = null;
		String path = getRootDir(context);
		if (!TextUtils.isEmpty(path)) {
			File downloadDir = new File(path + "/download");
			// The folder is returned if it exists or is created now; null if there is no root or
			// creation fails.
			if (downloadDir.exists() || downloadDir.mkdirs()) {
				dirFile = downloadDir;
			}
		}
		return dirFile;
	}
	/**
	 * 获得图片目录.
	 */
	public static final File getPictureDir(Context context) {
		// This is the shared public Pictures folder, not an app folder; the result of mkdir is not
		// checked.
		File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!sd.exists()) {
			sd.mkdir();
		}
		return sd;
	}
	
	public static String getCacheSize(Context context) {
		long cacheSize = FileUtils.getFileSize(context.getCacheDir());
		// The external cache is counted only while external storage is mounted.
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			cacheSize += FileUtils.getFileSize(context.getExternalCacheDir());
		}
		return FileUtils.formatSize(cacheSize);
	}
	public static void clearCache(Context context) {
		FileUtils.deleteRecursively(context.getCacheDir());
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			FileUtils.deleteRecursively(context.getExternalCacheDir());
		}
	}
}
