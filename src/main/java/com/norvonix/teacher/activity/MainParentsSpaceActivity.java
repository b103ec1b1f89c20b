/*
 * Shows a pull-to-refresh list of shared items for category 3, the same number the adapter and
 * both requests are given. On creation it shows a progress overlay and requests the latest items.
 * Pull-down asks for the latest items again, and load-more asks for older ones. Every reply comes
 * back to EventHandler, which hides the overlay, parses only successful replies tagged 1020, tells
 * the adapter its data changed and stops both list indicators.
 */
package com.norvonix.teacher.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.ShareInfoAdapter;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.view.XListView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MainParentsSpaceActivity extends BasicActivity implements XListView.IXListViewListener{

	Button public_head_in;
	private ShareInfoAdapter adapter = null;
	private XListView listView = null;
	private RelativeLayout layoutProgress = null;
	/**
	 * Receives every reply from BusinessRequest; it has to exist before the first request is sent.
	 */
	private EventHandler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_parents_space);

		handler = new EventHandler(this);
		super.initLayout(true, "育儿天地", false, false, "切换宝宝",
				R.id.img_parents, R.drawable.tab_parent_pressed);
		
		initDynamicData();
		
		// Has to be looked up before showObtaining, which calls setVisibility on it.
		layoutProgress = (RelativeLayout)findViewById(R.id.layout_progress);
		showObtaining();
		BusinessRequest.getInstance().requestLatestShareInfo(handler, 3);
	}
	

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}
	
	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	public void initDynamicData() {
		listView = (XListView)findViewById(R.id.advise_list);
		adapter = new ShareInfoAdapter(this, 3);
		listView.setAdapter(adapter);
		// Enables the pull-up footer so onLoadMore can be triggered.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setItemsCanFocus(false);
	}

	@Override
	public void onRefresh() {
		//请求最新数据
		BusinessRequest.getInstance().requestLatestShareInfo(handler, 3);
	}

	private void stopRefresh() {
		listView.stopRefresh();
	}
	
	@Override
	public void onLoadMore() {
		// Asks for older items; the reply goes through the same handler as a refresh.
		BusinessRequest.getInstance().requestOldShareInfo(handler, 3);
	}

	private void stopLoadMore() {
		listView.stopLoadMore();
	}
	
	private class EventHandler extends Handler {
		private final WeakReference<MainParentsSpaceActivity> mActivity;
		public EventHandler(MainParentsSpaceActivity activity) {
			mActivity = new WeakReference<MainParentsSpaceActivity>(activity);
		}

		/**
		 * Reads the activity through a weak reference and drops the message if the activity has
		 * already been collected; otherwise the overlay is hidden for every reply, whether it
		 * succeeded or failed.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final MainParentsSpaceActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				activity.dismissObtaining();
				switch (what) {
				// On a network error the list stops refreshing and a toast appears; the steps
				// after the switch still run.
				case Macro.NETWORK_ERROR: // 请求出错
					
					stopRefresh();
					Toast.makeText(activity, R.string.net_error,
						    Toast.LENGTH_SHORT).show();
					break;
				case Macro.HTTP_JSON_SUCCESS: // 已获取数据
					
					JSONObject object = (JSONObject)msg.obj;
					 switch (msg.arg1) {
						// Only replies whose arg1 is 1020 reach the parser; any other arg1 is
						// ignored apart from the steps after the switch.
						case 1020:
							BusinessParseResponseData.getInstance().parseShareJsonObject(object, false);
							break;
						default:
							break;
						}
					break;
				}
				// Runs for every message, so a failed load-more also stops its footer and the list
				// is redrawn.
				adapter.notifyDataSetChanged();
				stopRefresh();
				stopLoadMore();
			}
		}

	}


}
