/*
 * A confirmation screen with three outcomes. A tap on the central panel only shows a notice. A tap
 * anywhere else, or the cancel button, closes just this screen. The confirm button first closes
 * every screen that AppManager tracks, then this one.
 */
package com.norvonix.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvonix.teacher.R;
import com.norvonix.teacher.manager.AppManager;

/**
 * "Exit the app?" screen that MainMenu opens on Back. Confirm ends the app, cancel or a touch
 * outside the panel just closes this screen.
 */
public class ActivitySettingExitActivitiy extends Activity {
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit_dialog);

		layout = (LinearLayout) findViewById(R.id.exit_layout);
		// The listener makes the panel consume its taps, so a tap inside it shows exit_notice and
		// never reaches onTouchEvent, which would close the screen.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), R.string.exit_notice, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Only touches that no view consumed get here; the clickable exit_layout consumes its own.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * The View parameter gives this method the signature that a layout onClick handler needs.
	 */
	public void exitBtn1Cancel(View v) {
		finish();
	}

	/**
	 * This screen is not a BasicActivity, so it is not in AppManager's list and finishes itself.
	 */
	public void exitConfirm(View v) {
		// Other screens are closed first, so nothing of the app is left behind once this one
		// finishes.
		AppManager.getInstance().finishAllActivities();
		finish();
	}
}
