/*
 * Shows one announcement, a DynamicItem passed as the "item" intent extra, with its publisher,
 * time, title and content under a header whose back button closes the screen. initView binds the
 * views and must run before initData fills them.
 */
package com.norvonix.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.model.DynamicItem;

public class DetailAnnounceActivity extends BasicActivity {

	private ImageView mBtnBack;
	private TextView announce_detail_publish;
	private TextView announce_detail_time;
	private TextView announce_detail_content;
	private TextView announce_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detail_announce);
		
		// The "item" extra must be present, since initData reads its fields without a null check.
		DynamicItem dynamic = (DynamicItem)getIntent().getSerializableExtra("item");
		initView(dynamic);
		initData(dynamic);
		
	}
	
	public void initView(DynamicItem dynamic) {
	    // Role 2 picks the teacher tab ids and any other role the student ones; because showmenu
	    // is false, initLayout ignores both, so the choice changes nothing on screen.
	    if (Macro.getCurrentAppRole() == 2 ) {
	        super.initLayout(false, "详情", true, false, "发布通知", R.id.img_teacher, R.drawable.tab_teacher_pressed);
        } else {
            super.initLayout(false, "详情", true, false, "发布通知", R.id.img_student, R.drawable.tab_student_pressed);
        }
        
		mBtnBack = (ImageView)findViewById(R.id.public_head_back);
		announce_detail_publish = (TextView)findViewById(R.id.detail_announce_publish);
		announce_detail_time = (TextView)findViewById(R.id.detail_announce_time);
		announce_title = (TextView)findViewById(R.id.detail_announce_title);
		announce_detail_content = (TextView)findViewById(R.id.detail_announce_content);
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	public void initData(DynamicItem dynamic) {
		announce_detail_publish.setText(dynamic.publisher_name);
		// publish_time is shown as formatted by Util.formatBirthday.
		announce_detail_time.setText(Util.formatBirthday(dynamic.publish_time));
		announce_detail_content.setText(dynamic.content);
		announce_title.setText(dynamic.title);
	}
}
