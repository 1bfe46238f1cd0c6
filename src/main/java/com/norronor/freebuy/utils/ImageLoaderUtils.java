package com.norronor.freebuy.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;

/**
 * 图片加载的工具类.
 */
public class ImageLoaderUtils {
	/**
	 * 图片加载器
	 */
	private static d_2 imageLoader = d_2.a();
	/**
	 * 获取这个图片加载器
	 * @return 这个图像加载器
	 */
	public static d_2 getImageLoader() {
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
		displayImageWithListener(imageUrl, imageView, defaultDrawableResId, null);
	}
	
	/**
	 * 显示图片,为封装的默认选项
	 * @param imageUrl 图片的网络地址
	 * @param imageView 这个图片显示的视图
	 * @param defaultDrawableResId 默认的图片，这个id
	 */
	public static void displayImageWithListener(String imageUrl, ImageView imageView,
			int defaultDrawableResId, com.b.a.b.f.a_2 listener) {
		c_2.a_2 builder = buildDefaultOptions();
		// Uses the same placeholder for loading, empty-URL and failure states.
		builder.a(defaultDrawableResId).b(defaultDrawableResId).a(defaultDrawableResId).b(defaultDrawableResId).c(defaultDrawableResId);
		displayImageWithOptions(imageUrl, imageView, builder.a(), listener);
	}
	
	public static void displayImageWithOptions(String imageUrl, ImageView imageView, c_2 options, com.b.a.b.f.a_2 listener) {
		imageLoader.a(imageUrl, imageView, options, listener);
	}
	
	/**
	 * 创建默认的显示选项
	 * @return
	 */
	private static c_2.a_2 buildDefaultOptions() {
		c_2.a_2 builder = new c_2.a_2();
		// RGB_565 halves memory per pixel against ARGB_8888 at the cost of transparency.
		builder.a(true).b(true).c(true).a(com.b.a.b.a.d.IN_SAMPLE_INT).a(Bitmap.Config.RGB_565);
		return builder;
	}
}
