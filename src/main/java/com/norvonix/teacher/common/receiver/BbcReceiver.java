/*
 * Turns system broadcasts into app actions. A completed boot starts BbcService. Connectivity and
 * storage-media changes are forwarded as a toType code to every observer registered with the
 * ReceiverObservable singleton. Network events pass null data, while media events pass the action
 * string so observers can tell the events apart. fromType is 0 in every branch.
 */
package com.norvonix.teacher.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.common.util.LogTrace;
import com.norvonix.teacher.common.util.Macro;

public class BbcReceiver extends BroadcastReceiver {

	private final String boot = "android.intent.action.BOOT_COMPLETED"; // 开机广播
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogTrace.trace("action=" + action, 1);
		if (boot.equals(action)) {
			Intent mIntent = new Intent(context, BbcService.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(mIntent);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// The state is read from the application-wide context rather than from the receiver's
			// context argument.
			ConnectivityManager connectivityManager = (ConnectivityManager) BbcApplication.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			// A null active network is the only case reported as a disconnect.
			if (null != activeNetInfo) {
				State nState = activeNetInfo.getState();
				// An active network in any state other than CONNECTED, such as connecting, sends
				// no notification at all.
				if (nState.equals(State.CONNECTED)) {
					// 网络连接成功
					ReceiverObservable.getInstance().notifyObservers(null, 0,
							Macro.MSG_CONN_CONNECTED);
				}
			} else {
				// 网络断开连接
				ReceiverObservable.getInstance().notifyObservers(null, 0,
						Macro.MSG_CONN_DISCONNECTED);
			}
		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			// Mounting posts toType 11, and the three removal-style actions below all post 12.
			ReceiverObservable.getInstance().notifyObservers(action, 0,
					11);
		} else if (Intent.ACTION_MEDIA_REMOVED.equals(action)
						|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_BAD_REMOVAL
							.equals(action)) {
			ReceiverObservable.getInstance().notifyObservers(action, 0,
					12);
		}
	}

}
