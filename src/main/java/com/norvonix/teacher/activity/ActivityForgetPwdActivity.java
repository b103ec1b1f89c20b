/*
 * Asks the server to reset the password for the entered account and limits how often the button
 * can be used. A click checks the field, disables the button, counts the attempt and posts the
 * request. The EventHandler receives the HTTP result on the main thread and passes tagged success
 * JSON to parsePublishJsonObject. Meanwhile runnableUi runs a 60-second countdown on threadhandler
 * before it re-enables the button. onCreate creates both handlers before initView wires the click
 * that uses them.
 */
package com.norvonix.teacher.activity;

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

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActivityForgetPwdActivity extends BasicActivity {
	private ImageView mBtnBack;
	private Button mBtnPublish;
	private TextView phoneNumber;
	private Handler threadhandler=null;
	/**
	 * Request tag: the same value is handed to HttpRequest and compared with msg.arg1, so replies
	 * reach parsePublishJsonObject.
	 */
	private int PUBLISH = 1;
	/**
	 * Counts attempts made while this activity instance lives; from the fourth click on, no
	 * request is sent.
	 */
	int times=0;
	private EventHandler handler = null;
	/**
	 * Holds the activity weakly so that queued replies do not keep a closed screen alive; a reply
	 * that arrives after the activity was collected is dropped by the null check.
	 */
	private static class EventHandler extends Handler {

        private final WeakReference<ActivityForgetPwdActivity> mActivity;

        public EventHandler(ActivityForgetPwdActivity activity) {
            mActivity = new WeakReference<ActivityForgetPwdActivity>(activity);
        }

        @Override
       public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityForgetPwdActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case Macro.NETWORK_ERROR:
                            Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;
                    case Macro.HTTP_JSON_SUCCESS:
                        JSONObject root = (JSONObject) msg.obj;
                         if (msg.arg1 == activity.PUBLISH) {
                        	activity.parsePublishJsonObject(root);
                         }
                        break;
 

                    default:
                        break;
                }
            }
       }		
	}
	/**
	 * Seconds left before the button is clickable again; it is set to 60 for each sent request and
	 * only runnableUi lowers it.
	 */
	private int countdown;
	// 每秒在主线程上倒数一次，不阻塞界面
	Runnable runnableUi=new  Runnable(){
		@Override
		public void run() {
			// Trace: starting at 60 it shows 60秒, then 59秒, one second apart, down to 1秒. The next
			// run sees 0 and restores the button's clickability and red background instead of
			// reposting.
			if (countdown != 0) {
				mBtnPublish.setText(String.valueOf(countdown)+"秒");
				countdown--;
				threadhandler.postDelayed(this, 1000);
			} else {
				mBtnPublish.setClickable(true);
				mBtnPublish.setBackgroundColor(getResources().getColor(R.color.main_red));
				threadhandler.removeCallbacks(runnableUi);
			}
		}   
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		threadhandler=new Handler();
		handler = new EventHandler(this);
		initView();

	}

	public void initView()
	{
		((TextView) findViewById(R.id.public_head_title)).setText("忘记密码");

		mBtnBack = (ImageView)findViewById(R.id.public_head_back);
		mBtnPublish = (Button)findViewById(R.id.btn_modify);
		phoneNumber=(TextView)findViewById(R.id.text_edit_new);

		mBtnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}

		});
		mBtnPublish.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// An empty account only shows a toast, and the button stays enabled.
				if(phoneNumber.getText().toString().equals("")){
					Toast.makeText(ActivityForgetPwdActivity.this, R.string.user_null, Toast.LENGTH_SHORT).show();
				}else {
					// Disabled here for both branches below; only the sending branch starts the
					// countdown that re-enables it.
					view.setClickable(false);
					view.setBackgroundColor(getResources().getColor(R.color.gray_white));
					if (times>=3) {
						Toast.makeText(ActivityForgetPwdActivity.this, "你已经多次操作，请等待24小时后再处理。", Toast.LENGTH_SHORT).show();
					}else {
						times++;
						requestNewPassword();
						Toast.makeText(ActivityForgetPwdActivity.this, "你的新密码已经以短信的形式发送到你的手机，请注意查看。", Toast.LENGTH_SHORT).show();	
						
						// The success toast above appears as soon as the request is posted, before
						// any reply. post rather than postDelayed makes 60秒 show at once.
						countdown = 60;
						threadhandler.post(runnableUi);
						
					}
					
				}
				
			}

		});	

		((Button)findViewById(R.id.public_head_in)).setVisibility(View.GONE);

	}

	public void requestNewPassword() {	

		String accountNo = phoneNumber.getText().toString();
		
		
		String[] key = new String[]{"account_no","app_type"};
		Object[] value = new Object[]{accountNo,Macro.getCurrentAppRole()};
		// The 2 matches the number of key/value pairs passed.
		String params = Util.buildPostParams(2, key, value);		
		new HttpRequest(handler, Macro.forgetPwd, PUBLISH).postRequest(params);
	}

	public void parsePublishJsonObject(JSONObject json) {
		if (null != json)
		{
			// A missing code defaults to 1, so only an explicit code 0 counts as success and
			// closes the screen. A null reply shows nothing.
			int code = json.optInt("code", 1);
			if (code == 0) {
				Toast.makeText(this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
				finish();
				
			} else {
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
