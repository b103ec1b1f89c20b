/*
 * Holds the two shared ImageLoader display option sets and two helpers for local pictures.
 * getSmallBitmap reads a file's bounds first, picks a sample size for 480x800 and then decodes.
 * saveBitmap2file writes a bitmap as a JPEG at quality 100.
 */
package com.norvonix.teacher.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norvonix.teacher.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：ImageLoader 的显示选项（相册图片、头像），本地图片缩小读取与保存。
 */
public class ImageUtils {

	/** 相册、照片 */
	public static DisplayImageOptions optionAlbum = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.gallery_default)
			.showImageForEmptyUri(R.drawable.gallery_default)
			.showImageOnFail(R.drawable.gallery_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/** 头像 */
	public static DisplayImageOptions optionHead = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_head)
			.showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/**
	 * 按 480x800 缩小读取本地图片；文件无法解码时返回 null。
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The first decode only fills outWidth and outHeight, and the second decode uses the
		// sample size computed from them.
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// A picture that fits within 480x800 keeps sample size 1.
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			// The smaller ratio is taken, so both sides stay at least about the requested size.
			// Example: for 1920 wide by 2560 high, heightRatio is round(3.2) = 3 and widthRatio is
			// 4, so the result is 3.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 以 JPEG 保存到 path，成功返回 true。
	 */
	public static boolean saveBitmap2file(Bitmap bm, String path) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// A FileNotFoundException, for example when the folder does not exist, gives false.
			// Otherwise the result is whatever compress returns.
			return bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
