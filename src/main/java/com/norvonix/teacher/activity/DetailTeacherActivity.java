/*
 * Shows the teacher's account details from UserDataManager and lets the user replace the head
 * picture. Tapping the head opens ImageOperationActivity for a result. The chosen file is
 * previewed as a 50x50 bitmap and uploaded, and EventHandler passes the upload reply to
 * uploadCallback. That callback posts the new picture_id as an account update, and the handler
 * shows a toast when the reply tagged MODIFY_HEAD returns.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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
import com.norvonix.teacher.model.ClassItem;
import com.norvonix.teacher.model.School;
import com.norvonix.teacher.model.User;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class DetailTeacherActivity extends BasicActivity {

	private ImageView mBtnBack;
	private ImageView head;
	private Bitmap headBitmap = null;
	/**
	 * Receives the replies to both requests; it holds the activity weakly, so a reply that comes
	 * after the screen is gone is dropped.
	 */
	private EventHandler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new EventHandler(this);
		setContentView(R.layout.detail_accountinfo);
		initView();
	}

	public void initView() {
		super.initLayout(false, "账号信息", true, false, "发布通知", R.id.img_settings,
				R.drawable.tab_settings_pressed);

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head = (ImageView)findViewById(R.id.accoutinfo_pic_info);
		head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeHead();
			}
		});
		
		
		TextView accountname = (TextView) findViewById(R.id.accoutinfo_pic_name);
		TextView position = (TextView) findViewById(R.id.accoutinfo_sex_value);
		TextView account = (TextView) findViewById(R.id.accoutinfo_account_value);
		TextView school = (TextView) findViewById(R.id.accoutinfo_school_value);
		TextView classinfo = (TextView) findViewById(R.id.accoutinfo_class_value);
		
		
		
		User user  = UserDataManager.getInstance().getUser();
		School schoolobj = UserDataManager.getInstance().getSchool();
		ClassItem classObj = UserDataManager.getInstance().getClassiterm();
		// The remote picture is loaded whenever there is one; an empty URL shows the default head.
		ImageLoader.getInstance().displayImage(user.picture_url, head, ImageUtils.optionHead);
		accountname.setText(user.name);
		position.setText("老师");
		account.setText(user.account_no);
		school.setText(schoolobj.school_name);
		classinfo.setText(classObj.class_name);
	}

	
	public void changeHead(){
		Intent intent = new Intent(this,ImageOperationActivity.class);
		intent.putExtra("operate_type", Constants.TYPE_OPERATE_HEAD);
		// The request code lets onActivityResult recognise this result; operate_type carries
		// TYPE_OPERATE_HEAD.
		startActivityForResult(intent, Constants.RESULT_OPERATION_HEAD);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode== Constants.RESULT_OPERATION_HEAD){
			// The picker returns its paths under "select_images", the key ImageGridActivity fills.
			ArrayList<String> images = (ArrayList<String>) data.getExtras().get("select_images");
			
			
			if(images== null|| images.isEmpty()){
				Toast.makeText(this, "请选择头像上传", Toast.LENGTH_SHORT).show();
			}else{
				String path = images.get(0);
				//本地路径
				if(path.startsWith("file://")){
					path = path.substring(7, path.length());
				}
				
				// The small bitmap is shown at once and stored on the shared User, while the full
				// file at path is what gets uploaded.
				headBitmap = convertToBitmap(path, 50,50);
				head.setImageBitmap(headBitmap);
				User user = UserDataManager.getInstance().getUser();
				user.bitmap = headBitmap;
				uploadImage(path);
				
			}
		}
		
	}
	/**
	 * 把选中图片的路径变成位图格式
	 * @param path  图片路径
	 * @param w     宽度
	 * @param h     高度
	 * @return
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为true,decodeFile先不创建内存，只获取一些解码边界信息即图片大小信息
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(path, opts);
		// 得到图片的宽，高
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		if (width > w || height > h) {
			// 分别计算出实际宽高和目标宽高的比率
			scaleWidth = ((float) width / w);
			scaleHeight = ((float) height / h);
		}
		opts.inJustDecodeBounds = false;
		// The larger ratio sets the subsampling: a 400x300 file against 50x50 gives ratios 8 and
		// 6, so inSampleSize is 8 and the decode is about 50x37. A file no larger than the target
		// leaves both ratios at 0, which BitmapFactory treats as 1.
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		// A file that cannot be decoded gives no preview.
		if (bitmap == null) {
			return null;
		}

		// Scaling to exactly w by h stretches the 50x37 decode above to 50x50.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	private void uploadImage(String path){
		// HTTP_FILE_SUCCESS on handler routes the reply to uploadCallback.
		new UploadRequest(handler, Macro.uploadUrl, 0, path, "").uploadRequest();
	}
	
	private void uploadCallback(JSONObject json){
		//设置头像获取pictureid
		User user = UserDataManager.getInstance().getUser();
		// An error reply has no target and counts as a failed upload.
		if(json != null && json.optJSONObject("target") != null){
			JSONObject data = json.optJSONObject("target");
			long fileId = data.optLong("picture_id");
			String headurl = data.optString("picture_url");
			// The key and value arrays are parallel and hold five entries each, the count passed
			// to buildPostParams.
			String[] key = {"account_id","picture_id", "type", "name", "sex"};
			Object[] value = {user.account_id,fileId,1, user.name, user.gender};

			String params = Util.buildPostParams(5, key, value);
			// MODIFY_HEAD tags this request, so the handler can recognise its reply in msg.arg1.
			new HttpRequest(handler, Macro.modifySelfAccountUrl, Constants.MODIFY_HEAD)
			.postRequest(params);
			// The local picture_url is updated and saved as soon as the update is posted, before
			// reply 1011 arrives.
			UserDataManager.getInstance().getUser().picture_url = headurl;
			try {
				// The updated User is saved under "userinfo"; a failed save is ignored, and the
				// in-memory change stays.
				ShareUtil.getInstance().saveObject("userinfo", user);
			} catch (IOException e) {
			}
		}else{
			Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showHeadChanged(){
		Toast.makeText(this, "头像修改成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Being static with a weak reference, pending messages don't keep the activity alive.
	 */
	private static  class EventHandler extends Handler {
		private final WeakReference<DetailTeacherActivity> mActivity;

		public EventHandler(DetailTeacherActivity activity) {
			mActivity = new WeakReference<DetailTeacherActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DetailTeacherActivity activity = mActivity.get();
			if (activity != null) {

				switch (msg.what) {
				case Macro.NETWORK_ERROR:
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;
				case Macro.HTTP_JSON_SUCCESS:
					JSONObject obj = (JSONObject) msg.obj;
					// Only the account-update reply produces the success toast.
					if (msg.arg1 == Constants.MODIFY_HEAD) {
						activity.showHeadChanged();
					}
					break;
				case Macro.HTTP_FILE_SUCCESS:
					JSONObject json = (JSONObject) msg.obj;
					activity.uploadCallback(json);
					break;
				}
			}

		}
	}

}
