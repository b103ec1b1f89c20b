/*
 * Shows the teachers for the role given by the launching intent, filled from a network reply into
 * the teacher list held by UserDataManager. onCreate empties that list, shows a progress overlay
 * and sends a request that reports to the EventHandler. The handler hides the overlay and shows a
 * toast on network failure. On a JSON reply tagged with either role, it parses the reply into the
 * list and redraws the adapter.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.TeachersAdapter;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.TeacherItem;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ListConnetctTeacherActivity extends BasicActivity {

	private ImageView mBtnBack;
	private TeachersAdapter teacheradapter;
	private ListView listView = null;
	private EventHandler handler = null;
	private List<TeacherItem> teacherlist;
	private RelativeLayout layoutProgress = null;

	/**
	 * Read from the "role" extra, 0 when absent; it picks the header, the request sent and is
	 * passed to the adapter.
	 */
	int role;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_connect);

		Intent intent = getIntent();
		role = intent.getIntExtra("role", 0);
		// initView creates the handler and the adapter, so it has to run before the request below
		// is sent.
		initView(role);
		
		List<TeacherItem> items = UserDataManager.getInstance().getTeacherListData();
		// The shared list also serves 1014, 1016 and every child, so it is loaded afresh.
		items.clear();
		// Looked up before showObtaining, which reads this field.
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();
		if(role == Constants.TEACHER_CONNECT_TEACHER) {
			getTeachersInfoBySchool();	
		} else if(role == Constants.PARENTS_CONNECT_TEACHER) {
			BusinessRequest.getInstance().getTeachersInfoByStudent(handler);
		} else {
			// Other roles request nothing, so no reply would hide the overlay.
			dismissObtaining();
		}
		
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	private void getTeachersInfoBySchool() {
		HttpRequest request = new HttpRequest(handler, Macro.schoolTeachersUrl + "?school_id="
				+ UserDataManager.getInstance().getSchool().school_id, Constants.TEACHER_CONNECT_TEACHER);
		request.getRequest();
	}

	public void initView(int role) {
		
		// Only these three roles set up the header; any other role keeps the layout's own header
		// but still gets the back button, handler and adapter below.
		if(role == Constants.TEACHER_CONNECT_TEACHER){
			super.initLayout(false, "园区通讯", true, false, "切换班级",R.id.img_teacher,R.drawable.tab_teacher_pressed);
		} else if(role == Constants.PARENTS_CONNECT_TEACHER){
			super.initLayout(false, "联系老师", true, false,"切换班级",R.id.img_student,R.drawable.tab_student_pressed);
		}else if (role == Constants.TEACHER_CONNECT_PARENTS){
			super.initLayout(false, "联系家长", true, false,"切换班级",R.id.img_class,R.drawable.tab_class_pressed);
		}		
		
		
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		
		handler = new EventHandler(this);
		listView = (ListView) findViewById(R.id.teacher_xlist);
		
		// this.role equals the parameter here, since onCreate stores the field before calling
		// initView.
		teacheradapter = new TeachersAdapter(this,this.role);
		teacheradapter.setTxtColor(Color.BLACK);
		listView.setAdapter(teacheradapter);
		
		
	}

	private void parseTeachersConnectTeacherJsonObject(JSONObject root) {

		// Parses into the shared list that onCreate emptied, then notifies the adapter so the list
		// redraws.
		teacherlist = UserDataManager.getInstance().getTeacherListData();
		
		BusinessParseResponseData.getInstance().parseTeacherlistJsonObject(root, teacherlist);
		teacheradapter.notifyDataSetChanged();
		
	}

	private static class EventHandler extends Handler {

		/**
		 * Held weakly so a reply arriving after the activity is gone does not keep it alive; such
		 * a reply is dropped by the null check below.
		 */
		private final WeakReference<ListConnetctTeacherActivity> mActivity;

		public EventHandler(ListConnetctTeacherActivity activity) {
			mActivity = new WeakReference<ListConnetctTeacherActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListConnetctTeacherActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}

			int what = msg.what;
			// Runs before the switch, so the overlay hides for every message, including one whose
			// what matches neither case.
			theActivity.dismissObtaining();
			switch (what) {
			case Macro.NETWORK_ERROR:
				Toast.makeText(theActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
				break;
			case Macro.HTTP_JSON_SUCCESS:
				JSONObject root = (JSONObject) msg.obj;
				if(msg.arg1 == Constants.TEACHER_CONNECT_TEACHER) {
					theActivity.parseTeachersConnectTeacherJsonObject(root);
				}else if(msg.arg1 == Constants.PARENTS_CONNECT_TEACHER){
					theActivity.parseTeachersConnectTeacherJsonObject(root);
				}
				break;
			}
		}
	}


}
