/*
 * Lets a parent either leave a message or write a typed comment about a chosen teacher, each on
 * its own tab of a TabActivity. initView builds the header, the two tabs, the comment-type radio
 * group and a teacher spinner backed by the cached teacher list. It fetches that list through
 * BusinessRequest when the list is empty. The tab listener records the active tab in SELECTED, and
 * the header's right button calls publish, which checks that tab's fields and posts to the
 * matching URL. EventHandler brings replies back on the main thread and routes them by msg.arg1 to
 * the publish parser or the teacher-list parser.
 */
package com.norvonix.teacher.activity;

import android.app.TabActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.School;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.model.TeacherItem;
import com.norvonix.teacher.model.User;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ActivityManagerFeed extends TabActivity  {


	private EventHandler handler = null;

	private TextView head_title = null;
	private Button head_back = null;
	private Button head_in = null;
	private ImageView mBtnBack;
	private Button mBtnPublish;
	/**
	 * Tag given to HttpRequest for both kinds of publish; replies that carry it in arg1 go to
	 * parsePublishJsonObject.
	 */
	private int PUBLISH = 1;
	RadioButton radioButton;

	private Spinner mySpinner;
	private ArrayAdapter<TeacherItem> adapter;
	private TabHost tabhost;
	public final int TEACHER_TEACHERS = 4;
	private TextView contentview;
	private List<TeacherItem> teacherlist;
	/**
	 * Id of the teacher picked in the spinner. It stays null until a selection event arrives, and
	 * publish treats null or 0 as no choice.
	 */
	private Long selectdTeacherid;
	/**
	 * 1 is the message tab and 2 the comment tab; the value starts at 1 to match the first tab
	 * shown.
	 */
	private int SELECTED = 1;//用于表示当前选中的是哪个标签页
	/**
	 * Label of the checked comment-type radio button, sent as is in the type field; null until the
	 * user checks one.
	 */
	String announcetype;

	/**
	 * The weak reference stops pending HTTP replies from holding a finished activity; replies that
	 * arrive after it is collected are ignored.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<ActivityManagerFeed> mActivity;
		public EventHandler(ActivityManagerFeed activity) {
			mActivity = new WeakReference<ActivityManagerFeed>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			ActivityManagerFeed activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				//网络异常，闪退出现异常
				case Macro.NETWORK_ERROR:
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
					//请求数据成功，转换至Json处理数据
				case Macro.HTTP_JSON_SUCCESS:
					JSONObject root = (JSONObject) msg.obj;
					if (msg.arg1 ==activity.PUBLISH) {
						activity.parsePublishJsonObject(root);
					}else if (msg.arg1==Constants.PARENTS_CONNECT_TEACHER) {
	                    activity.parseTeachersConnectTeacherJsonObject(root);
	                }
					break;

				default:
					break;
				}
			}
		}
	
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_feed);
		handler = new EventHandler(this);
		 initView();
	}

	

	/**
	 * 设置头部的标题以及左右两个按钮的显示。
	 * @param titlename 标题文字
	 * @param leftshow  是否显示左边的返回按钮
	 * @param rightshow 是否显示右边的按钮
	 * @param rightName 右边按钮的文字
	 */
	public void initLayout(String titlename, boolean leftshow, boolean rightshow, String rightName,int pressedimageid,int insteadimageid){
		// When leftshow is true, the back button keeps its layout state. The right button is
		// either labelled with rightName or hidden.
		head_title = (TextView)findViewById(R.id.public_head_title);
		head_title.setText(titlename);
		if (!leftshow) {
			head_back = (Button)findViewById(R.id.public_head_back);
			head_back.setVisibility(View.GONE);
		}

		if (rightshow) {
			head_in = (Button)findViewById(R.id.public_head_in);
			head_in.setText(rightName);
		}else {
			head_in = (Button)findViewById(R.id.public_head_in);
			head_in.setVisibility(View.GONE);
		}


	}

	public void initView()
	{
		String firstTabName="园长留言";
		String secondTabName="老师点评";

		// The right header button, labelled 确认, becomes the publish trigger below, and the back
		// button stays visible.
		initLayout("园长信箱", true, true, "确认", R.id.img_class,
		        R.drawable.tab_class_pressed);

		mBtnBack = (ImageView)findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});	
		mBtnPublish = (Button)findViewById(R.id.public_head_in);
		mBtnPublish.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				publish();
			}

		});	
		//RadioButton的监听事件
		RadioGroup group =(RadioGroup)this.findViewById(R.id.radioTeacherPointGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// The checked button's own label becomes announcetype, so the type sent to the
				// server is whatever text the layout shows.
				int radioButtonId = arg0.getCheckedRadioButtonId();
	             //根据ID获取RadioButton的实例
	            RadioButton rb = (RadioButton)ActivityManagerFeed.this.findViewById(radioButtonId);
	            announcetype=rb.getText().toString();
			}
		}); 



		tabhost = getTabHost();

		// onTabChanged compares against the tags first and second, so renaming a tag means
		// changing the listener too.
		tabhost.addTab(tabhost.newTabSpec("first").setIndicator(firstTabName).setContent(R.id.nine_grid_in_layout));
		tabhost.addTab(tabhost.newTabSpec("second").setIndicator(secondTabName).setContent(R.id.nine_grid_out_layout));

		tabhost.setBackgroundColor(android.R.color.holo_blue_light);

		
		// The tab views are captured as finals so the listener can swap their backgrounds: the
		// active tab is white and the other light grey, rgb(224, 224, 224).
		final View tab1 = tabhost.getTabWidget().getChildAt(0);
		final View tab2 = tabhost.getTabWidget().getChildAt(1);

		tab1.setBackgroundColor(Color.WHITE);
		tab2.setBackgroundColor(Color.rgb(224, 224, 224));

		// Both tab titles get the same styling: size 18, centered, black, with 30 pixels of bottom
		// padding.
		TextView tv = (TextView) tab1.findViewById(android.R.id.title);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 0, 0, 30);
		tv.setTextColor(this.getResources().getColorStateList(
		        android.R.color.black));


		TextView tv2 = (TextView) tab2.findViewById(android.R.id.title);
		tv2.setTextSize(18);
		tv2.setGravity(Gravity.CENTER);
		tv2.setPadding(0, 0, 0, 30);
		tv2.setTextColor(this.getResources().getColorStateList(
		        android.R.color.black));


		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

			@Override
			public void onTabChanged(String tabId) {

				// Any tab id other than second, including first, selects tab 1.
				if (tabId.equals("second"))
				{
					tab1.setBackgroundColor(Color.rgb(224, 224, 224));
					tab2.setBackgroundColor(Color.WHITE);
				    SELECTED=2;
				}
				else	
				{
					tab1.setBackgroundColor(Color.WHITE);
					tab2.setBackgroundColor(Color.rgb(224, 224, 224));
					SELECTED=1;
				}
			}

		});
		// The spinner adapter wraps this list object directly, so later changes to it appear after
		// notifyDataSetChanged.
		teacherlist= UserDataManager.getInstance().getTeacherListData();
        // An empty cache starts a fetch that uses this activity's handler, so the spinner can
        // begin with no teachers.
        if (teacherlist.isEmpty()) {
            BusinessRequest.getInstance().getTeachersInfoByStudent(handler);
        }

        mySpinner=(Spinner)findViewById(R.id.Spinner_teacher);
		adapter = new ArrayAdapter<TeacherItem>(this, android.R.layout.simple_spinner_item, teacherlist);
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		//设置下拉列表的风格
		mySpinner.setAdapter(adapter);
	
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				arg0.setVisibility(View.VISIBLE);
				// Position arg2 indexes the adapter's list; that item's teacher_id is kept for
				// publish.
				TeacherItem teacherItem=adapter.getItem(arg2);
				selectdTeacherid=teacherItem.teacher_id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
			}

		});

		//下拉框弹起操作
		mySpinner.setOnTouchListener(new View.OnTouchListener(){   
			// Returning false lets the spinner handle the touch as usual, so its dropdown still
			// opens.
			public boolean onTouch(View v, MotionEvent event) {   
				return false;   
			}   					
		});



		mySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {


			}
		});
	}


	/**
	 * Tab 1 checks only for an empty message. Tab 2 checks, in order, for an empty comment, a
	 * missing type and a missing teacher. Only the first failing check shows its toast, and
	 * nothing is sent.
	 */
	private void publish() {
		if (SELECTED == 1) {
			TextView leave_message_value=(TextView)findViewById(R.id.leave_message_value);
			final String content = leave_message_value.getText().toString();
			if(content.equals("")){
				Toast.makeText(ActivityManagerFeed.this, "请填写留言内容", Toast.LENGTH_SHORT).show();
			}else {
				// User, school and selected student come from the shared UserDataManager and are
				// each dereferenced, so all must be loaded before publishing.
				final User user = UserDataManager.getInstance().getUser();
				final School school = UserDataManager.getInstance().getSchool();
				StudentItem student = UserDataManager.getInstance().getStudentiterm();
				String[] key = new String[]{"parent_id", "school_id", "student_id", "content"};
				Object [] value = new Object[]{user.account_id, school.school_id, 
						student.student_id, content};
				// The 4 here and the 5 below match the number of key/value pairs in each request.
				String params = Util.buildPostParams(4, key, value);		
				new HttpRequest(handler, Macro.feedLeaveMessage, PUBLISH).postRequest(params);
			}
		} else if (SELECTED==2) {
			RadioGroup radioGroup=(RadioGroup)findViewById(R.id.radioTeacherPointGroup);
			radioButton = (RadioButton)findViewById(radioGroup.getCheckedRadioButtonId());
			final Long userid = UserDataManager.getInstance().getUser().account_id;
			contentview=(TextView)findViewById(R.id.pointteacher_content_value);
			final String content = contentview.getText().toString();
			if(content.equals("")){
				Toast.makeText(ActivityManagerFeed.this, "请填写点评内容",Toast.LENGTH_SHORT).show();
			} else if (announcetype==null||announcetype.equals("")) {
				Toast.makeText(ActivityManagerFeed.this, "请选择点评类别",Toast.LENGTH_SHORT).show();
			}
			else {
				// Example: an untouched spinner over an empty list leaves selectdTeacherid null,
				// which gives the choose-teacher toast.
				if(selectdTeacherid==null||selectdTeacherid==0){
					Toast.makeText(this, "请选择点评的老师", Toast.LENGTH_SHORT).show();
				}else {
					StudentItem student = UserDataManager.getInstance().getStudentiterm();	
					String[] key = new String[]{"teacher_id","type", "content", "parent_id", "student_id"};
					Object[] value = new Object[]{selectdTeacherid, announcetype, content, userid, student.student_id};
					String params = Util.buildPostParams(5, key, value);
					new HttpRequest(handler, Macro.commentTeacher, PUBLISH).postRequest(params);
				}	
			}
		}
	}
	
	public void parsePublishJsonObject(JSONObject json) {
		if (null != json)
		{
			// A missing code defaults to 1, so only code 0 counts as success. Success closes the
			// screen, any other code shows the network-error toast, and a null reply does nothing.
			int code = json.optInt("code", 1);
			if (code == 0) {
				Toast.makeText(this, R.string.submit_success, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Parses the returned teachers into the list held by UserDataManager and redraws the spinner.
	 * The adapter shows them only if this is the same list object it was created with.
	 */
	private void parseTeachersConnectTeacherJsonObject(JSONObject json) {
        teacherlist = UserDataManager.getInstance().getTeacherListData();
        BusinessParseResponseData.getInstance().parseTeacherlistJsonObject(json, teacherlist);
        adapter.notifyDataSetChanged();
	}
}
