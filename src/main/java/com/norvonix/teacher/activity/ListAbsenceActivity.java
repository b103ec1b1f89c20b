/*
 * Lists the teacher's absence requests in a pull-to-refresh list whose rows come from the shared
 * dynamic container in UserDataManager. onCreate builds the views, shows the progress layer and
 * requests the latest absences. EventHandler parses replies tagged 10 into the container. After
 * every message it hides progress, reloads the list through initData and stops both list
 * indicators. Loading more reads the next page from the local database first and only asks the
 * server for older items when that page is empty. Confirming a row sends a confirm request,
 * disables its button, and marks the item confirmed in memory and in table_absence.
 */
package com.norvonix.teacher.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.AbsenceAdapter;
import com.norvonix.teacher.business.BusinessGetDBData;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.AbsenceConfirmListener;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.AbsenceItem;
import com.norvonix.teacher.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ListAbsenceActivity extends BasicActivity implements XListView.IXListViewListener {
	private AbsenceAdapter adapter = null;
	private XListView listView = null;
	
	private Button mBtnPublish;
	private ImageView mBtnBack;
	
	private RelativeLayout			layoutProgress	= null;
	private EventHandler			handler			= null;
	
	/**
	 * Request tag for the confirm call. EventHandler only parses arg1 10, so any other tag falls
	 * through to the shared refresh steps after the switch.
	 */
	private	int						PUBLISH			= 1;
	
	private AbsenceConfirmListener mListener = new AbsenceConfirmListener() {
		
		@Override
		public void onConfirmClik(int pos, View view) {
			AbsenceItem msg = UserDataManager.getInstance().getDynamicContainer().getAbsenceItem(pos);
			String url = null;
			// Builds the query from business_id = the item's message_id and teacher_id = the
			// logged-in account id, appended to confirmAbsenceUrl.
			String[] keys = new String[] {"business_id", "teacher_id"};
			Long accountid = UserDataManager.getInstance().getUser().account_id;
			Object[] values = new Object[] {msg.message_id, accountid};
			String params = Util.buildGetParams(keys.length, keys, values);
			
			url = Macro.confirmAbsenceUrl + params;
			
			HttpRequest request = new HttpRequest(handler, url, PUBLISH);
			request.getRequest();
			// The row is marked confirmed and made unclickable right away, before any reply, so
			// the same request can't be sent twice from this button.
			TextView btn = (TextView) view;
			btn.setText("已确认");
			btn.setBackgroundResource(R.color.littlegrey);
			btn.setClickable(false);
			Toast.makeText(ListAbsenceActivity.this, "已向家长确认", Toast.LENGTH_SHORT).show();
			//更新本地请假消息状态
			msg.state = 1;
			UserDataManager.getInstance().getDynamicContainer().updateAbsenceItem(pos, msg);
			//更新本地数据库请假消息状态
			ContentValues cont = new ContentValues();
			cont.put("state",1);
			// "id" is the column name matched against the message id, so only the row for this
			// absence is updated.
			String[] whereArgs = new String[]{"id"};
			String[] whereArgsValues = new String[]{msg.message_id.toString() };
			DataBaseHelper.getInstance(ListAbsenceActivity.this).update("table_absence", cont, whereArgs, whereArgsValues);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_absence);
		// The handler must exist before initDynamic and the first request, because the adapter and
		// every request post to it.
		handler = new EventHandler(this);
		initView();
		initDynamic();
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		// The progress layer stays up until EventHandler receives its first message of any kind.
		showObtaining();
		BusinessRequest.getInstance().requestLatestAbsence(handler);
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	public void initDynamic() {
		listView = (XListView) findViewById(R.id.absence_dynamic_list);
		adapter = new AbsenceAdapter(this, handler,mListener);
		listView.setAdapter(adapter);
		// Enabling pull-load makes the list call onLoadMore when the user drags past its end.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setItemsCanFocus(false);
	}

	public void initView() {
		super.initLayout(false, "请假列表", true, false, "发起请假",
				R.id.img_class, R.drawable.tab_class_pressed);
		
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// RESULT_OK tells the calling screen the list was left through the back button.
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});

		mBtnPublish = (Button) findViewById(R.id.public_head_in);
		
		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(ListAbsenceActivity.this, NewAnnounceActivity.class);
				startActivity(intent);
			}
		});
	}
	/*
	 * ***************************************************Data***************
	 * ********************************************
	 */
	public void initData() {
		// With an empty container, the first database page is loaded before the adapter is told to
		// redraw, so cached absences show even when the network reply carried none.
		if (UserDataManager.getInstance().getDynamicContainer().getAbsenceCount() == 0) {
			BusinessGetDBData.getInstance().getNextPageAbsence();
		}
		
		adapter.notifyDataSetChanged();
	}

	public void openDynamicDetail() {

	}

	/*
	 * *****************************************************XListViewListener******
	 * ********************************************************
	 */
	@Override
	public void onRefresh() {
		BusinessRequest.getInstance().requestLatestAbsence(handler);
	}

	private void stopRefresh() {
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		List<AbsenceItem> data = BusinessGetDBData.getInstance().getNextPageAbsence();
		// An empty local page means the database has nothing older, so the server is asked. The
		// list indicator is then stopped by EventHandler when the reply arrives rather than here.
		if (data.size() == 0) {
			BusinessRequest.getInstance().requestOldAbsence(handler);
		} else {
			adapter.notifyDataSetChanged();
			stopLoadMore();
		}
	}

	private void stopLoadMore() {
		listView.stopLoadMore();
	}

	private class EventHandler extends Handler {
		private final WeakReference<ListAbsenceActivity> mActivity;

		public EventHandler(ListAbsenceActivity activity) {
			mActivity = new WeakReference<ListAbsenceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListAbsenceActivity activity = mActivity.get();
			if (activity != null) {
				int type = msg.what;
				// Every message, success or failure, first hides the progress layer.
				activity.dismissObtaining();
				switch (type) {
					case Macro.NETWORK_ERROR:// 网路未连接
						stopRefresh();
						Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
						break;
					case Macro.HTTP_JSON_SUCCESS:// 获取json成功
						JSONObject json = (JSONObject) msg.obj;
						switch (msg.arg1) {
							// Tag 10 marks the absence list reply; its JSON is parsed into the
							// shared container.
							case 10:// 请假数据解析
								BusinessParseResponseData.getInstance().parseAbsenceJsonObject(json, false);
								break;
						}
				}
				// These steps run after every message type, so the list is redrawn and both pull
				// indicators stop even after a network error.
				initData();
				stopLoadMore();
				stopRefresh();
			}
		}
	}
	
}
