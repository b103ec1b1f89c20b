/*
 * Shows a pull-to-refresh, paged list of notices and lets the user open, publish or delete them.
 * Requests go out through BusinessRequest with this screen's EventHandler, and every reply returns
 * to it: it hides the progress overlay, parses successful notice JSON, then calls initData and
 * stops both list indicators. Loading more first takes a page from the local database through
 * BusinessGetDBData and asks the server for older notices only when that page is empty. A
 * successful return from the publish screen triggers a fresh request for the latest notices.
 */
package com.norvonix.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.NoticeAdapter;
import com.norvonix.teacher.business.BusinessGetDBData;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.DynamicItem;
import com.norvonix.teacher.model.User;
import com.norvonix.teacher.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ListAnnounceActivity extends BasicActivity implements XListView.IXListViewListener{

	private NoticeAdapter adapter = null;
	private ImageView mBtnBack;
	private Button mBtnPublish;
	private XListView listView = null;
	/**
	 * This screen's own handler, so each instance gets the replies to its own requests.
	 */
	private EventHandler handler = null;
	private RelativeLayout layoutProgress = null;
	
	/**
	 * The order matters: the handler must exist before any request, layoutProgress must be looked
	 * up before showObtaining uses it, and the adapter is built before the first request is sent.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_notice);
		handler = new EventHandler(this);
		int role = getIntent().getIntExtra("role", 0);
		initView(role, getIntent());
		layoutProgress = (RelativeLayout)findViewById(R.id.layout_progress);
		// The overlay stays visible until the first reply of any kind reaches the handler.
		showObtaining();
		initDynamic();
		
		BusinessRequest.getInstance().requestLatestNotice(handler, Macro.getCurrentAppRole());
	}
	
	private void showObtaining()
	{
		layoutProgress.setVisibility(View.VISIBLE);
	}
	
	private void dismissObtaining()
	{
		layoutProgress.setVisibility(View.GONE);
	}


	/**
	 * 列表
	 */
	private void initDynamic()
	{
		listView = (XListView)findViewById(R.id.notice_dynamic_list);
		adapter = new NoticeAdapter(this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);	
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row positions are one ahead of adapter indexes, so tapping position 1 reads
				// adapter item 0.
				DynamicItem item = (DynamicItem)adapter.getItem(position-1);
				Intent intent = new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("item", item);
				intent.putExtras(bundle);
				intent.setClass(ListAnnounceActivity.this, DetailAnnounceActivity.class);
				// If a detail screen is already on top, it is reused instead of another one being
				// stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}	
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final DynamicItem item = (DynamicItem)adapter.getItem(position-1);
				User user = UserDataManager.getInstance().getUser();
				// only the publisher may delete a notice
				if (item.publisher_id == user.account_id) {
					deleteItem(item);
				}
				// The long press is always reported as handled, even when the user is not the
				// publisher, so no click fires after it.
				return true;
			}
		});
	}
	
	public void deleteItem(final DynamicItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("删除该条记录?").setTitle("提示").setPositiveButton(
				"确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String[] key = {"business_id","business_type"};
						Object[] value = {item.message_id,10001};
						String params = Util.buildGetParams(2, key, value);
						HttpRequest request = new HttpRequest(handler, Macro.deleteBusiness + params, 10001);
						request.getRequest();
						// The notice is removed from the in-memory container and the table_notice
						// table at once, without waiting for the server's reply to the delete
						// request.
						UserDataManager.getInstance().getDynamicContainer().delDynamicItem(item.message_id, 3);
						// The id is turned into a string and parsed back as an int for the table
						// delete.
						DataBaseHelper.getInstance(BbcApplication.context).delete("table_notice", "id", Integer.parseInt(String.valueOf(item.message_id)));
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	
	public void initView(final int role,final Intent intent) {

		// Both branches use the same title and label; only role 2 passes true as the fourth flag,
		// and the highlighted tab differs.
		if (Macro.getCurrentAppRole() == 2) {
			super.initLayout(false, "通知", true, true, "发布通知", R.id.img_teacher,
					R.drawable.tab_teacher_pressed);
		} else {
			super.initLayout(false, "通知", true, false, "发布通知", R.id.img_student,
					R.drawable.tab_student_pressed);
		}

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hands the intent that started this screen back as its result.
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mBtnPublish = (Button) findViewById(R.id.public_head_in);
		mBtnPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ListAnnounceActivity.this,NewAnnounceActivity.class);
				// Request code 10008 is the one onActivityResult checks to refresh after
				// publishing.
				startActivityForResult(intent, 10008);
			}
		});
	}

	public void initData() {
		// A page is read from the database only when the container holds no notices; otherwise the
		// list is just redrawn.
		if (UserDataManager.getInstance().getDynamicContainer().getTongzhiDataCount() == 0) {
			BusinessGetDBData.getInstance().getNextPageNotice();
		}
		adapter.notifyDataSetChanged();
	}

	public void openDynamicDetail() {

	}

	@Override
	public void onRefresh() {
		// The refresh indicator is stopped by the handler when the reply arrives.
		BusinessRequest.getInstance().requestLatestNotice(handler, Macro.getCurrentAppRole());
	}
	
	private void stopRefresh()
	{
		listView.stopRefresh();
	}
	
	private void stopLoadMore()
	{
		listView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		List<DynamicItem> items = BusinessGetDBData.getInstance().getNextPageNotice();
		// nothing more in the local database, ask the server for older notices
		if (items.size() == 0) {
			BusinessRequest.getInstance().requestOldNotice(handler, Macro.getCurrentAppRole());
		} else {
			adapter.notifyDataSetChanged();
			// When the page came from the database, nothing is pending, so the indicator stops
			// here; otherwise the handler stops it after the server replies.
			stopLoadMore();
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed publishing leaves the list as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == 10008) {
				BusinessRequest.getInstance().requestLatestNotice(handler, Macro.getCurrentAppRole());
			}
		}
	}

	/**
	 * It is static and holds the screen only weakly, so queued replies do not keep a closed screen
	 * alive; replies that arrive after it is gone are dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<ListAnnounceActivity> mActivity;

		public EventHandler(ListAnnounceActivity activity) {
			mActivity = new WeakReference<ListAnnounceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListAnnounceActivity activity = mActivity.get();

			if (activity != null) {
				int message = msg.what;
				// Any message hides the overlay, including unknown codes.
				activity.dismissObtaining();
				switch (message) {
				case Macro.NETWORK_ERROR: // request failed
					activity.stopRefresh();
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				case Macro.HTTP_JSON_SUCCESS: // request succeeded
					JSONObject obj = (JSONObject)msg.obj;
					// Only replies tagged with arg1 equal to 3 are parsed as notices; others just
					// fall through to the redraw below.
					if (msg.arg1 == 3) {
						BusinessParseResponseData.getInstance().parseNoticeJsonObject(obj,false);
					}
					break;
				default:
					break;
				}
				// This runs after every message, so errors and unknown codes also redraw the list
				// and stop both indicators.
				activity.initData();
				activity.stopRefresh();
				activity.stopLoadMore();
			}
		}
	}
	
	
}
