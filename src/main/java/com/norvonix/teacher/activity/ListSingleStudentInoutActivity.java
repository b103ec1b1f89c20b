/*
 * Lists attendance records held in UserDataManager's dynamic container through an InoutAdapter in
 * a pull-to-refresh XListView. onCreate first fills the container from the local database when it
 * is empty, then always asks the server. Replies tagged 1006 go to parseSingleStudentInout, after
 * which the handler redraws the list. Refresh asks the server again, while load more reads the
 * next page from the database before falling back to the server. The header button opens
 * NewAbsenceActivity, whose successful result triggers a refetch.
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

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.InoutAdapter;
import com.norvonix.teacher.business.BusinessGetDBData;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.database.InoutBase;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.InoutItem;
import com.norvonix.teacher.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ListSingleStudentInoutActivity extends BasicActivity
implements XListView.IXListViewListener
{
	
	private InoutAdapter inadapter = null;
	private ImageView mBtnBack;
	private Button mBtnPublish;
	private RelativeLayout layoutProgress = null;
	private XListView inlistView = null;
	private EventHandler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_single_student_inout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		handler = new EventHandler(this);
		initView();

		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();
		initDynamicData();
		
		// Local rows are loaded only when the container is empty, so reopening the screen does not
		// append them twice; the server request below runs in both cases.
		if (UserDataManager.getInstance().getDynamicContainer().getSingleStudentInoutCount() == 0) {
			// 加载本地
			getInoutFromDB();
			// 本地加载完毕后继续向远端请求信息
		}
		BusinessRequest.getInstance().requestStudentInout(handler, true);
	}

	/**
	 * Passes one past the largest id in table_inout as the bound to getLocalLimitData and appends
	 * each returned item to the shared container that the adapter displays.
	 */
	public void getInoutFromDB(){
		Long inoutmaxid = DataBaseHelper.getInstance(BbcApplication.context)
				.getMaxid("id", "table_inout", null, null) + 1;
		List<InoutItem> inoutitems = new InoutBase()
				.getLocalLimitData(inoutmaxid);
		for (InoutItem item : inoutitems) {
			UserDataManager.getInstance().getDynamicContainer()
					.addSingleStudentInoutData(item);
		}
	}

	public void initDynamicData() {
		inadapter = new InoutAdapter(this);
		inlistView = (XListView) findViewById(R.id.in_list);
		inlistView.setAdapter(inadapter);
		inlistView.setPullLoadEnable(true);
		inlistView.setXListViewListener(this);
		inlistView.setItemsCanFocus(false);
	}

	public void initView() {
		super.initLayout(false, "宝宝考勤", true, true, "请假", R.id.img_student,
				R.drawable.tab_student_pressed);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent());
				ListSingleStudentInoutActivity.this.finish();
			}
		});
		mBtnPublish = (Button) findViewById(R.id.public_head_in);
		mBtnPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ListSingleStudentInoutActivity.this,
						NewAbsenceActivity.class);
				startActivityForResult(intent, 10008);
			}
		});
	}

	@Override
	public void onRefresh() {
		BusinessRequest.getInstance().requestStudentInout(
				handler, true);
	}

	private void stopRefresh() {
		inlistView.stopRefresh();
	}

	/**
	 * Shows the next page from local storage when there is one. Only when that page is empty is
	 * the server asked, and the indicators are then stopped in the handler once the reply arrives.
	 */
	@Override
	public void onLoadMore() {
		List<InoutItem> items = BusinessGetDBData.getInstance()
				.getNextPageInout();
		if(items.size() == 0){
			BusinessRequest.getInstance().requestStudentInout(
					handler, false);
		}
		else{
			inadapter.notifyDataSetChanged();
			stopLoadMore();
		}
	}

	private void stopLoadMore() {
		inlistView.stopLoadMore();
	}
	
	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}
	
	private static class EventHandler extends Handler{
		private final WeakReference<ListSingleStudentInoutActivity> mActivity;
		
		public EventHandler(ListSingleStudentInoutActivity activity) {
			mActivity = new WeakReference<ListSingleStudentInoutActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListSingleStudentInoutActivity activity = mActivity.get();
			if(activity == null)
				return;
			int n = msg.what;
			activity.dismissObtaining();
			switch (n) {
			case Macro.HTTP_JSON_SUCCESS:
				JSONObject json = (JSONObject) msg.obj;
				
				switch (msg.arg1) {
				case 1006:
					BusinessParseResponseData.getInstance().parseSingleStudentInout(
							json, false);
					break;

				default:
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
			// The adapter refresh and both indicator stops run after every message, success or
			// error, so the list does not stay in a loading state.
			activity.inadapter.notifyDataSetChanged();
			activity.stopRefresh();
			activity.stopLoadMore();
		}
	};
	
	/**
	 * Returning from the absence form with RESULT_OK requests the records again so the new entry
	 * can appear.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 10008:
				BusinessRequest.getInstance().requestStudentInout(
						handler, true);
				break;

			default:
				break;
			}

		}
	}
}
