/*
 * Shows a pull-to-refresh list of the latest school activity items and sends each tap to the
 * matching detail screen. onCreate builds the header and list, then asks BusinessRequest for the
 * latest data through an EventHandler. The reply comes back as a Message,
 * BusinessParseResponseData parses it into shared state, and the adapter is told to redraw. Taps
 * and deletes go through the DynamicManager held by UserDataManager, and the adapter shows the
 * result.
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
import android.widget.Toast;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.DynamicAdapter;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.DynamicItem;
import com.norvonix.teacher.model.School;
import com.norvonix.teacher.view.XListView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MainDynamicActivity extends BasicActivity implements XListView.IXListViewListener{
	
		
	private XListView listView = null;
	private DynamicAdapter adapter = null;
	private Button school_detail;
	
	/**
	 * Receives request replies. initView replaces the instance made in onCreate, so the request
	 * sent at startup is given the second instance.
	 */
	private EventHandler handler = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_dynamic);
		
		handler = new EventHandler(this);
		initView();
		initDynamic();
		
		BusinessRequest.getInstance().requestLatestBusiness(handler);
	}
	
	public void initView(){
		// The header title falls back to a fixed string when no school is stored yet.
		School school = UserDataManager.getInstance().getSchool();
		if(school != null){
			super.initLayout(true, school.school_name, false, true, "校园风采", R.id.img_dynamic, R.drawable.tab_dynamic_pressed);
		}else{
			super.initLayout(true, "幼儿园欢迎你", false, true, "校园风采", R.id.img_dynamic, R.drawable.tab_dynamic_pressed);
		}
		this.school_detail = (Button) findViewById(R.id.public_head_in);
		school_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainDynamicActivity.this, DetailSchoolActivity.class);
				startActivity(intent);
			}
		});
		
		adapter = new DynamicAdapter(MainDynamicActivity.this);
		handler = new EventHandler(this);
	}
	
	public void initDynamic(){
		listView = (XListView) findViewById(R.id.dynamic_list);
		listView.setAdapter(adapter);
		// Loading more is turned off, so only pull-down refresh reaches onRefresh, and onLoadMore
		// just calls stopRefresh.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of adapter indexes, so tapping position 1 reads
				// adapter item 0. The item is set to state 1 and stored back under its type before
				// the app navigates away.
				DynamicItem item = (DynamicItem)adapter.getItem(position-1);
				item.state = 1;
				UserDataManager.getInstance().getDynamicManager().addDynamicMap(item.type,item);
				turnToDifferentPage(item);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final DynamicItem item = (DynamicItem)adapter.getItem(position-1);
				item.state = 1;
				// Returning true consumes the long press, so the item-click listener does not also
				// fire. State 1 was already set above, so it stays set even if the delete is
				// cancelled.
				deleteItem(item);
				return true;
			}
		});
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Asks for confirmation first. Only the positive button removes the item from the
	 * DynamicManager and redraws the list; the negative button only dismisses the dialog.
	 */
	public void deleteItem(final DynamicItem item){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("删除该条记录?").setTitle("提示")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				UserDataManager.getInstance().getDynamicManager().deleteFromDynamicMap(item);
				adapter.notifyDataSetChanged();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).show();
	}
	
	/**
	 * Picks the target screen from item.type and adds the extras that screen reads. Any type not
	 * listed opens a chat using the item's referenceid and publisher_name.
	 */
	private void turnToDifferentPage(DynamicItem item){
		Intent intent = new Intent();
		switch(item.type){
		case 3:
			intent.setClass(this, ListAnnounceActivity.class);
			break;
		case 5://课程表详情类条目绑定
			intent.setClass(this, DetailCookActivity.class);
			intent.putExtra("type", 5);
			intent.putExtra("role", Macro.getCurrentAppRole());
			intent.putExtra("islatest", true);
			break;
		case 6://食谱
			intent.setClass(this, DetailCookActivity.class);
			intent.putExtra("type", 6);
			intent.putExtra("role", Macro.getCurrentAppRole());
			intent.putExtra("islatest", true);
			break;
		case 7://班级空间家园共育
			intent.putExtra("type", 7);
			intent.putExtra("role", Macro.getCurrentAppRole());
			intent.setClass(this, ListClassspaceOrStudentShowActivity.class);
			intent.putExtra("role", Macro.getCurrentAppRole());
			break;
		case 8:
			intent.putExtra("role", Macro.getCurrentAppRole());
			// Role 2 gets the album list. Any other role gets the show list, with the current
			// student's id passed as business_id.
			if(Macro.getCurrentAppRole() == 2){
				intent.putExtra("type", 8);
				intent.setClass(this, ListAlbumnsOrPointsActivity.class);
			}else{
				intent.putExtra("type", 8);
				Long studentid = UserDataManager.getInstance().getStudentiterm().student_id;
				intent.putExtra("business_id", studentid);
				intent.setClass(this, ListClassspaceOrStudentShowActivity.class);
			}
			break;
		case 9:
			intent.setClass(this, ListHomeWorkActivity.class);
			intent.putExtra("role", Macro.getCurrentAppRole());
			break;
		case 10:
			// This case sends type 2, not 10, to the absence list.
			intent.putExtra("type", 2);
			intent.setClass(this, ListAbsenceActivity.class);
			intent.putExtra("role", Macro.getCurrentAppRole());
			break;
		case 11://成长足迹点击
			intent.putExtra("type", 11);
			intent.putExtra("role", Macro.getCurrentAppRole());
			intent.putExtra("item", UserDataManager.getInstance().getStudentiterm());
			intent.setClass(this, ListSingleStudentPointActivity.class);
			break;
		case 1006://单个学生签到记录跳转到signin
			// Type 1006 passes type 11 on to the single-student in/out list.
			intent.putExtra("type", 11);
			intent.putExtra("role", Macro.getCurrentAppRole());
			intent.setClass(this, ListSingleStudentInoutActivity.class);
			break;
		case 1013:
			intent.putExtra("item", UserDataManager.getInstance().getStudentiterm());
			intent.setClass(this, ListSingleStudentPointActivity.class);
			break;
		case 1020:
			// Role 3 opens the parents space and every other role opens the teacher space. For
			// this case the class is set against the application context.
			if(3 == Macro.getCurrentAppRole()){
				intent.putExtra("role", Macro.getCurrentAppRole());
				intent.setClass(BbcApplication.context, MainParentsSpaceActivity.class);
			}else{
				intent.putExtra("role", Macro.getCurrentAppRole());
				intent.setClass(BbcApplication.context, MainTeacherSpaceActivity.class);
			}
			break;
		default :
			intent.putExtra("accountid", item.referenceid); 
			intent.putExtra("accountname", item.publisher_name);
			intent.setClass(this,DetailChatActivity.class);
			break;
		}
		// SINGLE_TOP reuses the target when it already sits at the top of the task instead of
		// starting a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	
	/**
	 * Goes to the same place as the header button. It takes a View, the signature a layout onClick
	 * attribute needs.
	 */
	public void openSchool(View view){
		Intent intent = new Intent();
		intent.setClass(this, DetailSchoolActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		BusinessRequest.getInstance().requestLatestBusiness(handler);
	}
	
	@Override
	public void onLoadMore() {
		listView.stopRefresh();
	}
	
	private void stopRefresh(){
		listView.stopRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reattaching the adapter and notifying it shows changes made to the shared data while
		// another screen was open.
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Static, and holds the activity only weakly, so queued replies do not keep a finished
	 * activity alive. Messages that arrive after the activity is collected are dropped.
	 */
	private static class EventHandler extends Handler{
		private final WeakReference<MainDynamicActivity> mActivity; 
		public EventHandler(MainDynamicActivity activity){
			mActivity = new WeakReference<MainDynamicActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainDynamicActivity activity = mActivity.get();
			if(activity != null){
				switch(msg.what){
				// A JSON reply's arg1 names its business type. An unlisted arg1
				// is parsed by nothing but still refreshes the list.
				case Macro.HTTP_JSON_SUCCESS:
					JSONObject root = (JSONObject) msg.obj;
					if(msg.arg1 == 3){
						BusinessParseResponseData.getInstance().parseNoticeJsonObject(root, true);
					}else if(msg.arg1 == 5){
						BusinessParseResponseData.getInstance().parseCourseJsonObject(root, true);
					}else if(msg.arg1 == 6){
						BusinessParseResponseData.getInstance().parseCookJsonObject(root, true);
					}else if(msg.arg1 == 7){
						BusinessParseResponseData.getInstance().parseSpaceJsonObject(root, true);
					}else if(msg.arg1 == 8){
						BusinessParseResponseData.getInstance().parseAlbumnJsonObject(root, true);
					}else if(msg.arg1 == 9){
						BusinessParseResponseData.getInstance().parseHomeWorkJsonObject(root, true);
					}else if(msg.arg1 == 10){
						BusinessParseResponseData.getInstance().parseAbsenceJsonObject(root, true);
					}else if(msg.arg1 == 1013){
						BusinessParseResponseData.getInstance().parsePointJsonObject(root, true);
					}else if(msg.arg1==1006){
						BusinessParseResponseData.getInstance().parseSingleStudentInout(root, true);
					}else if(msg.arg1==1017){
						BusinessParseResponseData.getInstance().parseLatestMessage(root);
					}else if(msg.arg1==1020){
						BusinessParseResponseData.getInstance().parseShareJsonObject(root, true);
					}
					break;
				case Macro.NETWORK_ERROR:
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				}
				// Runs for every msg.what, including values no case handles, so the list redraws
				// and any pull-down refresh ends even after a network error.
				activity.adapter.notifyDataSetChanged();
				activity.stopRefresh();
			}
		}
	}

}
