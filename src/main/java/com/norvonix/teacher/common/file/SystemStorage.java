/*
 * Gives the base folder for the app's own files as one absolute path string, using external app
 * storage when present and internal storage otherwise.
 */
package com.norvonix.teacher.common.file;

import android.content.Context;

import java.io.File;

/**
 * 当前使用的存储目录：外部存储上本应用的目录，不可用时用内部存储。
 * The app-specific external directory needs no storage permission on any Android version, unlike
 * the volume root, which apps targeting Android 10+ cannot write to.
 */
public class SystemStorage {

	private Context context;

	public SystemStorage(Context context) {
		this.context = context;
	}

	public String getCurrentVolumePath() {
		// getExternalFilesDir(null) is null when shared storage is missing or not ready.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}
}
