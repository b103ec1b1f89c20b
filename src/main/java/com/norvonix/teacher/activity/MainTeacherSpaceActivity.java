/*
 * Shows a pull-to-refresh list of shared posts in an XListView backed by ShareInfoAdapter. The
 * adapter is created with the argument 2, which every request also passes. onCreate shows the
 * progress layout and requests the latest items. Pulling down asks again for the latest; loading
 * more asks for older ones. Every reply reaches EventHandler, which hides the progress and parses
 * replies tagged 1020. It then redraws the adapter and ends both the refresh and load-more states.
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

public class MainTeacherSpaceActivity extends BasicActivity implements XListView.IXListViewListener{
	Button public_head_in;
	private ShareInfoAdapter adapter = null;
	private XListView listView = null;
	private RelativeLayout layoutProgress = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_parents_space);
		// Must exist before the request below, which carries it.
		handler = new EventHandler(this);
		
		super.initLayout(true, "\u6559\u5e08\u5929\u5730", false, false, "\u5207\u6362\u5b9d\u5b9d", R.id.img_teacher, R.drawable.tab_teacher_pressed);
		
		// Has to run before any reply arrives, because handleMessage uses both adapter and
		// listView.
		initDynamicData();
		
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		
		showObtaining();
		BusinessRequest.getInstance().requestLatestShareInfo(this.handler, 2);
	}
	
	private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
	}
	
	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}
	
	/**
	 * Being an inner class, its bare stopRefresh() and stopLoadMore() calls act on the enclosing
	 * activity instance.
	 */
	private class EventHandler extends Handler {
		
		private final WeakReference<MainTeacherSpaceActivity> mActivity; 
		
		public EventHandler(MainTeacherSpaceActivity activity) {  
            mActivity = new WeakReference<MainTeacherSpaceActivity>(activity);  
        }
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainTeacherSpaceActivity activity = mActivity.get();
	        if (activity != null) {
	        	int what = msg.what;
	        	// Runs for every message, success or error, so the progress layout never stays up
	        	// after a reply.
	        	activity.dismissObtaining();
	        	switch (what) {
	            case Macro.HTTP_JSON_SUCCESS:// request succeeded
	            	JSONObject root = (JSONObject) msg.obj;
	            	switch (msg.arg1) {
					case 1020:
						BusinessParseResponseData.getInstance().parseShareJsonObject(root, false);
	            		break;
					default:
						break;
					}
	            	break;
				case Macro.NETWORK_ERROR:// request failed
					stopRefresh();
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
	        	}

	        	// Runs for every message kind, so the list redraws and both pull indicators stop
	        	// even after an error.
	        	adapter.notifyDataSetChanged();
	        	stopRefresh();
	        	stopLoadMore();
	        }
		}
	}
	
	private EventHandler handler = null;
	public void initDynamicData() {
		listView = (XListView) findViewById(R.id.advise_list);
		
		adapter = new ShareInfoAdapter(this, 2);
		
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		listView.setItemsCanFocus(false);
	}
	
	@Override
	public void onRefresh() {
		// refresh
		BusinessRequest.getInstance().requestLatestShareInfo(this.handler, 2);
	}
	
	private void stopRefresh() {
		listView.stopRefresh();
	}
	
	@Override
	public void onLoadMore() {
		// load more
		BusinessRequest.getInstance().requestOldShareInfo(this.handler, 2);
	}
	
	private void stopLoadMore() {
		listView.stopLoadMore();
	}
}
