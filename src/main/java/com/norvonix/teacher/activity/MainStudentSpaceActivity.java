/*
 * Shows a parent one child's class space: a title built from the class name and, when a child is
 * set, the child's name, plus open* methods that each start another screen. When
 * Macro.isMultiTargetID() holds, initData() asks the server for the account's children on both
 * onCreate and onResume. EventHandler stores the parsed reply in the static students list. The
 * header button's changeStudent() offers those names in a picker. Picking one rewrites the current
 * student, school and class kept by UserDataManager and saved through ShareUtil, then clears data
 * held for the previous child. Most open* methods first mark their DynamicManager entry read.
 */
package com.norvonix.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.ShareUtil;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.manager.DynamicManager;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.ClassItem;
import com.norvonix.teacher.model.DynamicItem;
import com.norvonix.teacher.model.School;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.model.User;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainStudentSpaceActivity extends BasicActivity{
	/**
	 * Static, so it is shared by every instance of this activity and outlives each one. It starts
	 * empty, so changeStudent() shows no names until a reply tagged 1009 has been handled.
	 */
	static List<StudentItem> students = new ArrayList<StudentItem>();
	Button public_head_in;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_student_space);
		
		// Must be set before initData(), which hands this handler to the request.
		handler = new EventHandler(this);
		
		initView();
		initData();
	}

	/**
	 * Receives the replies to requestMulityStudent; assigned in onCreate.
	 */
	private EventHandler handler = null;
	private void initView()
	{
		// getClassiterm() must return a class here, since its class_name is read in both branches.
		// Example: class "A" with student "B" gives the title "A(B)"; with no student the title is
		// just "A".
		ClassItem classroom = UserDataManager.getInstance().getClassiterm();
		StudentItem student = UserDataManager.getInstance().getStudentiterm();
		String title;
		if (student != null)
		{
			title = classroom.class_name + "(" + student.student_name + ")";
		}
		else
		{
			title = classroom.class_name;
		}
		
		// Only in multi-target mode does the header show the child-aware title and pass true as
		// the fourth initLayout flag. Otherwise it shows the bare class name with that flag false.
		if (Macro.isMultiTargetID())
		{
			super.initLayout(true, title, false, true, "\u5207\u6362\u5b9d\u5b9d", R.id.img_student, R.drawable.tab_class_pressed);
		}
		else
		{
			super.initLayout(true, classroom.class_name, false, false, "\u5207\u6362\u5b9d\u5b9d", R.id.img_student, R.drawable.tab_class_pressed);
		}
		public_head_in = (Button) findViewById(R.id.public_head_in);
		
		public_head_in.setOnClickListener(new View.OnClickListener() {
            @Override
           public void onClick(View v) {
        	   MainStudentSpaceActivity.this.changeStudent();                                        }

        }); 
	}
	
	private void initData()
	{
		// In single-target mode no request is sent, so students keeps whatever it held before.
		if (Macro.isMultiTargetID())
		{
			BusinessRequest.getInstance().requestMulityStudent(handler);
		}
	}
	
	public void changeStudent() {
        // Names are copied in list order, so the row index the dialog reports maps straight back
        // through students.get(which). Row 0 starts preselected.
        String[] studentArray = new String[students.size()];
        for (int i = 0; i < students.size(); i++) {
                studentArray[i] = students.get(i).student_name;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u8bf7\u9009\u62e9\u5b9d\u5b9d")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(studentArray, 0,
                                new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                               
                                        		// Tapping a row applies the choice at once, so the
                                        		// dialog offers only a cancel button.
                                        		StudentItem defaultStudent = students.get(which);
                                        		
                                        		try {
                                        			// The switch updates the in-memory and saved student, the
                                        			// persisted user default, the shared School object in
                                        			// place, the ClassItem in place and saved, and the title.
                                        			UserDataManager.getInstance().setStudentiterm(defaultStudent);
                                        			ShareUtil.getInstance().saveObject("student", defaultStudent);
                                        			
                                        			// Needs a User already saved under "userinfo". Its
                                        			// default_target_id becomes the chosen student's id,
                                        			// so the choice is kept with the user record.
                                        			User user = (User) ShareUtil.getInstance().getObject("userinfo");
                                        			user.default_target_id = defaultStudent.student_id;
                                        			ShareUtil.getInstance().saveObject("userinfo", user);
                                        			
                                        			// The School held by UserDataManager is edited in
                                        			// place and then handed back through setSchool.
                                        			School school = UserDataManager.getInstance().getSchool();
                                        			school.school_name = defaultStudent.school_name;
                                        			school.school_id = defaultStudent.school_id;
                                        			UserDataManager.getInstance().setSchool(school);
                                        			
                                        			ClassItem classroom = UserDataManager.getInstance().getClassiterm();
                                        			classroom.class_id = defaultStudent.class_id;
                                        			classroom.class_name = defaultStudent.class_name;
                                        			// The class item keeps school_id as text, so the
                                        			// numeric id is converted, e.g. 12 becomes "12".
                                        			classroom.school_id = String.valueOf(defaultStudent.school_id);
                                        			ShareUtil.getInstance().saveObject("class", classroom);
                                        			// The lists and records held for the previous child
                                        			// (teachers, guardians, sign-in/out records) are not this child's.
                                        			UserDataManager.getInstance().clearAllData();
                                        			// Drops whatever the dynamic container holds under
                                        			// type 1005.
                                        			UserDataManager.getInstance().getDynamicContainer().clearDynamicData(1005);
                                        			DataBaseHelper.getInstance(BbcApplication.context).deleteAll("table_inout");
                                        			
                                        			TextView head_title = (TextView) findViewById(R.id.public_head_title);
                                        			// Uses the same "class(student)" form that initView
                                        			// builds.
                                        			head_title.setText(defaultStudent.class_name + "(" + defaultStudent.student_name + ")");
                                        		} catch (IOException e) {
                                        		}

                                                // This sits after the try block, so the toast and
                                                // dismiss run even when a save threw IOException;
                                                // the steps after the failing call are skipped.
                                                Toast.makeText(MainStudentSpaceActivity.this, "\u5207\u6362\u6210\u529f", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                        }
                                })
                .setNegativeButton("\u53d6\u6d88", null).show();
    }
	
	/**
	 * The type extra matches the key passed to updateDynamicMap. openCookPlan opens the same
	 * screen with type 6 and role 4 instead of 5 and 3.
	 */
	public void openTeachPlan(View view)
	{
		Intent intent = new Intent();
		intent.putExtra("type", 5);
		intent.putExtra("role", 3);
		intent.putExtra("islatest", true);
		intent.setClass(this, DetailCookActivity.class);
		
		updateDynamicMap(5);
		startActivity(intent);
	}
	
	public void openCookPlan(View view)
	{
		Intent intent = new Intent();
		intent.putExtra("type", 6);
		intent.putExtra("role", 4);
		intent.putExtra("islatest", true);
		intent.setClass(this, DetailCookActivity.class);
		

		updateDynamicMap(6);
		startActivity(intent);
	}
	
	public void openNotice(View view)
	{
		Intent intent = new Intent();
		intent.putExtra("role", 3);
		intent.setClass(this, ListAnnounceActivity.class);

		updateDynamicMap(3);
		startActivity(intent);
	}
	
	/**
	 * Builds the same intent as openTeachers; neither marks any entry read.
	 */
	public void openComm(View view)
	{
		Intent intent = new Intent();
		intent.setClass(this, ListConnetctTeacherActivity.class);
		intent.putExtra("role", Constants.PARENTS_CONNECT_TEACHER);

		startActivity(intent);
	}

	public void openPoint(View view)
	{
		Intent intent = new Intent();
		intent.putExtra("type", 11);
		intent.putExtra("role", 3);
		intent.putExtra("item", UserDataManager.getInstance().getStudentiterm());
		intent.setClass(this, ListSingleStudentPointActivity.class);

		updateDynamicMap(11);
		startActivity(intent);
	}
	
	public void openPhoto(View view)
	{
		Intent intent = new Intent();
		intent.putExtra("type", 8);
		intent.putExtra("role", 3);
		// Reads student_id directly, so a current student must be set before this runs.
		intent.putExtra("business_id", UserDataManager.getInstance().getStudentiterm().student_id);
		intent.setClass(this, ListClassspaceOrStudentShowActivity.class);

		updateDynamicMap(8);
		startActivity(intent);
	}
	
	public void openSpace(View view)
	{
		Intent intent = new Intent();
		intent.putExtra("type", 7);
		intent.putExtra("role", 3);
		intent.setClass(this, ListClassspaceOrStudentShowActivity.class);

		updateDynamicMap(7);
		startActivity(intent);
	}

	public void openHomeWork(View view)
	{
		Intent intent = new Intent();
		intent.putExtra("role", 3);
		intent.setClass(this, ListHomeWorkActivity.class);
		
		// Marks type 9 read even though no type extra is sent to the homework screen.
		updateDynamicMap(9);
		startActivity(intent);
	}

	public void openTeachers(View view)
	{
		Intent intent = new Intent();
		intent.setClass(this, ListConnetctTeacherActivity.class);
		intent.putExtra("role", Constants.PARENTS_CONNECT_TEACHER);

		startActivity(intent);
	}

	public void openInout(View view)
	{
		Intent intent = new Intent();
		intent.setClass(this, ListSingleStudentInoutActivity.class);
		intent.putExtra("role", 3);

		updateDynamicMap(1006);
		startActivity(intent);
	}	

	public void openCard(View view)
	{
		Intent intent = new Intent();
		intent.setClass(this, DetailCardActivity.class);

		startActivity(intent);
	}	

	public void openFeed(View view)
	{
		Intent intent = new Intent();
		intent.setClass(this, ActivityManagerFeed.class);

		startActivity(intent);
	}	
	
	/**
	 * Does nothing when the map has no entry for the type. Otherwise the entry is stored again
	 * under the same key with state 1 and number 0, e.g. a count of 3 becomes 0.
	 */
	private void updateDynamicMap(int type)
	{
		DynamicManager dynamicManager = UserDataManager.getInstance().getDynamicManager();
		DynamicItem item = dynamicManager.getDynamicFromMap(type);
		if (item != null)
		{
			// mark as read
			item.state = 1;
			item.number = 0;
			dynamicManager.addDynamicMap(type, item);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-requests the child list each time the activity returns to the foreground. On first
		// start both onCreate and onResume send it.
		initData();
	}
	
	/**
	 * Static, with only a weak reference to the activity, so a pending message does not keep a
	 * finished activity alive. Messages that arrive after it is gone are dropped.
	 */
	private static class EventHandler extends Handler {
		
		private final WeakReference<MainStudentSpaceActivity> mActivity; 
		
		public EventHandler(MainStudentSpaceActivity activity) {  
            mActivity = new WeakReference<MainStudentSpaceActivity>(activity);  
        }
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainStudentSpaceActivity activity = mActivity.get();
	        if (activity != null) {
	        	int what = msg.what;
	        	switch (what) {
	            case Macro.HTTP_JSON_SUCCESS:// request succeeded
	            	JSONObject root = (JSONObject) msg.obj;
	            	switch (msg.arg1) {
					// Only arg1 1009 marks the child-list reply; any other tag is ignored.
					case 1009:
						// Replaces the shared list that changeStudent() reads.
						students = BusinessParseResponseData.getInstance().parseMultiStudentJsonObject(root);
						break;
	
					default:
						break;
					}
	            	break;
				// A failed request only shows a toast; students keeps its previous contents.
				case Macro.NETWORK_ERROR:// request failed
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
	        	}
	        }
		}
	}
}
