/*
 * Wraps the Universal Image Loader singleton. displayImage passes a null listener to
 * displayImageWithListener, which builds the default options, sets one drawable for the loading,
 * empty-URL and failure states, and hands off to displayImageWithOptions for the actual load.
 */
package com.norronor.freebuy.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载的工具类.
 */
public class ImageLoaderUtils {
	/**
	 * 图片加载器
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 获取这个图片加载器
	 * @return 这个图像加载器
	 */
	public static ImageLoader getImageLoader() {
		return imageLoader;
	}
	/**
	 * 显示图片,为封装的默认选项，不使用监听
	 * @param imageUrl 图片的网络地址
	 * @param imageView 这个图片显示的视图
	 * @param defaultDrawableResId 默认的图片，这个id
	 */
	public static void displayImage(String imageUrl, ImageView imageView,
			int defaultDrawableResId) {
		// A null listener means the caller gets no loading callbacks.
		displayImageWithListener(imageUrl, imageView, defaultDrawableResId, null);
	}
	
	/**
	 * 显示图片,为封装的默认选项
	 * @param imageUrl 图片的网络地址
	 * @param imageView 这个图片显示的视图
	 * @param defaultDrawableResId 默认的图片，这个id
	 */
	public static void displayImageWithListener(String imageUrl, ImageView imageView,
			int defaultDrawableResId, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
		DisplayImageOptions.Builder builder = buildDefaultOptions();
		// One resource id covers the loading, empty-URL and failed states.
		builder.showImageOnLoading(defaultDrawableResId).showImageForEmptyUri(defaultDrawableResId).showImageOnLoading(defaultDrawableResId).showImageForEmptyUri(defaultDrawableResId).showImageOnFail(defaultDrawableResId);
		displayImageWithOptions(imageUrl, imageView, builder.build(), listener);
	}
	
	public static void displayImageWithOptions(String imageUrl, ImageView imageView, DisplayImageOptions options, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
		imageLoader.displayImage(imageUrl, imageView, options, listener);
	}
	
	/**
	 * 创建默认的显示选项
	 * @return
	 */
	private static DisplayImageOptions.Builder buildDefaultOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Caches in memory and on disk, honours EXIF orientation, decodes with an integer sample
		// size and uses RGB_565, which takes 2 bytes per pixel instead of 4.
		builder.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565);
		return builder;
	}
}
