/*
 * Lets a teacher pick a pupil of the current class, either for the baby album (type 8) or for baby
 * comments (type 11). The type and role come from the intent. onCreate sets the header, attaches
 * StudentAdapter to the list and then always requests the class's pupils. EventHandler takes any
 * reply to that request, tagged CLASS_STUDENTS, and refills the shared StudentListData in
 * UserDataManager before redrawing. Tapping a pupil opens the single-student comment list or the
 * album screen for that pupil, depending on the type.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.StudentAdapter;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.model.StudentListData;
import com.norvonix.teacher.view.LoadingPopup;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ListAlbumnsOrPointsActivity extends BasicActivity {

	private StudentAdapter studentAdapter;
	private StudentListData studentlist;

	private int type;

	// ListView
	private ListView listView = null;
	/**
	 * Tag for the class-pupils request; EventHandler parses only success replies carrying this
	 * value in arg1.
	 */
	public final int CLASS_STUDENTS = 4;// 获取班级学生信息的请求标识
	private ImageView mBtnBack;
	private EventHandler handler = null;

	private RelativeLayout layoutProgress = null;

	private LoadingPopup loadingWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_albumn);
		type = getIntent().getIntExtra("type", 0);

		int role = getIntent().getIntExtra("role", 0);

		// initView creates the handler, so it must run before getStudentInfoByClass, which passes
		// the handler to the request.
		initView(type, role);
		initDynamicData();
		// Progress is shown only when the shared student list is empty. The list is requested
		// every time, so a class switch or new pupils show.
		if (UserDataManager.getInstance().getStudentListData().getCount() == 0) {
			layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
			showObtaining();
		} else {
			layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
			dismissObtaining();
		}
		getStudentInfoByClass();
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	/*
	 * 功能：由Class得到这个班级的所有的学生。 参数：无 返回：无
	 */
	private void getStudentInfoByClass() {

		String url = null;
		// The URL is classStudentsUrl followed by "?class_id=" and the current class id; with
		// class id 42 it ends in "?class_id=42".
		url = Macro.classStudentsUrl + "?" + "class_id="
				+ BusinessRequest.getInstance().getCurrentClassid();
		HttpRequest request = new HttpRequest(handler, url, CLASS_STUDENTS);
		request.getRequest();
	}

	public void initView(int type, int role) {
		handler = new EventHandler(this);
		// Only types 8 and 11 set up the header; any other type leaves initLayout uncalled.
		if (type == 8) {// 宝宝相册
			// App role 2 highlights the class tab in the header; any other role highlights the
			// student tab.
			if (Macro.getCurrentAppRole() == 2) {
				super.initLayout(false, "宝宝相册", true, false, "发布相册", R.id.img_class,
						R.drawable.tab_class_pressed);
			} else {
				super.initLayout(false, "宝宝相册", true, false, "发布相册", R.id.img_student,
						R.drawable.tab_student_pressed);
			}
		} else if (type == 11) {// 宝宝点评
			super.initLayout(false, "宝宝点评", true, false, "发布点评", R.id.img_class,
					R.drawable.tab_class_pressed);
		}

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
	}

	/*
	 * 功能：解析学生信息JSON数据 参数：json格式的学生信息 返回：无
	 */
	private void parseStudentsJsonObject(JSONObject json) {
		studentlist = UserDataManager.getInstance().getStudentListData();
		// The shared list is cleared before parsing, so pupils of a previously viewed class don't
		// stay mixed in with the new reply.
		studentlist.clearData();
		studentlist.parseJsonObject(json, this.type);
		studentAdapter.notifyDataSetChanged();
	}

	// 初始化学生列表
	public void initDynamicData() {
		studentAdapter = new StudentAdapter(this, type);
		studentAdapter.setTxtColor(Color.BLACK);
		listView = (ListView) findViewById(R.id.icon_phono__xlist);
		listView.setAdapter(studentAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StudentItem item = (StudentItem) studentAdapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("item", item);
				// The comment screen receives type 11, the current app role and the tapped pupil.
				if (type == 11) {
					intent.putExtra("type", 11);
					intent.putExtra("role", Macro.getCurrentAppRole());
					intent.putExtra("item", item);
					intent.setClass(ListAlbumnsOrPointsActivity.this, ListSingleStudentPointActivity.class);
				} else if (type == 8) {
					// 宝宝相册
					intent.putExtra("type", 8);
					// The album screen receives type 8 and the pupil's student_id as business_id,
					// plus the current role.
					intent.putExtra("business_id", item.student_id);
					intent.putExtra("role", Macro.getCurrentAppRole());
					intent.setClass(ListAlbumnsOrPointsActivity.this, ListClassspaceOrStudentShowActivity.class);
				}
				startActivity(intent);
			}
		});
		dismissLoading();
	}

	private void showLoading() {
		loadingWindow = new LoadingPopup(this).create();
		loadingWindow.showFromCenter();

	}

	private void dismissLoading() {
		// The loading popup only exists after showLoading, so this is a no-op until that has run.
		if (loadingWindow != null) {
			loadingWindow.dismiss();
		}
	}

	private static class EventHandler extends Handler {
		private final WeakReference<ListAlbumnsOrPointsActivity> mActivity;

		public EventHandler(ListAlbumnsOrPointsActivity activity) {
			mActivity = new WeakReference<ListAlbumnsOrPointsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListAlbumnsOrPointsActivity activity = mActivity.get();
			if (activity != null) {
				int type = msg.what;
				// Any message, including a network error, hides the progress layer; on error the
				// previously loaded list stays as it was.
				activity.dismissObtaining();
				switch (type) {
				case Macro.NETWORK_ERROR:// 网路未连接
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT)
							.show();
					break;
				case Macro.HTTP_JSON_SUCCESS:// 获取json成功
					JSONObject json = (JSONObject) msg.obj;
					// A success reply with any other tag is ignored, so only the class-pupils
					// reply can change the shared list.
					if (msg.arg1 == activity.CLASS_STUDENTS)
						activity.parseStudentsJsonObject(json);
					break;
				}
			}
		}
	}
}
