/*
 * Runs once per process before any screen opens. It publishes the application context in the
 * static field, sends uncaught exceptions from every thread to UEHandler, and gives ImageLoader
 * its default configuration so that adapters can call displayImage.
 */
package com.norvonix.teacher;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norvonix.teacher.common.util.UEHandler;

/**
 * 应用入口：保存全局 context，安装崩溃处理器，初始化 Universal-Image-Loader。
 * context is set first, because everything else (ShareUtil, DataBaseHelper, FileMgr) reads it.
 */
public class BbcApplication extends Application {

	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		Thread.setDefaultUncaughtExceptionHandler(new UEHandler());
		// ImageLoader.getInstance() must be initialised before the first displayImage call, and
		// doing it here means every adapter finds it ready.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
