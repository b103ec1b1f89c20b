/*
 * Lists the school's courses or recipes from the dynamic container in UserDataManager, chosen by
 * the "type" extra. onCreate sets up the header, the list and the progress overlay, then asks the
 * server for the latest entries of that type. When a message arrives, EventHandler hides the
 * overlay and parses a JSON reply. Whatever the message, it then calls initData, which clears this
 * type from the container, reloads it from the local database and redraws. A network failure
 * therefore still shows what the database holds.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.CookAdapter;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.database.CookCourseBase;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.DynamicItem;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ListCookActivity extends BasicActivity {

	private CookAdapter adapter = null;
	private ListView listView = null;
	/**
	 * Declared static, so creating this screen again overwrites the handler kept here.
	 */
	private static EventHandler handler = null;
	private RelativeLayout layoutProgress = null;
	private ImageView mBtnBack;
	/**
	 * Set from the "type" extra, 0 when absent; CLASS_COURSE selects courses and any other value
	 * selects recipes.
	 */
	int type ;
	private TextView historyTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_cook);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		adapter = new CookAdapter(ListCookActivity.this,type);
		handler = new EventHandler(this);
		// initView must come first because it finds historyTitle, which the branch below writes
		// to.
		initView();
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();
		initDynamicData(type);
		 if(type==Constants.CLASS_COURSE){
			 BusinessRequest.getInstance().requestLatestCourse(handler);
			 // Overwrites the text of the header title view found in initView.
			 historyTitle.setText("历史课程");
		 }else {
			 BusinessRequest.getInstance().requestLatestCook(handler);
			 historyTitle.setText("历史食谱");
		 }

	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	public void getAllCookList(int type) {
		// Both ids come from the current school and class, and the local rows are read for that
		// pair.
		Long schoolid = UserDataManager.getInstance().getSchool().school_id;
		Long classid = UserDataManager.getInstance().getClassiterm().class_id;
		if(type==Constants.CLASS_COURSE){
			DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id","table_cook_course","type",String.valueOf(Constants.CLASS_COURSE));
			// Every local course row for this school and class is added to the shared container,
			// then the course entries are sorted before the adapter redraws.
			List<DynamicItem> cooks = new CookCourseBase().getLocalData(schoolid, classid,Constants.CLASS_COURSE);
			for (DynamicItem item : cooks) {
				UserDataManager.getInstance().getDynamicContainer().addDynamicItem(item,Constants.CLASS_COURSE);
			}
			UserDataManager.getInstance().getDynamicContainer().sortCourseData();
		}else {
			DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id","table_cook_course","type",String.valueOf(Constants.CLASS_COOK));
			List<DynamicItem> cooks = new CookCourseBase().getLocalData(schoolid, classid,Constants.CLASS_COOK);
			for (DynamicItem item : cooks) {
				UserDataManager.getInstance().getDynamicContainer().addDynamicItem(item,Constants.CLASS_COOK);
			}
			UserDataManager.getInstance().getDynamicContainer().sortCookData();
		}

	}

	public void initDynamicData(final int type) {
		listView = (ListView) findViewById(R.id.cook_dynamic_list);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tap position indexes the adapter directly, with no header offset.
				DynamicItem item = (DynamicItem)adapter.getItem(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("item",item);
				intent.putExtras(bundle);
				intent.putExtra("islatest", false);
				intent.putExtra("type", type);
				intent.setClass(ListCookActivity.this, DetailCookActivity.class);
				intent.putExtra("role", 3);
				// FLAG_ACTIVITY_SINGLE_TOP reuses the detail screen if it is already on top
				// instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ListCookActivity.this.startActivity(intent);
			}

		});
	}

	public void initView() {
		// Role 2 highlights the teacher tab; any other role highlights the student tab, with the
		// same title and button text.
		if (Macro.getCurrentAppRole() == 2) {
			super.initLayout(false, "学校食谱", true, false, "历史食谱",R.id.img_teacher,R.drawable.tab_teacher_pressed);
		} else {
			super.initLayout(false, "学校食谱", true, false, "历史食谱",R.id.img_student,R.drawable.tab_student_pressed);
		}

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		historyTitle = (TextView) findViewById(R.id.public_head_title);
	}

	/**
	 * Clears the entries of this screen's kind from the shared container, then reloads from the
	 * local database and redraws.
	 */
	public void initData() {
		// The ternary maps every type other than CLASS_COURSE to CLASS_COOK, matching the branch
		// getAllCookList takes, so the entries cleared are the ones reloaded.
		UserDataManager.getInstance().getDynamicContainer().clearDynamicData(type == Constants.CLASS_COURSE ? Constants.CLASS_COURSE : Constants.CLASS_COOK);
		getAllCookList(type);
		adapter.notifyDataSetChanged();
	}

	private static class EventHandler extends Handler {

		private final WeakReference<ListCookActivity> mActivity;

		public EventHandler(ListCookActivity activity) {
			mActivity = new WeakReference<ListCookActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListCookActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}

			int what = msg.what;
			// The overlay hides for every message before it is examined.
			theActivity.dismissObtaining();
			switch (what) {
			case Macro.NETWORK_ERROR:
				Toast.makeText(theActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
				break;
			case Macro.HTTP_JSON_SUCCESS:
				JSONObject root = (JSONObject) msg.obj;
				if(msg.arg1 == Constants.CLASS_COURSE) {
					// A reply tagged with a type goes to that type's parser; a reply with any
					// other tag is not parsed.
					BusinessParseResponseData.getInstance().parseCourseJsonObject(root, false);
				} else if(msg.arg1 == Constants.CLASS_COOK){
					BusinessParseResponseData.getInstance().parseCookJsonObject(root, false);
				}
				break;
			}
			// Runs for every message, network errors included, so the list is rebuilt from the
			// local database even when no reply was parsed.
			theActivity.initData();
		}
	}


}
