/*
 * Form for filing an absence for the current student: a text reason, a type chosen in a
 * RadioGroup, and begin and end dates set through two date pickers. publishNotice() checks the
 * fields in a fixed order and shows a toast for the first one that fails. When all checks pass it
 * posts seven parameters to Macro.requestAbsence, tagged PUBLISH. EventHandler hands the tagged
 * reply to parsePublishJsonObject(), which on code 0 sets RESULT_OK and finishes the activity.
 */
package com.norvonix.teacher.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.teacher.R;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.User;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class NewAbsenceActivity extends BasicActivity{
	private ImageView mBtnBack;
	private Button mBtnPublish;
	private Button beginButton;
	private Button endButton;
	private TextView contentview;
	RadioButton radioButton;
	String announcetype;
	/**
	 * Request tag passed to HttpRequest and matched against msg.arg1, so only publish replies
	 * reach parsePublishJsonObject().
	 */
	private int PUBLISH = 1;
	/**
	 * Dialog ids for showDialog() and onCreateDialog(); they only need to differ.
	 */
	private final static int BEGIN = 0;
	private final static int END = 1;
	
	/**
	 * Replaced each time a picker is built and used only to seed that picker with the current
	 * date.
	 */
	private Calendar c = null;
	private EventHandler handler = null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_absence);
		handler = new EventHandler(this);
		initView();
 	}
	
	public void initView()
	{
		super.initLayout(false, "\u65b0\u5efa\u8bf7\u5047", true, true, "\u5b8c\u6210", R.id.img_student, R.drawable.tab_student_pressed);

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnPublish = (Button) findViewById(R.id.public_head_in);
        contentview = (TextView) findViewById(R.id.absence_content_value);
        
        beginButton = (Button) findViewById(R.id.datePicker1);
        beginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A managed dialog is built by onCreateDialog only the first time per id and then
				// reused. Its starting date is therefore the date it was first opened.
				showDialog(BEGIN);
			}
		});
        
        endButton = (Button) findViewById(R.id.datePicker2);
        endButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(END);
			}
		});
        
        mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewAbsenceActivity.this.finish();
			}
		});
        
        mBtnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishNotice();
			}
		});
	}
	
	
	/**
	 * Static, with a weak reference, so a late reply does not hold a closed form in memory and is
	 * simply dropped.
	 */
	private static class EventHandler extends Handler {
		
		private final WeakReference<NewAbsenceActivity> mActivity; 
		
		public EventHandler(NewAbsenceActivity activity) {  
            mActivity = new WeakReference<NewAbsenceActivity>(activity);  
        }
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NewAbsenceActivity activity = mActivity.get();
	        if (activity != null) {
	        	int what = msg.what;
	        	switch (what) {
	            case Macro.HTTP_JSON_SUCCESS:// request succeeded
	            	JSONObject root = (JSONObject) msg.obj;
	            	// Only replies carrying the PUBLISH tag are parsed; others are ignored.
	            	if (msg.arg1 == activity.PUBLISH)
	            	{
	            		activity.parsePublishJsonObject(root);
	            	}
	            	break;
				case Macro.NETWORK_ERROR:// request failed
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
	        	}
	        }
		}
	}
	
	
	public void publishNotice()
	{
		RadioGroup group = (RadioGroup) findViewById(R.id.radioAbsenceGroup);
		// When no option is checked the group reports -1, findViewById(-1) yields null, and the
		// radioButton == null check below catches it.
		radioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
		
		User user = UserDataManager.getInstance().getUser();
		// A current student must be set, because its student_id is read before any check runs.
		Long studentid = UserDataManager.getInstance().getStudentiterm().student_id;
		
		String content = contentview.getText().toString();
		
		// The checks run in this order and stop at the first failure, so only one toast shows per
		// tap.
		if (content.equals(""))
		{
			Toast.makeText(this, "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
		}
		else if (radioButton == null)
		{
			Toast.makeText(this, "\u8bf7\u9009\u62e9\u8bf7\u5047\u7c7b\u578b", Toast.LENGTH_SHORT).show();
		}
		else if (beginButton.getText().equals("\u8bf7\u9009\u62e9\u8d77\u59cb\u65e5\u671f"))
		{
			Toast.makeText(this, "\u8bf7\u9009\u62e9\u8d77\u59cb\u65e5\u671f", Toast.LENGTH_SHORT).show();
		}
		else if (endButton.getText().equals("\u8bf7\u9009\u62e9\u7ed3\u675f\u65e5\u671f"))
		{
			Toast.makeText(this, "\u8bf7\u9009\u62e9\u622a\u6b62\u65e5\u671f", Toast.LENGTH_SHORT).show();
		}
		else if (beginButton.getText().toString().compareTo(endButton.getText().toString()) > 0)
		{
			Toast.makeText(this, "\u7ed3\u675f\u65e5\u671f\u5c0f\u4e8e\u8d77\u59cb\u65e5\u671f", Toast.LENGTH_SHORT).show();
		}
		else
		{
			String type = radioButton.getText().toString();
			// Each of three label strings maps to 0, 1 or 2. Any other label leaves -1, which is
			// still sent.
			int nettype = -1;
			if (type.equals("\u75c5\u5047"))
			{
				nettype = 0;
			}
			else if (type.equals("\u4e8b\u5047"))
			{
				nettype = 1;
			}
			else if (type.equals("\u5176\u4ed6"))
			{
				nettype = 2;
			}
			
			// Keys and values pair up by index, and 7 is the length of both arrays.
			String[] key = {"student_id", "begin_date", "end_date", "type", "reason", "parent_name", "parent_id"};
			Object[] value = {studentid, beginButton.getText(), endButton.getText(), nettype, content, user.name, user.account_id};
			String params = Util.buildPostParams(7, key, value);
			
			// PUBLISH travels with the request and comes back in msg.arg1, which is how the
			// handler recognises this reply.
			HttpRequest httpRequest = new HttpRequest(handler, Macro.requestAbsence, PUBLISH);
			httpRequest.postRequest(params);
		}
	}
	
	public void parsePublishJsonObject(JSONObject jsonObject)
	{
		if (jsonObject != null)
		{
			// A reply without a code counts as failure because the default is 1. A null reply
			// shows nothing.
			int code = jsonObject.optInt("code", 1);
			if (code == 0)
			{
				Toast.makeText(this, R.string.absence_success, Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent();
				// The result intent carries no extras; the caller learns only RESULT_OK.
				setResult(RESULT_OK, intent);
				this.finish();			
			}
			else 
			{
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int i) {
		Dialog dialog = null;
		switch (i) {
		case BEGIN:// start date picker
			// The begin picker seeds its date from a calendar in the Chinese locale, while the end
			// picker uses the default locale.
			c = Calendar.getInstance(Locale.CHINESE);
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker dp, int year, int month,
									int dayOfMonth) {
								
								String monthstr;
								// The picker's month is zero-based, so index 8 becomes "09" and
								// index 9 becomes "10".
								if (month<9)
								{
									monthstr = "0" + (month+1);
								}
								else
								{
									monthstr = String.valueOf(month+1);
								}
								String daystr;
								// Days below 10 get a leading zero, e.g. 7 becomes "07", so every
								// date has the same width.
								if (dayOfMonth <10)
								{
									daystr = "0" + dayOfMonth;
								}
								else
								{
									daystr = String.valueOf(dayOfMonth);
								}

								beginButton.setText(year + "-" + monthstr + "-" + daystr);
							}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
							.get(Calendar.DAY_OF_MONTH));
			break;

		case END:// end date picker
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker dp, int year, int month,
									int dayOfMonth) {
								
								String monthstr;
								if (month<9)
								{
									monthstr = "0" + (month+1);
								}
								else
								{
									monthstr = String.valueOf(month+1);
								}
								String daystr;
								if (dayOfMonth <10)
								{
									daystr = "0" + dayOfMonth;
								}
								else
								{
									daystr = String.valueOf(dayOfMonth);
								}

								endButton.setText(year + "-" + monthstr + "-" + daystr);
							}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
							.get(Calendar.DAY_OF_MONTH));
			break;
		}
		// Any id other than BEGIN or END yields null.
		return dialog;
	}
}
