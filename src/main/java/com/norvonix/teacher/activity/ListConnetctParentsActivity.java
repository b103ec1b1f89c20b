/*
 * Lists the parents of the current class so they can be called or messaged, with a header picked
 * by the role extra. For the teacher-to-parents role, onCreate clears the guardian list shared
 * through UserDataManager and requests that class's parents by class_id. The reply comes back to
 * EventHandler. It hides the progress layout and, for that request id, parses the JSON into the
 * same shared list before redrawing the adapter. takePhone and sendMessage take a View and start a
 * dial intent and the chat screen.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.norvonix.teacher.adapter.ConnectParentsAdapter;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.TeacherItem;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/***
 * 连接家长列表
 */
public class ListConnetctParentsActivity extends BasicActivity {

	private ConnectParentsAdapter parentsAdapter;
	private List<TeacherItem> guardianlist;
	private ListView listView = null;
	private EventHandler handler = null;
	int role;
	private RelativeLayout layoutProgress = null;
	private ImageView mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_connect);

		Intent intent = getIntent();
		role = intent.getIntExtra("role", 0);
		// initView creates the handler, so it must run before getParentsInfoByClass passes that
		// handler to the request.
		initView(role);
		// The guardian list in UserDataManager is shared by every class, so it is loaded afresh.
		UserDataManager.getInstance().getGuardianListData().clear();
		// layoutProgress is looked up in both branches, so EventHandler can always hide it.
		if (UserDataManager.getInstance().getGuardianListData().size() == 0) {
			layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
			showObtaining();
			if (role == Constants.TEACHER_CONNECT_PARENTS) {
				getParentsInfoByClass();
			}
		} else {
			layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
			dismissObtaining();
		}

	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	// 获取班级家长信息
	private void getParentsInfoByClass() {
		// The request id TEACHER_CONNECT_PARENTS returns as the message's arg1, which EventHandler
		// matches.
		new HttpRequest(handler, Macro.classParentsUrl + "?class_id="
				+ UserDataManager.getInstance().getClassiterm().class_id, Constants.TEACHER_CONNECT_PARENTS)
				.getRequest();

	}

	public void initView(int role) {
		if (role == Constants.TEACHER_CONNECT_TEACHER) {
			super.initLayout(false, "园区通讯", true, false, "切换班级",
					R.id.img_teacher, R.drawable.tab_teacher_pressed);
		} else if (role == Constants.PARENTS_CONNECT_TEACHER) {
			super.initLayout(false, "联系老师", true, false, "切换班级",
					R.id.img_student, R.drawable.tab_student_pressed);
		} else if (role == Constants.TEACHER_CONNECT_PARENTS) {
			super.initLayout(false, "联系家长", true, false, "切换班级",
					R.id.img_class, R.drawable.tab_class_pressed);
		}

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ListConnetctParentsActivity.this.finish();
			}
		});
		handler = new EventHandler(this);
		listView = (ListView) findViewById(R.id.teacher_xlist);
		// The adapter gets the role and draws its text in black.
		parentsAdapter = new ConnectParentsAdapter(this, role);
		parentsAdapter.setTxtColor(Color.BLACK);
		listView.setAdapter(parentsAdapter);

	}

	public void takePhone(View v) {
		// ACTION_CALL dials a fixed tel: URI directly, which needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ "5550100"));
		startActivity(intent);
	}

	public void sendMessage(View v) {
		// Opens DetailChatActivity with no extras.
		Intent intent = new Intent();
		intent.setClass(ListConnetctParentsActivity.this,
				DetailChatActivity.class);
		startActivity(intent);

	}

	/*** 解析班级家长信息数据列表 */
	private void parseGuardianlistJsonObject(JSONObject json) {

		// Parses into the shared list itself rather than a copy, then redraws.
		guardianlist = UserDataManager.getInstance().getGuardianListData();
		BusinessParseResponseData.getInstance().parseGuardianlistJsonObject(
				json, guardianlist);
		parentsAdapter.notifyDataSetChanged();

	}

	/**
	 * The WeakReference lets a closed screen be collected; messages that arrive afterwards are
	 * dropped.
	 */
	private static class EventHandler extends Handler {

		private final WeakReference<ListConnetctParentsActivity> mActivity;

		public EventHandler(ListConnetctParentsActivity activity) {

			mActivity = new WeakReference<ListConnetctParentsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			ListConnetctParentsActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}

			int what = msg.what;
			activity.dismissObtaining();

			switch (what) {

			case Macro.NETWORK_ERROR:
				Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
				break;
			case Macro.HTTP_JSON_SUCCESS:
				JSONObject root = (JSONObject) msg.obj;
				// Only the parents request is parsed; any other id just hides the progress layout.
				if (msg.arg1 == Constants.TEACHER_CONNECT_PARENTS) {
					activity.parseGuardianlistJsonObject(root);
				}
			}
		}
	}
}
