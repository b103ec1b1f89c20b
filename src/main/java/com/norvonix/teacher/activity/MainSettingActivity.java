/*
 * Settings screen with a back image that closes it. Its public methods that take a View each do
 * one action: most start a detail or exit activity, and one empties seven local database tables
 * and then shows a toast.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvonix.teacher.R;
import com.norvonix.teacher.database.DataBaseHelper;

public class MainSettingActivity extends BasicActivity {
	private ImageView mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_settings);
		
		super.initLayout(true, "设置", true, false, "切换班级",
				R.id.img_settings, R.drawable.tab_settings_pressed);

		
		mBtnBack = (ImageView)findViewById(R.id.public_head_back);

		// The back image finishes this activity and returns to whatever screen lies under it.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				MainSettingActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		}
		// The switch has no cases, so every item goes straight to the base class.
		return super.onOptionsItemSelected(item);
	}
	/**
	 * 修改账号资料
	 *
	 * @param v
	 */
	public void openModifyAccount(View v) {
		Intent intent = new Intent();
		intent.setClass(this, DetailSettingAccountinfoActivity.class);
		startActivity(intent);
	}

	/**
	 * Starts the teacher detail screen; this settings screen stays underneath because it is not
	 * finished.
	 */
	public void openTeacherModifyAccount(View v) {
		Intent intent = new Intent();
		intent.setClass(this, DetailTeacherActivity.class);
		startActivity(intent);
	}

	/**
	 * 修改密码
	 *
	 * @param v
	 */
	public void openModifyPwd(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityModifyPwdActivity.class);
		startActivity(intent);
	}

	/**
	 * 关于我们
	 *
	 * @param v
	 */
	public void openAboutUs(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityAboutActivity.class);
		startActivity(intent);
	}

	/**
	 * 帮助
	 *
	 * @param v
	 */
	public void openHelp(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityHelpActivity.class);
		startActivity(intent);
	}

	/**
	 * 反馈
	 *
	 * @param v
	 */
	public void openFeedBack(View v) {
		Intent intent = new Intent();
		intent.setClass(this, DetailSettingFeedActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 清理本地缓存
	 * @param v
	 */
	public void openClear(View v){
		// Each call fetches the helper through getInstance(this) and empties one named table.
		DataBaseHelper.getInstance(this).deleteAll("table_notice");
		DataBaseHelper.getInstance(this).deleteAll("table_cook_course");
		DataBaseHelper.getInstance(this).deleteAll("table_albumn");
		DataBaseHelper.getInstance(this).deleteAll("table_homework");
		DataBaseHelper.getInstance(this).deleteAll("table_absence");
		DataBaseHelper.getInstance(this).deleteAll("table_message");
		DataBaseHelper.getInstance(this).deleteAll("table_inout");
		
		// Shown after all seven deleteAll calls have returned; none of their results is checked.
		Toast.makeText(this, "缓存清理成功", Toast.LENGTH_SHORT).show();
	}
	
	

	/**
	 * 退出设置
	 *
	 * @param v
	 */
	public void exit_settings(View v) {
		// Starts the final exit screen without finishing this activity.
		Intent intent = new Intent(this, ActivitySettingLastExitActivity.class);
        startActivity(intent);
	}

}
