/*
 * Shows one class's students in two tabs, not yet arrived and arrived, and lets the teacher tick
 * students in the first tab and confirm their arrival. onCreate requests the class list over HTTP,
 * and EventHandler receives replies through the activity's handler, routing them by request code
 * in arg1. The student-list reply goes to initALLTabData, which splits students by state into
 * minImages and moutImages and binds both grids. Confirming moves the ticked entries of minImages,
 * indexed by minSelects, into moutImages and posts them to the server, whose reply only produces a
 * toast.
 */
package com.norvonix.teacher.activity;

import android.app.TabActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.teacher.AppConfig;
import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.ImageAdapter;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.T;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.ImageItem;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.model.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ListInActivity
 * @Description: 入园列表
 */
public class ListInActivity extends TabActivity {
    
    private TextView head_title = null;
    private Button head_back = null;
    private Button head_in = null;
    
	private TabHost tabhost;

	private ArrayList<ImageItem> minImages;
	private ArrayList<ImageItem> moutImages;

	private ImageAdapter minAdapter;
	private ImageAdapter moutAdapter;

	private GridView minGridView;
	private GridView moutGridView;
	int type;

	/**
	 * Positions in minImages of the ticked students, in the order they were ticked; null until the
	 * student list has been parsed.
	 */
	private ArrayList<Integer> minSelects;
	private ArrayList<Integer> moutSelects;

	private ImageView mBtnBack;
	private Button mBtnPublish;

	/**
	 * Cap on how many students can be ticked at once, set to 200 in initALLTabData.
	 */
	private int max;
	
	/**
	 * Request code that the handler compares with msg.arg1 to pick out the class-list reply.
	 */
	public final int CLASS_STUDENTS = 4;

	private EventHandler handler = null;
	private RelativeLayout layoutProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_class_student_inout);
		
		// The handler and the views must exist before the request starts, because the reply uses
		// tabhost and layoutProgress.
		handler = new EventHandler(this);
		initView();
		
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();
		
		getStudentInfoByClass();
	}

	/**
	 * Holds the activity weakly so a pending request does not keep a finished activity alive;
	 * replies arriving after it is gone are dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<ListInActivity> mActivity;

		public EventHandler(ListInActivity activity) {
			mActivity = new WeakReference<ListInActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final ListInActivity activity = mActivity.get();
			if (activity != null) {
				final int what = msg.what;
				// The overlay is hidden for every message, including failures and unknown codes,
				// before the reply is routed.
				activity.dismissObtaining();
				switch (what) {
				// 请求成功
				case Macro.HTTP_JSON_SUCCESS: {
					JSONObject root = ((JSONObject) msg.obj);
					if (msg.arg1 == activity.CLASS_STUDENTS) {
						activity.parseStudentsJsonObject(root);
					} else if (msg.arg1 == 1012) {
						activity.submitSignObject(root);
					}
				}
					break;
				// 请求失败
				case Macro.NETWORK_ERROR:
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}
	/**
	 * 初始化页面
	 */
	public void initView() {
		// Passing true for leftshow leaves the back control visible; the right button gets the
		// confirm label.
		initLayout("入园", true, true, "确认", R.id.img_class,
                R.drawable.tab_class_pressed);
		String firstTabName = "未入园";// 设置tab1的标签内容
		String secondTabName = "已入园";// 设置tab2的标签内容
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnPublish = (Button) findViewById(R.id.public_head_in);
		mBtnPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publishInlist();

			}
		});
		tabhost = getTabHost();
		tabhost.addTab(tabhost.newTabSpec("first")
				.setIndicator(firstTabName)
				.setContent(R.id.nine_grid_in_layout));
		tabhost.addTab(tabhost.newTabSpec("second")
				.setIndicator(secondTabName)
				.setContent(R.id.nine_grid_out_layout));
		tabhost.setBackgroundColor(android.R.color.holo_blue_light);
		final View tab1 = tabhost.getTabWidget().getChildAt(0);
		final View tab2 = tabhost.getTabWidget().getChildAt(1);
		tab1.setBackgroundColor(Color.WHITE);
		tab2.setBackgroundColor(Color.rgb(224, 224, 224));
		TextView tv1 = (TextView) tab1.findViewById(android.R.id.title);
		tv1.setTextSize(18);
		tv1.setGravity(Gravity.CENTER);
		tv1.setPadding(0, 0, 0, 30);
		tv1.setTextColor(this.getResources().getColorStateList(
				android.R.color.black));
		TextView tv2 = (TextView) tab2.findViewById(android.R.id.title);
		tv2.setTextSize(18);
		tv2.setGravity(Gravity.CENTER);
		tv2.setPadding(0, 0, 0, 30);
		tv2.setTextColor(this.getResources().getColorStateList(
				android.R.color.black));

		// The confirm button only makes sense on the first tab, so it is hidden on the arrived
		// tab, and the two tab backgrounds swap so the active tab is white.
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("second")) {
					mBtnPublish.setVisibility(View.GONE);

					tab1.setBackgroundColor(Color.rgb(224, 224, 224));
					tab2.setBackgroundColor(Color.WHITE);
				} else {
					mBtnPublish.setVisibility(View.VISIBLE);
					tab1.setBackgroundColor(Color.WHITE);
					tab2.setBackgroundColor(Color.rgb(224, 224, 224));
				}
			}
		});
		

	}
	
	//获取班级学生列表
	private void getStudentInfoByClass() {
		// Uses request code CLASS_STUDENTS (4), which the handler reads back from arg1 to route
		// the response to parseStudentsJsonObject.
		HttpRequest httpreq = new HttpRequest(this.handler,
				Macro.classStudentsUrl + "?class_id="
						+ UserDataManager.getInstance().getClassiterm().class_id,
				CLASS_STUDENTS);
		// The reply arrives on the handler, which also hides the overlay shown in onCreate.
		httpreq.getRequest();
	}
	
	/**
	 * 功能：设置页面布局显示
	 */
    public void initLayout(String title, boolean leftshow,
            boolean rightshow, String name_right, int id_head_right,
            int id_head_right_img) {
        head_title = (TextView) findViewById(R.id.public_head_title);
        head_title.setText(title);

        if (!leftshow) {
            head_back = (Button) findViewById(R.id.public_head_back);
            head_back.setVisibility(View.GONE);
        }
        if (rightshow) {
            head_in = (Button) findViewById(R.id.public_head_in);
            head_in.setText(name_right);
        } else {
            head_in = (Button) findViewById(R.id.public_head_in);
            head_in.setVisibility(View.GONE);
        }
    }

	/**
	 * 功能：点击确认按钮事件
	 */
	private void publishInlist() {
		// Also guards against a click before the list has loaded, when minSelects and the adapters
		// are still null.
		if (minSelects == null || minSelects.size() == 0) {
			Toast.makeText(this, "请选择需要入园的学生", Toast.LENGTH_SHORT).show();
			return;
		}
		
		ArrayList<ImageItem> students = new ArrayList<ImageItem>();
		
		// Runs before minSelects is cleared. Example: minImages [A,B,C,D] with minSelects [2,0]
		// appends C then A to moutImages.
		for (Integer i : minSelects) {
			moutImages.add(minImages.get(i));
			students.add(minImages.get(i));
		}
		// The remaining list is rebuilt from an index map with the selected positions removed; in
		// the example keys 1 and 3 remain, leaving B and D. Because minImages is replaced,
		// positions held by minSelects are stale, so it is cleared next.
		Map<Integer, ImageItem> imMap = new HashMap<Integer, ImageItem>();
		for (int j = 0; j < minImages.size(); j++) {
			imMap.put(j, minImages.get(j));
		}
		for (Integer j : minSelects) {

			imMap.remove(j);

		}
		minImages.clear();
		Iterator<Map.Entry<Integer, ImageItem>> imageIter = imMap.entrySet()
				.iterator();
		while (imageIter.hasNext()) {
			Map.Entry<Integer, ImageItem> image = imageIter
					.next();
			ImageItem entry = image.getValue();
			minImages.add(entry);
		}
		minSelects.clear();
		minAdapter.notifyDataSetChanged();
		moutAdapter.notifyDataSetChanged();
		// 更新tab标签内容
		TextView tabtext1 = (TextView) tabhost.getTabWidget().getChildAt(0)
				.findViewById(android.R.id.title);
		TextView tabtext2 = (TextView) tabhost.getTabWidget().getChildAt(1)
				.findViewById(android.R.id.title);
		tabtext1.setText("未入园" + "(" + minImages.size() + ")");
		tabtext2.setText("已入园" + "(" + moutImages.size() + ")");
		
		// The lists above are changed locally before the server answers; submitSignObject shows
		// only a toast and does not restore them.
		JSONArray jsonArray = new JSONArray();
		
		for (int i = 0; i < students.size(); i++) {
			buildStudent(students.get(i), jsonArray);
		}
		
		// The students array is sent as a JSON string inside one form field, not as a separate
		// body.
		String studentresult = "{\"students\":" + jsonArray.toString() + "}";
		User user = UserDataManager.getInstance().getUser();
		String key[] = { "class_id", "teacher_id", "students", "type" };
		// class_id comes from the user's default_target_id, not from the class used to load the
		// list; type is sent as 1.
		Object values[] = { user.default_target_id, user.account_id,
				studentresult, 1 };

		String params = Util.buildPostParams(4, key, values);
		HttpRequest httpRequest = new HttpRequest(handler,
				Macro.uploadInoutUrl, 1012);
		httpRequest.postRequest(params);
		
		// This toast appears as soon as the request is sent, before any reply.
		Toast.makeText(this, "宝宝入园已通知家长。", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Adds one entry to jsonArray; a null image adds nothing, and a JSONException leaves that
	 * student out silently. The cast relies on initALLTabData having stored a StudentItem in each
	 * image.
	 */
	private void buildStudent(ImageItem image, JSONArray jsonArray) {
		if (image == null) {
			return;
		}
		JSONObject object = new JSONObject();
		try {
			StudentItem student = (StudentItem) image.getObject();
			object.put("student_id", student.student_id);
			object.put("parent_id", student.first_parent_id);
			object.put("parent_name", student.first_parent_name);
			jsonArray.put(object);
		} catch (JSONException e) {
		}
	}
	
	/**
	 * 功能：解析学生数据
	 */
	private void parseStudentsJsonObject(JSONObject json) {
		List<StudentItem> students = BusinessParseResponseData.getInstance()
				.parseInoutStudentJsonObject(json);

		initALLTabData(students);

	}

	/**
	 * 加载未入园与已入园列表数据
	 */
	private void initALLTabData(List<StudentItem> allStudent) {
		// Each load replaces both lists, both selection lists and both adapters, so a later reply
		// starts from a fresh state.
		minSelects = new ArrayList<Integer>();
		moutSelects = new ArrayList<Integer>();
		max = 200;
		
		minImages = new ArrayList<ImageItem>();
		moutImages = new ArrayList<ImageItem>();

		for (StudentItem item : allStudent) {
			// Only state 2 counts as not yet arrived; every other state value puts the student in
			// the arrived list.
			if (item.state == 2) {
				ImageItem image = new ImageItem(
						item.student_id.intValue(), item.picture_url,
						item.student_name, 50L, 0L);
				image.setObject(item);
				minImages.add(image);
			} else {
				ImageItem image = new ImageItem(
						item.student_id.intValue(), item.picture_url,
						item.student_name, 50L, 0L);
				image.setObject(item);
				moutImages.add(image);
			}
		}

		minAdapter = new ImageAdapter(this, minImages, minOnCheckedChangeListener);
		// The arrived grid gets no click listener, so only the first tab's entries are wired to
		// the selection handler below.
		moutAdapter = new ImageAdapter(this, moutImages, null);

		// 更新tab标签内容
		TextView tabtext1 = (TextView) tabhost.getTabWidget().getChildAt(0)
				.findViewById(android.R.id.title);
		TextView tabtext2 = (TextView) tabhost.getTabWidget().getChildAt(1)
				.findViewById(android.R.id.title);

		// Tab titles carry the counts, for example "未入园(3)" for three students not yet arrived.
		tabtext1.setText("未入园" + "(" + minImages.size() + ")");
		tabtext2.setText("已入园" + "(" + moutImages.size() + ")");

//		获取缩略图的gridview
		minGridView = (GridView) findViewById(R.id.grid_view_in);
		minGridView.setAdapter(minAdapter);
        
		moutGridView = (GridView) findViewById(R.id.grid_view_out);
		moutGridView.setAdapter(moutAdapter);

		minAdapter.notifyDataSetChanged();
		moutAdapter.notifyDataSetChanged();
	}

	/**
	 * 功能：点击选择头像功能
	 */
	private View.OnClickListener minOnCheckedChangeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag holds the item's position in minImages, which must stay in step with the
			// list the adapter shows.
			int m = (Integer) v.getTag();
			boolean isSelect = minImages.get(m).isSelect();

			if (isSelect) {
				isSelect = false;
			} else {
				isSelect = true;
			}
			// Only a new tick is refused at the cap; unticking is always allowed, so minSelects
			// never grows past max.
			if (isSelect && minSelects.size() == max) {
				T.showShort(
						getBaseContext(),
						getResources().getString(R.string.max_pic_pre)
								+ max
								+ getResources().getString(
										R.string.max_pic_next));

				return;
			}
			minImages.get(m).setSelect(isSelect);
			if (isSelect) {
				minSelects.add(m);
				((ImageView) v).setImageResource(R.drawable.icon_checked);
			} else {
				if (minSelects.contains(m)) {
					// Integer.valueOf makes this remove the value m; remove(int) would instead
					// remove whatever sits at position m.
					minSelects.remove(Integer.valueOf(m));
				}

				((ImageView) v).setImageResource(R.drawable.icon_unchecked);

			}

		}
	};
    
	/**
	 * 功能：解析提交到服务器数据
	 */
	public void submitSignObject(JSONObject json) {
		// A null reply shows nothing. A reply without "code" defaults to 1 and is treated as a
		// failure; only code 0 counts as success.
		if (json != null) {
			int code = json.optInt("code", 1);
			if (code == 0) {
				Toast.makeText(this, R.string.submit_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
