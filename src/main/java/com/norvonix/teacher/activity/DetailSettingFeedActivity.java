/*
 * Sends user feedback. The submit button in the shared header posts the typed text with the
 * signed-in account id, and the reply comes back through EventHandler on the UI thread. A reply
 * with code 0 shows a success toast and closes the screen; any other code, or a network error,
 * shows the network error toast and keeps the text for another try.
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
import com.norvonix.teacher.manager.UserDataManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DetailSettingFeedActivity extends BasicActivity {
	private ImageView mBtnBack;
	private Button mBtnPublish;

	private TextView contentview;
	/**
	 * Request tag sent with the post and matched against msg.arg1 to pick out its reply.
	 */
	private int PUBLISH=1;
	private EventHandler handler=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_feed);
		handler = new EventHandler(this);
		initView();
	}

	public void initView() {
		super.initLayout(false, "意见反馈", true, true, "提交", R.id.img_settings,
				R.drawable.tab_settings_pressed);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DetailSettingFeedActivity.this.finish();
			}
		});
		
		mBtnPublish = (Button) findViewById(R.id.public_head_in);
		mBtnPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendFeedback();
			}
		});
		
		contentview=(TextView) findViewById(R.id.feed_content_value);
	}
	
	public void sendFeedback(){
		Long accountid = UserDataManager.getInstance().getUser().account_id;
		String content =contentview.getText().toString();
		// Only exactly empty text is refused; text made only of spaces is sent as it is.
		if (content.equals("")) {
			Toast.makeText(this, R.string.content_null, Toast.LENGTH_SHORT)
					.show();
		} else {
			String[] parameterName={"content","account_id"};
			Object[] parameterValue={content,accountid};
			String params=Util.buildPostParams(2, parameterName, parameterValue);
			new HttpRequest(handler,Macro.feedBackUrl,PUBLISH).postRequest(params);
		}
	}
	
	public void parsePublishJsonObject(JSONObject rootNode){
		if(rootNode!=null){
			// A missing code defaults to 1, so it counts as failure; a null reply does nothing.
			int code=rootNode.optInt("code",1);
			if(code==0){
				 Toast.makeText(this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
	             finish();
			}else{
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	private static class EventHandler extends Handler {

		private final WeakReference<DetailSettingFeedActivity> mActivity;

		public EventHandler(DetailSettingFeedActivity activity) {
			mActivity = new WeakReference<DetailSettingFeedActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The activity is held weakly, so a reply arriving after it has gone is dropped.
			DetailSettingFeedActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				switch (what) {
				// network error
				case Macro.NETWORK_ERROR:
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				// request succeeded
				case Macro.HTTP_JSON_SUCCESS:
					JSONObject rootNode = (JSONObject) msg.obj;
					if(msg.arg1==activity.PUBLISH){
						activity.parsePublishJsonObject(rootNode);
					}
					break;
				}
			}
		}
	}
	
	
	
}
