/*
 * Builds a fresh Universal-Image-Loader options object on each call; all three options cache both
 * in memory and on disk.
 */
package com.zalrelin.third;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal-Image-Loader的显示配置
 */
public class ImageLoaderUtil {

	/**
	 * 全局默认：内存+磁盘缓存
	 */
	public static DisplayImageOptions getDefaultDisplayImageOptions() {
		// RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888 and drops alpha. EXACTLY scales
		// the decode down to the target size.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 大图（登录页顶部banner）：加载新图时保留原来的图，不缩小采样
	 */
	public static DisplayImageOptions getImgDisplayImageOptions() {
		// NONE decodes at full size and ARGB_8888 keeps alpha, which gives the highest memory cost
		// of the three.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false)
				.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	/**
	 * 带占位图的配置
	 *
	 * @param loadingRes 加载中
	 * @param emptyRes   地址为空
	 * @param failRes    加载失败
	 */
	public static DisplayImageOptions getDisplayImageOptions(int loadingRes, int emptyRes, int failRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(loadingRes).showImageForEmptyUri(emptyRes)
				.showImageOnFail(failRes).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
