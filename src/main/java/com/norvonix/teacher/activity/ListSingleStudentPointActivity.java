/*
 * Lists the point records of one student, passed in the intent, in a pull-to-refresh XListView
 * backed by a PointsAdapter. onCreate sets the header from the role extra, clears entry 11 of the
 * dynamic container and requests the student's points. Replies tagged 1013 go to
 * parseSingleStudentPointObject, and the handler then redraws the list and stops its indicators.
 * Refresh repeats that request, while load more calls requestSingleStudentOldPoint. The header
 * button opens NewPointActivity with the student, and a successful result triggers a refetch.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.PointsAdapter;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.view.XListView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ListSingleStudentPointActivity extends BasicActivity
 implements XListView.IXListViewListener
{

	private ImageView mBtnBack;
	private Button mBtnPublish;

	private PointsAdapter adapter = null;
	private XListView listView = null;
	private RelativeLayout layoutProgress = null;
	private EventHandler handler = null;
	
	StudentItem student;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_notice);
		handler = new EventHandler(this);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		adapter = new PointsAdapter(this);
		
		// The student must be in the intent as item: it is read for the title when role is not 2
		// and is sent with every request.
		student = (StudentItem) getIntent().getSerializableExtra("item");
		int role = getIntent().getIntExtra("role", 0);
		
		initView(student, role);
		initDynamicData();
		
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();
		// 清理记录信息中对应的数据
		UserDataManager.getInstance().getDynamicContainer()
				.clearDynamicData(11);
		// 向远端服务器发送请求
		BusinessRequest.getInstance().requestSingleStudentPoint(student, handler);
	}
	
	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	public void initDynamicData() {
		listView = (XListView) findViewById(R.id.notice_dynamic_list);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setItemsCanFocus(false);
	}

	public void initView(final StudentItem student, int role) {
		// Role 2 gets a fixed title with the review button shown; any other role shows the
		// student's name and hides the button.
		if(role == 2)
			super.initLayout(false, "宝宝表现", true, true, "点评", R.id.img_class,R.drawable.tab_class_pressed);
		else
			super.initLayout(false, student.student_name, true, false, "点评", R.id.img_student,R.drawable.tab_student_pressed);

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ListSingleStudentPointActivity.this.finish();
			}
		});
		mBtnPublish = (Button) findViewById(R.id.public_head_in);

		mBtnPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("item", student);
				intent.setClass(ListSingleStudentPointActivity.this,
						NewPointActivity.class);
				startActivityForResult(intent, 10011);
			}
		});
	}



	public void openDynamicDetail() {
	}

	@Override
	public void onRefresh() {
		BusinessRequest.getInstance().requestSingleStudentPoint(student,
				handler);
	}

	private void stopRefresh() {
		listView.stopRefresh();
	}

	/**
	 * Both this request and the refresh request are answered through the same handler, which
	 * parses only replies tagged 1013.
	 */
	@Override
	public void onLoadMore() {
		BusinessRequest.getInstance().requestSingleStudentOldPoint(
				student, handler);
	}

	private void stopLoadMore() {
		listView.stopLoadMore();
	}
	
	/**
	 * After a new point is saved with RESULT_OK, the list is requested again so it shows up.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 10011:
				BusinessRequest.getInstance().requestSingleStudentPoint(
						student, handler);
				break;

			default:
				break;
			}

		}
	}
	
	
	private class EventHandler extends Handler{
		private final WeakReference<ListSingleStudentPointActivity> mActivity;
		
		public EventHandler(ListSingleStudentPointActivity activity) {
			mActivity = new WeakReference<ListSingleStudentPointActivity>(
					activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListSingleStudentPointActivity activity = mActivity.get();
			if (activity == null)
				return;
			int n = msg.what;
			activity.dismissObtaining();
			switch (n) {
			case Macro.HTTP_JSON_SUCCESS:
				JSONObject json = (JSONObject) msg.obj;

				switch (msg.arg1) {
				case 1013:
					BusinessParseResponseData.getInstance()
					.parseSingleStudentPointObject(json, false);
					break;
				}
				break;
			case Macro.NETWORK_ERROR:
				Toast.makeText(activity, R.string.net_error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Whatever the message, the adapter is refreshed and the pull indicators are stopped.
			activity.adapter.notifyDataSetChanged();
			activity.stopRefresh();
			activity.stopRefresh();
			activity.stopLoadMore();
		}
	}

}
