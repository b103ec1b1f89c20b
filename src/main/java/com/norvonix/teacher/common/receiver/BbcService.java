/*
 * Runs a background service that polls for the latest business data while the stored user is
 * marked remembered. BusinessRequest gets the service's own handler for the reply. That handler
 * runs on a dedicated HandlerThread, so HTTP_JSON_SUCCESS replies are parsed off the main thread.
 * Each reply is routed by arg1 to the matching BusinessParseResponseData parser. onCreate must
 * start the thread, build the handler and restore the user before the timer first fires. onDestroy
 * cancels the task and quits the looper.
 */
package com.norvonix.teacher.common.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.norvonix.teacher.Constants;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.manager.UserDataManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Polls for the latest business data of the remembered user every minute. Replies are parsed on
 * its own HandlerThread, not the main thread.
 */
public class BbcService extends Service {

	private HandlerThread ht;
	private EventHandler handler;
	/**
	 * 60000 ms is one minute. It serves both as the delay before the first poll and as the gap
	 * between polls.
	 */
	private final int DELAYTIME = 60000;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ht = new HandlerThread("bbc thread");
		ht.start();
		handler = new EventHandler(ht.getLooper());
		// After a boot nothing else restores the remembered user, school, class and child.
		UserDataManager.getInstance().restoreRememberedUser();
		
		// The first poll happens 60 s after creation, and later ones follow every 60 s. Because
		// Timer.schedule with a period is fixed-delay, a late run pushes the following ones back.
		timer.schedule(dynamicTask, DELAYTIME, DELAYTIME);
	}
	
	/**
	 * Field initializers run when the service object is constructed, before onCreate, so the timer
	 * and task already exist when onCreate schedules them.
	 */
	private Timer timer = new Timer();
	/**
	 * 循环获取最新的动态/公告
	 */
	private TimerTask dynamicTask = new TimerTask() {

		@Override
		public void run() {
			// Runs on the Timer's own thread, not on the handler thread. When the user is not
			// remembered, the tick does nothing and the timer keeps ticking.
			if(UserDataManager.getInstance().getUser().isRemember){
				BusinessRequest.getInstance().requestLatestBusiness(handler);
			}
		}
	};

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	private void messageWarn(){
	}
	
	private class EventHandler extends Handler {

		EventHandler(Looper looper){
	        super(looper);
        }
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case Macro.HTTP_JSON_SUCCESS:
					JSONObject obj = (JSONObject) msg.obj;
					// Every parser here except parseLatestMessage gets true as its second
					// argument.
					if(msg.arg1==Constants.CLASS_NOTICE){
						BusinessParseResponseData.getInstance().parseNoticeJsonObject(obj, true);
					}else if(msg.arg1==Constants.CLASS_COURSE){//获取课程
						BusinessParseResponseData.getInstance().parseCourseJsonObject(obj, true);
					}else if(msg.arg1==Constants.CLASS_COOK){//获取食谱
						BusinessParseResponseData.getInstance().parseCookJsonObject(obj, true);
					}else if(msg.arg1==Constants.CLASS_SPACE){//空间动态概览
						BusinessParseResponseData.getInstance().parseSpaceJsonObject(obj, true);
					}else if(msg.arg1==Constants.CLASS_ALBUMN){//相册与亲子园
						BusinessParseResponseData.getInstance().parseAlbumnJsonObject(obj, true);
					}else if(msg.arg1==Constants.CLASS_HOMEWORK){//家庭作业
						BusinessParseResponseData.getInstance().parseHomeWorkJsonObject(obj, true);
					}else if(msg.arg1==Constants.CLASS_ABSENCE){//班级请假
						BusinessParseResponseData.getInstance().parseAbsenceJsonObject(obj, true);
					}else if(msg.arg1==Constants.SINGLE_STUDENTI_POINT){//评分
						BusinessParseResponseData.getInstance().parsePointJsonObject(obj, true);
					}else if(msg.arg1==Constants.SINGLE_STUDENT_INOUT){
						BusinessParseResponseData.getInstance().parseSingleStudentInout(obj, true);
					}else if(msg.arg1==Constants.GET_LATEST_MESSAGE){
						BusinessParseResponseData.getInstance().parseLatestMessage(obj);
					}else if(msg.arg1==Constants.GET_LATEST_SHARE){
						BusinessParseResponseData.getInstance().parseShareJsonObject(obj, true);
					}
					// Messages with any other what value fall out of the switch and are ignored.
					return;
			}
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled TimerTask never runs again and cannot be scheduled a second time.
		dynamicTask.cancel();
		ht.quit();
	}
	
}
