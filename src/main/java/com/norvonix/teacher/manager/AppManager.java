/*
 * Keeps one process-wide stack of registered activities so they can all be closed together, and
 * empties image memory caches when memory runs low. getInstance creates the single instance
 * lazily. It and every stack method are synchronized on that instance, so registering from one
 * place and finishing all from another cannot interleave.
 */
package com.norvonix.teacher.manager;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈管理：BasicActivity 在 onCreate/onDestroy 时登记和注销自己。
 * finishAllActivities finishes every registered screen but leaves the process alive, so a screen
 * that is not registered (the exit dialogs) can still start Login right after it.
 */
public class AppManager {

	private static AppManager instance;

	/**
	 * Holds strong references to registered activities until delActivity or finishAllActivities.
	 * If an activity is added twice it appears twice, and remove drops only the first match.
	 */
	private Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public synchronized void delActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束所有登记的界面。Finishing is asynchronous: onDestroy (and so delActivity) runs later,
	 * so the stack is copied first and then emptied.
	 */
	public synchronized void finishAllActivities() {
		ArrayList<Activity> activities = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for (Activity activity : activities) {
			// Activities already finishing are skipped, so finish is never called a second time on
			// them.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 内存不足时清空图片的内存缓存。
	 */
	public void onLowMemory() {
		ImageManager.getInstance().clearCacheImgs();
		ImageLoader.getInstance().clearMemoryCache();
	}
}
