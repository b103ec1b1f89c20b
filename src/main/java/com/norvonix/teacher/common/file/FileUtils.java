/*
 * Hands out the folders that camera shots, videos, upload temporaries, logs and saved pictures go
 * into, plus two file helpers. Private folders come from getDir, which falls back from external to
 * internal storage and creates the folder. The gallery folder lives in public Pictures storage and
 * is null when that storage is unavailable. writeFileSdcard and deleteFile report failures only by
 * printing or not at all.
 */
package com.norvonix.teacher.common.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照、录像、上传临时文件、日志和图片保存的目录。
 * All but the gallery folder are app-specific (external if mounted, otherwise internal) and are
 * created when asked for.
 */
public class FileUtils {

	/**
	 * Used only as the folder name inside public Pictures.
	 */
	private static final String PARENT = "hubaobei";

	/** 拍照目录 */
	public static File getImageTakeFile(Context context) {
		return getDir(context, "camera");
	}

	/** 录像目录 */
	public static File getVideoTakeFile(Context context) {
		return getDir(context, "video");
	}

	/** 上传前压缩图片的临时目录，发布成功后整个删除 */
	public static File getFileFile(Context context) {
		return getDir(context, "upload");
	}

	/** 与 getFileFile 相同的目录 */
	public static String getFileCachDir(Context context) {
		return getFileFile(context).getAbsolutePath();
	}

	/** 缓存目录（服务器错误日志） */
	public static String getCachDir(Context context) {
		// getExternalCacheDir is null when shared storage is not available, and then the internal
		// cache is used.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 图库可见的保存目录（Pictures/hubaobei）；SD 卡不可写时返回 null。
	 */
	public static File getImageSaveFile(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PARENT);
		// Returns null both when the folder is missing and cannot be created, and when storage is
		// not mounted.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	/** getImageSaveFile 的路径，调用前须先确认它不为 null */
	public static String getImageSaveDir(Context context) {
		return getImageSaveFile(context).getAbsolutePath();
	}

	/**
	 * Replaces any existing file with the UTF-8 bytes of content. Errors are only printed, so the
	 * caller cannot tell whether the write succeeded.
	 */
	public static void writeFileSdcard(String path, String content) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			fos.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 删除文件；目录连同其中内容一起删除 */
	public static void deleteFile(File file) {
		// Children are removed first, because File.delete does not remove a directory that still
		// has entries.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null when the directory cannot be read. The loop is then skipped
			// and the delete below is still attempted.
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	private static File getDir(Context context, String name) {
		File dir = context.getExternalFilesDir(name);
		if (dir == null) {
			// The internal fallback keeps the same subfolder name, so callers get the same layout
			// either way.
			dir = new File(context.getFilesDir(), name);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
