/*
 * Form for publishing homework to the current class. publishNotice requires a title and content,
 * then posts the class id, title, content and the user's account id as teacher_id. The request is
 * tagged PUBLISH, and EventHandler passes only that tag's JSON reply to parsePublishJsonObject.
 * That method finishes with RESULT_OK on code 0 and otherwise shows the network error text.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.teacher.R;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.manager.UserDataManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NewHomeWorkActivity extends BasicActivity{
	private ImageView mBtnBack;
	private Button mBtnPublish;
	private TextView pubinfo_title_value ;
	private TextView pubinfo_content_value ;
	/**
	 * Tag sent with the request and compared with arg1 in the handler.
	 */
	private int PUBLISH = 1;
	private EventHandler handler = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_point);
        handler = new EventHandler(this);
		initView();	
	}
	
	public void initView()
	{
		super.initLayout(false, "新建作业", true, true,
 				"发布", R.id.img_class, R.drawable.tab_class_pressed);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnPublish = (Button) findViewById(R.id.public_head_in);
		
		pubinfo_title_value = (TextView) findViewById(R.id.point_title_value);
		pubinfo_content_value = (TextView) findViewById(R.id.point_content_value);
		
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				NewHomeWorkActivity.this.finish();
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
	}
	
	public void publishNotice()
	{
		Long accountid = UserDataManager.getInstance().getUser().account_id;
		// The class id comes from the class item currently selected in UserDataManager, and it is
		// read before the fields are checked.
		Long classid = UserDataManager.getInstance().getClassiterm().class_id;
		String title = pubinfo_title_value.getText().toString();
		String content = pubinfo_content_value.getText().toString();
		// Both fields must be non-empty. The first failing check shows its toast, and nothing is
		// sent.
		if (title.equals(""))
		{
			Toast.makeText(this, R.string.title_null, Toast.LENGTH_SHORT).show();	
		} else if (content.equals("")) {
			Toast.makeText(this, R.string.content_null, Toast.LENGTH_SHORT).show();	
		} else {			
			String[] key = { "class_id", "title", "content", "teacher_id" };
			Object[] value = { classid, title, content, accountid};
			String params = Util.buildPostParams(4, key, value);
			// PUBLISH is returned as arg1 and is the only tag the handler forwards to
			// parsePublishJsonObject.
			HttpRequest request = new HttpRequest(handler, Macro.publicHomeWorkUrl, PUBLISH);
			request.postRequest(params);
		}	
	}
	
	public void parsePublishJsonObject(JSONObject json)
	{
		if (json != null)
		{	
			// A missing code defaults to 1, so a reply without one counts as failure.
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
	 * Static with a weak reference, so a late reply does not hold the activity; with the activity
	 * gone the message is dropped. NETWORK_ERROR only shows a toast.
	 */
	private static class EventHandler extends Handler {

        private final WeakReference<NewHomeWorkActivity> mActivity;

        public EventHandler(NewHomeWorkActivity activity) {
            mActivity = new WeakReference<NewHomeWorkActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final NewHomeWorkActivity activity = mActivity.get();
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
