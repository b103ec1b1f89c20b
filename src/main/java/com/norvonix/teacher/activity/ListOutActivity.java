/*
 * Shows the current class's students in two tabbed grids, with state 1 in the first and every
 * other state in the second, and lets the teacher tick students in the first grid and report them
 * to the server as leaving. onCreate builds the tabs, shows the progress layer and requests the
 * class list. EventHandler routes the reply by arg1 to parseStudentsJsonObject, which fills the
 * lists and adapters through initALLTabData. The click listener and publishOutlist share minImages
 * and minSelects, so publishing needs that load to have finished. The publish reply comes back
 * with arg1 1012 and is reported by submitSignObject.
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

public class ListOutActivity extends TabActivity {

	/**
	 * Students of the first tab. Both this list and minSelects stay null until the student list
	 * arrives.
	 */
	private ArrayList<ImageItem> minImages;
	/**
	 * Each entry is an index into minImages as it stands now, so any reordering of minImages must
	 * clear this list.
	 */
	private ArrayList<Integer> minSelects;

	/**
	 * Students of the second tab; publishOutlist appends moved students here so its count and grid
	 * update without a new request.
	 */
	private ArrayList<ImageItem> moutImages;
	private ArrayList<Integer> moutSelects;

	int type;

	private TabHost tabhost;

	private ImageView mBtnBack;
	private Button mBtnPublish;
	private GridView minGridView;
	private GridView moutGridView;

	private ImageAdapter minAdapter;
	private ImageAdapter moutAdapter;
	private TextView head_title = null;
	private Button head_back = null;
	private Button head_in = null;

	/**
	 * Cap on ticked students, set to 200 in initALLTabData; the click listener refuses a new tick
	 * once minSelects holds that many.
	 */
	private int max;

	/**
	 * Request code passed to HttpRequest and echoed back in arg1, which lets EventHandler tell the
	 * student list reply apart from the publish reply (1012).
	 */
	public final int CLASS_STUDENTS = 4;

	private EventHandler handler = null;
	private RelativeLayout layoutProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_class_student_inout);
		handler = new EventHandler(this);
		initView();

		// layoutProgress is looked up before showObtaining, which would otherwise dereference
		// null; the handler already exists so the request's reply has a target.
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();
		getStudentInfoByClass();

	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	public void initView() {
		initLayout("出园", true, true, "确认", R.id.img_class,
				R.drawable.tab_class_pressed);

		String firstTabName = "未出园";
		String secondTabName = "已出园";

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListOutActivity.this.finish();
			}
		});
		mBtnPublish = (Button) findViewById(R.id.public_head_in);

		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishOutlist();
			}
		});

		tabhost = getTabHost();
		tabhost.addTab(tabhost.newTabSpec("first").setIndicator(firstTabName)
				.setContent(R.id.nine_grid_in_layout));
		tabhost.addTab(tabhost.newTabSpec("second").setIndicator(secondTabName)
				.setContent(R.id.nine_grid_out_layout));

		tabhost.setBackgroundColor(android.R.color.holo_blue_light);

		final View tab1 = tabhost.getTabWidget().getChildAt(0);
		final View tab2 = tabhost.getTabWidget().getChildAt(1);

		tab1.setBackgroundColor(Color.WHITE);
		tab2.setBackgroundColor(Color.rgb(224, 224, 224));

		TextView tv1 = (TextView) tab1.findViewById(android.R.id.title);
		tv1.setTextSize(18);
		tv1.setGravity(Gravity.TOP);
		tv1.setPadding(0, 0, 0, 25);
		tv1.setTextColor(getResources().getColorStateList(android.R.color.black));

		TextView tv2 = (TextView) tab2.findViewById(android.R.id.title);
		tv2.setTextSize(18);
		tv2.setGravity(Gravity.TOP);
		tv2.setPadding(0, 0, 0, 25);
		tv2.setTextColor(getResources().getColorStateList(android.R.color.black));

		// Only the first tab holds tickable students, so the confirm button is hidden on the
		// second tab and shown again on the first, while the two tab backgrounds swap to mark the
		// active one.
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

	/**
	 * Loads the students of the current class. The response comes back with arg1 equal to
	 * CLASS_STUDENTS.
	 */
	private void getStudentInfoByClass() {
		HttpRequest http = new HttpRequest(handler, Macro.classStudentsUrl
				+ "?class_id="
				+ UserDataManager.getInstance().getClassiterm().class_id,
				CLASS_STUDENTS);
		http.getRequest();
	}

	/**
	 * Sets the header title and shows or hides the back and right buttons; rightName labels the
	 * right button only when rightshow is true.
	 */
	public void initLayout(String title, boolean leftshow, boolean rightshow,
			String rightName, int pressedimageid, int insteadimageid) {
		head_title = (TextView) findViewById(R.id.public_head_title);
		head_title.setText(title);
		if (!leftshow) {
			head_back = (Button) findViewById(R.id.public_head_back);
			head_back.setVisibility(View.GONE);
		}
		if (rightshow) {
			head_in = (Button) findViewById(R.id.public_head_in);
			head_in.setText(rightName);
		} else {
			head_in = (Button) findViewById(R.id.public_head_in);
			head_in.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the tick on a student in the first grid; the clicked view's tag must be an Integer
	 * index into minImages. Ticking is refused with a toast when minSelects already holds max
	 * entries, so with max at 200 the 201st tick leaves the state unchanged.
	 */
	private View.OnClickListener minOnCheckedChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = (Integer) v.getTag();
			boolean s = minImages.get(i).isSelect();
			boolean newState = !s;

			if ((newState) && (minSelects.size() == max)) {
				T.showShort(getBaseContext(),
						getResources().getString(R.string.max_pic_pre) + max
								+ getResources().getString(R.string.max_pic_next));
			} else {
				minImages.get(i).setSelect(newState);
				if (newState) {
					minSelects.add(Integer.valueOf(i));
					((ImageView) v).setImageResource(R.drawable.icon_checked);
				} else {
					// Integer.valueOf makes remove pick the remove(Object) overload, so index i is
					// removed as a value; passing a plain int would remove the element at position
					// i instead.
					if (minSelects.contains(Integer.valueOf(i)))
						minSelects.remove(Integer.valueOf(i));
					((ImageView) v).setImageResource(R.drawable.icon_unchecked);
				}
			}
		}
	};

	/**
	 * Moves every ticked student from the first tab to the second, refreshes both grids and tab
	 * counts, then posts the moved students with request code 1012. It returns with a toast when
	 * nothing is ticked or the list has not loaded yet.
	 */
	private void publishOutlist() {

		if (minSelects == null || minSelects.size() == 0) {
			Toast.makeText(this, "请选择需要出园的学生", Toast.LENGTH_SHORT).show();
			return;
		}

		// images keeps only the moved students, in tick order, for the request body.
		ArrayList<ImageItem> images = new ArrayList<ImageItem>();
		for (Integer i : minSelects) {
			moutImages.add(minImages.get(i.intValue()));
			images.add(minImages.get(i.intValue()));
		}

		// Keying the students by their old index lets every ticked index be dropped without
		// shifting positions; for five students with ticks 1 and 3, entries 0, 2 and 4 are what
		// gets copied back into minImages.
		Map<Integer, ImageItem> imMap = new HashMap<Integer, ImageItem>();

		for (int i = 0; i < minImages.size(); i++) {
			imMap.put(i, minImages.get(i));
		}

		for (Integer ii : minSelects) {
			imMap.remove(ii);
		}

		minImages.clear();
		Iterator<Map.Entry<Integer, ImageItem>> iter = imMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, ImageItem> entry = iter.next();
			ImageItem im = entry.getValue();
			minImages.add(im);
		}
		// The ticks are cleared because the indexes they held no longer match the shrunk
		// minImages.
		minSelects.clear();
		minAdapter.notifyDataSetChanged();
		moutAdapter.notifyDataSetChanged();

		final View tab1 = tabhost.getTabWidget().getChildAt(0);
		final View tab2 = tabhost.getTabWidget().getChildAt(1);

		TextView tabtext1 = (TextView) tab1.findViewById(android.R.id.title);
		TextView tabtext2 = (TextView) tab2.findViewById(android.R.id.title);
		tabtext1.setText("未出园(" + minImages.size() + ")");
		tabtext2.setText("已出园(" + moutImages.size() + ")");

		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < images.size(); i++) {
			buildStudent(images.get(i), jsonArray);
		}

		// The students array is wrapped in an object and sent as one string parameter, next to the
		// class id, the teacher id and type 2.
		String studentresult = "{\"students\":" + jsonArray.toString() + "}";

		User user = UserDataManager.getInstance().getUser();

		String[] key = { "class_id", "teacher_id", "students", "type" };

		Object[] value = new Object[4];

		value[0] = user.default_target_id;
		value[1] = user.account_id;
		value[2] = studentresult;
		value[3] = 2;

		String params = Util.buildPostParams(4, key, value);
		HttpRequest request = new HttpRequest(handler, Macro.uploadInoutUrl,
				1012);
		request.postRequest(params);
		// This toast appears as soon as the request is queued; the server's answer arrives later
		// in submitSignObject.
		Toast.makeText(this, "宝宝出园已通知家长。", Toast.LENGTH_SHORT).show();

	}

	/**
	 * Appends one student's id and first parent's id and name to jsonArray. The item's attached
	 * object must be a StudentItem, as initALLTabData sets it; a null item is skipped and a
	 * JSONException drops that student silently.
	 */
	private void buildStudent(ImageItem image, JSONArray jsonArray) {
		if (image != null) {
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

	}

	private void parseStudentsJsonObject(JSONObject json) {
		List<StudentItem> students = BusinessParseResponseData.getInstance()
				.parseInoutStudentJsonObject(json);
		initALLTabData(students);
	}

	/**
	 * Each call replaces both lists, both selection lists and both adapters, so ticks from an
	 * earlier load are discarded. The second adapter is given no click listener.
	 */
	private void initALLTabData(List<StudentItem> allStudent) {

		minSelects = new ArrayList<Integer>();
		moutSelects = new ArrayList<Integer>();
		max = 200;

		minImages = new ArrayList<ImageItem>();
		moutImages = new ArrayList<ImageItem>();

		for (StudentItem student : allStudent) {
			if (student.state == 1) {
				ImageItem image = new ImageItem(student.student_id.intValue(),
						student.picture_url, student.student_name, 50, 0l);
				image.setObject(student);
				minImages.add(image);
			} else {
				ImageItem image = new ImageItem(student.student_id.intValue(),
						student.picture_url, student.student_name, 50, 0l);
				image.setObject(student);
				moutImages.add(image);
			}
		}

		minAdapter = new ImageAdapter(this,
				minImages,
				minOnCheckedChangeListener);

		moutAdapter = new ImageAdapter(this,
				moutImages, null);

		final View tab1 = tabhost.getTabWidget().getChildAt(0);
		final View tab2 = tabhost.getTabWidget().getChildAt(1);
		TextView tabtext1 = (TextView) tab1.findViewById(android.R.id.title);
		TextView tabtext2 = (TextView) tab2.findViewById(android.R.id.title);
		// Tab titles get the count appended; three students left in the first tab gives 未出园(3).
		tabtext1.setText("未出园(" + minImages.size() + ")");
		tabtext2.setText("已出园(" + moutImages.size() + ")");

		minGridView = ((GridView) findViewById(R.id.grid_view_in));
		minGridView.setAdapter(minAdapter);

		moutGridView = ((GridView) findViewById(R.id.grid_view_out));
		moutGridView.setAdapter(moutAdapter);

		minAdapter.notifyDataSetChanged();
		moutAdapter.notifyDataSetChanged();
	}

	public void submitSignObject(JSONObject json) {
		if (json != null) {
			// A reply without a code counts as failure because the default is 1; a null reply
			// shows no toast at all.
			int code = json.optInt("code", 1);
			if (code == 0)
				Toast.makeText(this, R.string.submit_success, Toast.LENGTH_SHORT)
						.show();
			else
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
		}
	}

	/**
	 * Holds the activity weakly so a pending reply does not keep a finished activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<ListOutActivity> mActivity;

		public EventHandler(ListOutActivity activity) {
			mActivity = new WeakReference<ListOutActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListOutActivity activity = mActivity.get();
			if (activity == null)
				return;
			int n = msg.what;
			// The progress layer is hidden on every message, errors included.
			activity.dismissObtaining();
			switch (n) {
			// A JSON reply carries a JSONObject routed by arg1; other arg1 values are ignored.
			case Macro.HTTP_JSON_SUCCESS:
				JSONObject json = (JSONObject) msg.obj;
				if (msg.arg1 == activity.CLASS_STUDENTS) {
					activity.parseStudentsJsonObject(json);
				} else if (msg.arg1 == 1012) {
					activity.submitSignObject(json);
				}
				break;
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
