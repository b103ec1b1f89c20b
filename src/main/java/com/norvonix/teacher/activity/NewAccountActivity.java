/*
 * Lets the user add a guardian account for the current student, or edit an existing one passed in
 * as the "item" extra; the "self" extra marks that the edited account is the signed-in user.
 * initView fills the form. A tap on the head image opens a picker, and onActivityResult previews
 * and uploads the chosen photo; uploadCallback then keeps the returned picture id. saveGuardian
 * checks the fields and posts a one-entry parents JSON. EventHandler routes replies to
 * parsePublishJsonObject or uploadCallback, and layoutProgress is shown while an upload or save is
 * pending.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.activity.image.ImageOperationActivity;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.http.UploadRequest;
import com.norvonix.teacher.common.util.ImageUtils;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.ShareUtil;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.GuardianBean;
import com.norvonix.teacher.model.StudentItem;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAccountActivity extends BasicActivity{
	private ImageView mBtnBack;
	private Button mBtnPublish;
	private TextView nameview;
	private TextView relationview;
	private TextView phoneview;
	private ImageView inoutview;
	private GuardianBean guardian;
	private ImageView headview;
	/**
	 * Scaled 50x50 preview of the picked photo, used only to show in headview; the server gets
	 * headfileId instead.
	 */
	private Bitmap headBitmap = null;
	/**
	 * Server picture id from the last successful upload. It stays 0 until an upload succeeds, and
	 * that 0 is still sent as picture_id on save.
	 */
	private long headfileId;
	/**
	 * In/out switch state, toggled by inoutview and sent as parent_inout 1 or 0. When editing it
	 * starts from guardian.inout.
	 */
	private boolean enabled = false;
	/**
	 * From the "self" extra. When true, the cached user object is updated along with the guardian:
	 * bitmap, picture URL and profile fields.
	 */
	private boolean self = false;
	public View mProgress; 
	private RelativeLayout layoutProgress = null;
	private EventHandler handler = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_account);
        // Created before any request is made, so HttpRequest and UploadRequest can post their
        // replies to it.
        handler = new EventHandler(this);
		self = this.getIntent().getBooleanExtra("self", false);
		// Null means add mode. A non-null GuardianBean switches initView and saveGuardian to edit
		// mode.
		guardian = (GuardianBean) this.getIntent().getSerializableExtra("item");
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        initView();	
	}
	
	/**
     * 图片操作事件
     */
    private View.OnClickListener mOnCLickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Opens the picker in head mode; the picked image comes back to onActivityResult under
            // RESULT_OPERATION_HEAD.
            Intent intent = new Intent(NewAccountActivity.this, ImageOperationActivity.class);
            intent.putExtra("operate_type", Constants.TYPE_OPERATE_HEAD);
            startActivityForResult(intent, Constants.RESULT_OPERATION_HEAD);
        }
    };
    public void initView()
	{
    	if ( guardian != null) {
    		super.initLayout(false, "修改亲友账号", true, false,
     				"完成", R.id.img_settings, R.drawable.tab_settings_pressed);	
    	} else {
    		super.initLayout(false, "增加亲友账号", true, false,
     				"完成", R.id.img_settings, R.drawable.tab_settings_pressed);	
		}
    	
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnPublish = (Button) findViewById(R.id.add_account_btn);
		
		nameview = (TextView) findViewById(R.id.text_edit_name);
		relationview = (TextView) findViewById(R.id.text_edit_relation);
		phoneview = (TextView) findViewById(R.id.text_edit_phone);
		inoutview = (ImageView) findViewById(R.id.enable_img);
		headview = (ImageView) findViewById(R.id.add_image_head);	
		if (guardian != null) {
			nameview.setText(guardian.account_name);	
			relationview.setText(guardian.relation);	
			phoneview.setText(guardian.account_no);	
			enabled = guardian.inout;
			if (guardian.inout) {
				inoutview.setImageResource(R.drawable.open);
			} else {
				inoutview.setImageResource(R.drawable.close);
			}	
			// A null or empty URL leaves the layout's default head image in place.
			if ((guardian.picture_url != null) && !(guardian.picture_url.equals(""))) {
				ImageLoader.getInstance().displayImage(guardian.picture_url, headview, ImageUtils.optionHead);
			}
			// For the signed-in user, a bitmap cached by an earlier pick is set on the view after
			// the URL load has been started.
			if (self) {
			   Bitmap bitmap = UserDataManager.getInstance().getUser().bitmap;
				if (bitmap != null) {
				    headview.setImageBitmap(bitmap);
				}
			}
		}
    
		headview.setOnClickListener(mOnCLickListener);
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				NewAccountActivity.this.finish();
			}
		});
		
		mBtnPublish.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				saveGuardian();
			}
		});
		
		inoutview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// Each tap flips the state and its icon together, so the icon always matches the
				// value that will be sent.
				if ( enabled == false ) {
					enabled = true;
					inoutview.setImageResource(R.drawable.open);
					
				} else {
					enabled = false;
					inoutview.setImageResource(R.drawable.close);
				}
			}
		});
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other non-OK result, changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.RESULT_OPERATION_HEAD:
                    Bundle extras = data.getExtras();
                    @SuppressWarnings("unchecked")
                    ArrayList<String> imgpath = (ArrayList) extras.get("select_images");
                    String mPhotoPath = imgpath.get(0);
                    if (mPhotoPath.startsWith("file://")) {
                        mPhotoPath = mPhotoPath.substring(7, mPhotoPath.
                                length());
                    }
                    // The preview is shown at once, while the upload runs in the background and
                    // fills headfileId when it finishes; the progress overlay blocks 完成 until then.
                    headBitmap = convertToBitmap(mPhotoPath, 50, 50);
                    headview.setImageBitmap(headBitmap);
                    uploadImage(mPhotoPath);
                    showObtaining();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Decodes only the bounds first, then decodes with a sample size, then stretches to exactly w
     * x h without keeping the aspect ratio. Example: 400x300 with w=h=50 gives scales 8 and 6, so
     * inSampleSize is 8. An image of 120x90 gives 2.4, which truncates to 2. An image within 50x50
     * gives 0, which BitmapFactory treats as 1. A file that cannot be decoded gives null.
     */
    public Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // 设置为ture只获取图片大小
        opts.inJustDecodeBounds = true;
        // 返回为空
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        float scaleWidth = 0.f, scaleHeight = 0.f;
        if (width > w || height > h) {
            // 缩放
            scaleWidth = ((float) width) / w;
            scaleHeight = ((float) height) / h;
        }
        opts.inJustDecodeBounds = false;
        float scale = Math.max(scaleWidth, scaleHeight);
        opts.inSampleSize = (int) scale;
        Bitmap decoded = BitmapFactory.decodeFile(path, opts);
        if (decoded == null) {
            return null;
        }

        Bitmap headMap= Bitmap.createScaledBitmap(decoded, w, h, true);
        // For the signed-in user the scaled bitmap is also cached on the user object, which
        // initView reads the next time this screen opens.
        if (self) {
            UserDataManager.getInstance().getUser().bitmap = headMap;
        }
        return  headMap;
    }
    
    private void uploadImage(String url) {
        // The reply arrives on handler as HTTP_FILE_SUCCESS or HTTP_FILE_FAILED, and both cases
        // end in uploadCallback.
        UploadRequest uploadRequest = new UploadRequest(handler, Macro.uploadUrl, 0, url, "");
        uploadRequest.uploadRequest();
    }

    /**
     * Reached through handler message 275, or 276 when the upload failed. A failed upload or a
     * reply without a target only shows a toast and leaves headfileId unchanged.
     */
    private void uploadCallback(JSONObject json) {
        dismissObtaining();
        // Only the "target" object is read. picture_id becomes the id sent with the guardian, and
        // picture_url is cached for the signed-in user.
        if (json != null && json.optJSONObject("target") != null){
        	JSONObject child = json.optJSONObject("target");
   			headfileId = child.optLong("picture_id");
  			String headUrl = child.optString("picture_url");
  			if (self) {
  			  UserDataManager.getInstance().getUser().picture_url = headUrl;	
  			} 
        } else {
            Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    public void saveGuardian()
	{
		Long accountid = UserDataManager.getInstance().getUser().account_id;
		StudentItem student =UserDataManager.getInstance().getStudentiterm();
		String name = nameview.getText().toString();
		String relation = relationview.getText().toString();
		String phone = phoneview.getText().toString();
		// Checks run in order and stop at the first failure, so each tap shows one toast. The
		// phone must be exactly 11 characters: "1380013800" (10) is rejected; only the length is
		// checked, not the digits.
		if (name.equals("")) {
			Toast.makeText(this, "姓名不能够为空", Toast.LENGTH_SHORT).show();
		} else if (relation.equals("")) {
			Toast.makeText(this, "关系未填写", Toast.LENGTH_SHORT).show();
		} else if ((phone.equals("")) || (phone.length() != 11)) {
			Toast.makeText(this, "电话号码错误", Toast.LENGTH_SHORT).show();
		} else {
			// Add mode sends the new guardian to addParents. Both modes send the current user's
			// account id as first_account_id and the current student's id.
			if (guardian == null ) {
			    String parents = buildAddParents(name, relation, phone);		
			    String[] key = { "first_account_id", "student_id", "parents"};
			    Object[] value = { accountid, student.student_id, parents };
			    String params = Util.buildPostParams(3, key, value);
			    // Tag 1010 is returned as arg1 and is the only value the handler passes to
			    // parsePublishJsonObject.
			    HttpRequest request = new HttpRequest(handler, Macro.addParents, 1010);
			    request.postRequest(params);
		    } else {
		    	// For the signed-in user, the cached profile is changed and saved under "userinfo"
		    	// before the request goes out, so this happens before any server reply. An
		    	// IOException from saving is ignored.
		    	if (self) {
		    		UserDataManager.getInstance().getUser().account_no = phone;
		    		UserDataManager.getInstance().getUser().relation = relation;
		    		UserDataManager.getInstance().getUser().name = name;
		    		UserDataManager.getInstance().getUser().isinout = enabled;
					try {
						ShareUtil.getInstance().saveObject("userinfo", UserDataManager.getInstance().getUser());
					} catch (IOException e) {
					}
		    	}
		    	
			    String parents = buildModifyParents(name, relation, phone);		
			    String[] key = { "first_account_id", "student_id", "parents"};
			    Object[] value = { accountid, student.student_id, parents };
			    String params = Util.buildPostParams(3, key, value);
			    HttpRequest request = new HttpRequest(handler, Macro.modifyParents, 1010);
			    request.postRequest(params);
		    }
		    // The overlay appears only after a request is sent. A failed check never shows it.
		    showObtaining();
		}
	}
    
	/**
	 * Builds {"parents": [ {...} ]} as a string, which saveGuardian passes as one "parents" form
	 * value. If a put throws JSONException, the empty string is returned.
	 */
	private String buildAddParents(String name, String relation, String phone) {
		String parents = "";
		JSONArray jsonArray = new JSONArray();
	    JSONObject object = new JSONObject();
	    try {			
		    object.put("account_name", name);
		    object.put("account_no", phone);
		    if (enabled) {
		        object.put("parent_inout", 1);
		    } else {
		        object.put("parent_inout", 0);	
		    }	
		    object.put("is_first", false);
		    object.put("relation", relation);
		    object.put("picture_id", headfileId);
		    jsonArray.put(object);
		    parents = "{\"parents\": " + jsonArray.toString() + "}";
		} catch (JSONException e) {
		}    
		return parents;
	}
	
	/**
	 * Same shape as buildAddParents, plus the edited guardian's account_id to say which account to
	 * change. It needs guardian to be non-null, which saveGuardian ensures by calling it only in
	 * edit mode.
	 */
	private String buildModifyParents(String name, String relation, String phone) {
		String parents = "";	
	    JSONArray jsonArray = new JSONArray();
	    JSONObject object = new JSONObject();
	    try {			
		    object.put("account_name", name);
		    object.put("account_id", guardian.account_id);
		    object.put("account_no", phone);
		    if (enabled) {
		        object.put("parent_inout", 1);
		    } else {
		        object.put("parent_inout", 0);	
		    }	
		    object.put("is_first", false);
		    object.put("relation", relation);
		    object.put("picture_id", headfileId);
		    jsonArray.put(object);
		    parents = "{\"parents\": " + jsonArray.toString() + "}";
		} catch (JSONException e) {
		}    
		return parents;
	}
	
	/**
	 * A missing "code" defaults to 1 and counts as failure. The overlay is hidden when a response
	 * object arrives, or by the handler on a network error. On success the activity returns RESULT_OK so the caller can
	 * refresh.
	 */
	public void parsePublishJsonObject(JSONObject json)
	{
		if (json != null)
		{	
			int code = json.optInt("code", 1);
			dismissObtaining();
			if (code == 0)
			{
				Toast.makeText(this, R.string.add_account_success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				this.setResult(RESULT_OK, intent);
				finish();	
			}
			else
			{
				Toast.makeText(this, R.string.add_account_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * These lifecycle overrides only log and then defer to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		Log.v("zxj", "onConfigurationChanged---++++++++++"+newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() 
	{
		Log.v("zxj", "onDestroy-----");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		Log.v("zxj", "onPause-------");
		super.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		Log.v("zxj", "onResume-------");
		super.onResume();
	}
	
	@Override
	protected void onStart() 
	{
		Log.v("zxj", "onStart-------");
		super.onStart();
	}
	
	@Override
	protected void onStop() 
	{
		Log.v("zxj", "onStop-------");
		super.onStop();
	}
	
	private void showObtaining() 
	{
        layoutProgress.setVisibility(View.VISIBLE);

	}
	
	private void dismissObtaining() 
	{
        layoutProgress.setVisibility(View.GONE);

	}
	
	  /**
	   * Static and holding a WeakReference, so queued replies do not keep a finished activity
	   * alive; once the activity is collected, messages are dropped.
	   */
	  private static class EventHandler extends Handler {

	        private final WeakReference<NewAccountActivity> mActivity;

	        public EventHandler(NewAccountActivity activity) {
	            mActivity = new WeakReference<NewAccountActivity>(activity);
	        }

	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            final NewAccountActivity activity = mActivity.get();
	            if (activity != null) {
	            	int arg1 = msg.arg1;
	                switch (msg.what) {
	                	case Macro.HTTP_JSON_SUCCESS:
	            			JSONObject mJsonObject = (JSONObject) msg.obj;
	            			// Only tag 1010 replies reach parsePublishJsonObject, and JSON replies
	            			// with other tags are ignored.
	            			if (arg1 == 1010) {
	            				activity.parsePublishJsonObject(mJsonObject);
	            			}
	            			break;
	            		case Macro.NETWORK_ERROR:
	            			Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
	            			activity.dismissObtaining();
	        			break;
	        			// Both upload outcomes go to uploadCallback, which decides success by
	        			// whether the object has a "target".
	        			case Macro.HTTP_FILE_FAILED:
	        			case Macro.HTTP_FILE_SUCCESS:
	        	            JSONObject json = (JSONObject) msg.obj;
	        	            activity.uploadCallback(json);
	        	            break;
	                }
	            }
	        }
	    }

}
