/*
 * Shows a static help screen: onCreate inflates the layout, then initView sets up the shared
 * header through the base class and makes the header back image close the screen.
 */
package com.norvonix.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvonix.teacher.R;

public class ActivityHelpActivity extends BasicActivity{
	private ImageView mBtnBack;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_help);
		initView();
	}
	public void initView() {
		super.initLayout(false, "帮助", true, false, "确认",
		        R.id.img_settings, R.drawable.tab_settings_pressed);
		mBtnBack = (ImageView)findViewById(R.id.public_head_back);
		// Tapping back only finishes the activity; nothing is saved.
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}

		});

	}

}
