/*
 * Shows a card pairing the signed-in user with the current student and class, all read from
 * UserDataManager, with the school name as the title and both photos loaded by ImageLoader.
 * initView binds the header and the views, then initData fills them, so the order in onCreate
 * matters.
 */
package com.norvonix.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.ImageUtils;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.ClassItem;
import com.norvonix.teacher.model.School;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.model.User;

public class DetailCardActivity extends BasicActivity {
	
	private ImageView mBtnBack;
	private TextView parentName;
	private TextView parentRelation;
	private TextView studentName;
	private TextView studentClass;
	
	private ImageView studentHead;
	private ImageView parentHead;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detail_card);
		
		initView();
		initData();	
	}
		
	public void initView() {
		// The school, user, student and class in UserDataManager must all be set before this
		// screen opens; each one is dereferenced without a check.
		School s = UserDataManager.getInstance().getSchool();	
		// showmenu is false, so the student-tab ids are ignored, and "电子门卡" is not shown because
		// rightshow is false.
		super.initLayout(false, s.school_name, true, false, "电子门卡", R.id.img_student, R.drawable.tab_student_pressed); 
		
		mBtnBack = (ImageView)findViewById(R.id.public_head_back);
		parentName = (TextView)findViewById(R.id.parentName);
		parentRelation = (TextView)findViewById(R.id.parentRelation);
		studentName = (TextView)findViewById(R.id.studentName);
		studentClass = (TextView)findViewById(R.id.studentClass);
		
		studentHead = (ImageView)findViewById(R.id.studentHead);
		parentHead = (ImageView)findViewById(R.id.parentHead);
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();				
			}
		});
	}
	
	public void initData() {
		User u = UserDataManager.getInstance().getUser();
		StudentItem student = UserDataManager.getInstance().getStudentiterm();
		ClassItem classroom = UserDataManager.getInstance().getClassiterm(); 
		
		parentName.setText(u.name);
		// The label is joined with the value by string concatenation, so a null relation shows as
		// "关系:null".
		parentRelation.setText("关系:" + u.relation);
		studentName.setText(student.student_name);
		studentClass.setText("班级:" + classroom.class_name);
		
		// The image is loaded from picture_url whenever there is one (the bitmap fields are not
		// restored after a restart); otherwise the view keeps its layout default.
		if ((student.picture_url != null) && !student.picture_url.equals("")) {
			// ImageUtils.optionAlbum supplies ImageLoader's display options for both photos.
			ImageLoader.getInstance().displayImage(student.picture_url, studentHead, ImageUtils.optionAlbum);
        }
        
        if ((u.picture_url != null) && !u.picture_url.equals("")) {
			ImageLoader.getInstance().displayImage(u.picture_url, parentHead, ImageUtils.optionAlbum);
        }
	}
}
