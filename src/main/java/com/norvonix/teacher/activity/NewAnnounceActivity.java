/*
 * Form for publishing a notice. The user picks a notice type from a radio group and enters a title
 * and content; publishNotice then posts them with the school id, the account id and a reference id
 * chosen by type. The post carries tag PUBLISH, and EventHandler forwards only that tag's JSON
 * reply to parsePublishJsonObject, which closes the activity with RESULT_OK on code 0.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NewAnnounceActivity extends BasicActivity{
	private ImageView mBtnBack;
	private Button mBtnPublish;
	private TextView pubinfo_title_value;
	private TextView pubinfo_content_value;
	/**
	 * Request tag, echoed back as arg1 so the handler can match the reply to this post.
	 */
	private int PUBLISH = 1;
	/**
	 * Label text of the checked radio button. It is null until one is checked, which publishNotice
	 * treats as no type chosen.
	 */
	String announcetype;
	private EventHandler handler = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_announce);
        handler = new EventHandler(this);
		initView();	
	}
	
	public void initView()
	{
		super.initLayout(false, "新建通知", true, true,
 				"发布", R.id.img_teacher, R.drawable.tab_teacher_pressed);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnPublish = (Button) findViewById(R.id.public_head_in);
		
		pubinfo_title_value = (TextView) findViewById(R.id.pubinfo_title_value);
		pubinfo_content_value = (TextView) findViewById(R.id.pubinfo_content_value);
		
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				NewAnnounceActivity.this.finish();
			}
		});
		
		mBtnPublish.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				publishNotice();
			}
		});
		
		RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.radioAnnounceGroup);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();

				// The type is taken from the button's visible label, so the string matches in
				// publishNotice depend on the layout's label text.
				RadioButton rb = (RadioButton) NewAnnounceActivity.this.findViewById(radioButtonId);
				announcetype = rb.getText().toString();
			}
		});

	}

	public void publishNotice()
	{
		Long accountid = UserDataManager.getInstance().getUser().account_id;
		Long schoolid = UserDataManager.getInstance().getSchool().school_id;
		String title = pubinfo_title_value.getText().toString();
		String content = pubinfo_content_value.getText().toString();
		// A type must be chosen and the title must not be empty; empty content is allowed.
		if ((announcetype == null) || (announcetype.equals("")))
		{
			Toast.makeText(this, "请选择通知类型", Toast.LENGTH_SHORT).show();
			
		} else {
			if (title.equals(""))
			{
				Toast.makeText(this, R.string.title_null, Toast.LENGTH_SHORT).show();
			} else {
				// The label sets type and reference_id: 全校通知 gives 1 with the school id, 本班通知
				// gives 2 with the current class id, and 教职工通知 gives 3 with the school id. A label
				// matching none leaves type 0 and reference id 0.
				int type = 0;
				Long referenceid=0L;
				if (announcetype.equals("全校通知")) {
					type = 1;
			    	referenceid=UserDataManager.getInstance().getSchool().school_id;
				} else if (announcetype.equals("本班通知")) {
					type = 2;
			    	referenceid=UserDataManager.getInstance().getClassiterm().class_id;
				} else if (announcetype.equals("教职工通知")) {
					type = 3;
			    	referenceid=UserDataManager.getInstance().getSchool().school_id;
				}
				String[] key = { "school_id", "title", "content", "type","picture_ids","account_id","reference_id" };
				// Values line up with the keys by position, 7 of each, and picture_ids is sent as
				// an empty string.
				Object[] value = { schoolid, title, content, type,"",accountid,referenceid};
				String params = Util.buildPostParams(7, key, value);
				HttpRequest request = new HttpRequest(handler, Macro.publishannounceURL, PUBLISH);
				request.postRequest(params);
			}
		}
	}
	
	public void parsePublishJsonObject(JSONObject json)
	{
		if (json != null)
		{	
			// A missing code defaults to 1 and counts as failure, which shows the network error
			// text rather than a separate rejection message.
			int code = json.optInt("code", 1);
			if (code == 0)
			{
				Toast.makeText(this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				this.setResult(RESULT_OK, intent);
				finish();	
			}
			else
			{
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	  /**
	   * Static with a weak reference, so a reply that arrives after the activity is collected is
	   * dropped. A network error only shows a toast, because this form has no progress overlay to
	   * hide.
	   */
	  private static class EventHandler extends Handler {

	        private final WeakReference<NewAnnounceActivity> mActivity;

	        public EventHandler(NewAnnounceActivity activity) {
	            mActivity = new WeakReference<NewAnnounceActivity>(activity);
	        }

	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            final NewAnnounceActivity activity = mActivity.get();
	            if (activity != null) {
	                switch (msg.what) {
	                	case Macro.HTTP_JSON_SUCCESS:
	            			JSONObject mJsonObject = (JSONObject) msg.obj;			
	            			if (msg.arg1 == activity.PUBLISH)
	            			{
	            				activity.parsePublishJsonObject(mJsonObject);
	            			}			

	            			break;

	            		case Macro.NETWORK_ERROR:
	            			Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
	        			break;
	                }
	            }
	        }
	    }
}
