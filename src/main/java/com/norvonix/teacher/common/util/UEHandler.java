package com.norvonix.teacher.common.util;

import android.util.Log;

import com.norvonix.teacher.manager.AppManager;

/**
 * Logs the uncaught throwable, then calls finishAllActivities; the previous default handler is
 * never invoked.
 */
public class UEHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
			Log.e("bbclog", "bbcteacher uncaughtException occured.");
			ex.printStackTrace();
			Log.e("bbclog", "Caused by: java.com.bbc.teacher:" + ex.getLocalizedMessage());
			Log.e("bbclog", "bbcteacher exit." + ex.getMessage());
			AppManager.getInstance().finishAllActivities();

	}

}
