/*
 * Shows the school's description and pictures, both read from the School held by UserDataManager,
 * with a back button that closes the screen.
 */
package com.norvonix.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.teacher.R;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.School;
import com.norvonix.teacher.view.NineGridView;

import java.util.ArrayList;

public class DetailSchoolActivity extends BasicActivity {
	private ImageView mBtnBack;
	private NineGridView mGridView;
	public ArrayList<String> mPathShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_detail);

		initView();
	}

	public void initView() {

		School school = UserDataManager.getInstance().getSchool();

		super.initLayout(false, "校园风采", true, false, "发布通知",
				R.id.img_dynamic, R.drawable.tab_dynamic_pressed);

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);

		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView content = (TextView) findViewById(R.id.school_desc_content);
		content.setText(school.school_desc);

		mGridView = (NineGridView) findViewById(R.id.school_nine_grid);
		mPathShow = new ArrayList<String>();
		String[] pictures = school.pictures;
		// A null or empty picture array leaves mPathShow empty, so the grid is given an empty list
		// rather than null.
		if (pictures != null && pictures.length > 0) {
			for (int i = 0; i < pictures.length; i++) {
				mPathShow.add(pictures[i]);
			}
		}
		// 设置数据源适配器
		mGridView.setAdapter(mPathShow);
	}

}
