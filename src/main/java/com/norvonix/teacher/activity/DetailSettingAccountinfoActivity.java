/*
 * Shows the signed-in user's account screen for the current student. The header picture, names,
 * class and phone come from UserDataManager, and the other guardians come from a request sent at
 * start. Requests post their replies to EventHandler on the UI thread, which sends the guardian
 * list to parseParentsJsonObject and upload replies to uploadCallback. Changing the picture goes
 * from ImageOperationActivity to onActivityResult, which shows a local 50 by 50 copy and uploads
 * the file, then to uploadCallback, which stores the new URL and links it to the student. When the
 * user's isfirst flag is set, guardians can be added, edited and deleted through
 * NewAccountActivity and a confirm dialog.
 */
package com.norvonix.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.activity.image.ImageOperationActivity;
import com.norvonix.teacher.adapter.ParentsAdapter;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.http.UploadRequest;
import com.norvonix.teacher.common.util.ImageUtils;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.ShareUtil;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.ClassItem;
import com.norvonix.teacher.model.GuardianBean;
import com.norvonix.teacher.model.School;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.model.User;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailSettingAccountinfoActivity extends BasicActivity {
	private RelativeLayout main_account_layout;
	private ListView parentsView;
	/**
	 * Guardians other than the signed-in user. It is created in initView, cleared by the handler
	 * before each reload and shared with the adapter, so it must be changed in place and never
	 * replaced.
	 */
	List<GuardianBean> parentsData;
	private ParentsAdapter parentsadapter;
	private ImageView headImg;
	private ImageView mBtnBack;
	/**
	 * Scaled copy of the last chosen picture, also stored on the current student item.
	 */
	private Bitmap headBitmap = null;
	private EventHandler handler = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initView because initView already sends the guardian request, and its
		// reply is posted to this handler.
		handler = new EventHandler(this);
		setContentView(R.layout.activity_account_manager);
		initView();
	}

	public void initView() {
		super.initLayout(false, "账号管理", true, false, "发布通知", R.id.img_settings,
				R.drawable.tab_settings_pressed);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DetailSettingAccountinfoActivity.this.finish();
			}
		});
		ImageButton add_account_btn = (ImageButton) findViewById(R.id.add_account_btn);
		// Only an account flagged isfirst may add guardians; the same flag gates the list's tap
		// and long-press actions in initDynamicData.
		if(UserDataManager.getInstance().getUser().isfirst){
			add_account_btn.setVisibility(View.VISIBLE);
		}else{
			add_account_btn.setVisibility(View.GONE);
		}
		headImg = (ImageView) findViewById(R.id.photo_view);
		TextView baby_name = (TextView) findViewById(R.id.baby_name);
		TextView school_class = (TextView) findViewById(R.id.school_class);
		TextView user_name_txt = (TextView) findViewById(R.id.user_name_txt);
		TextView role_txt = (TextView) findViewById(R.id.role_txt);
		TextView phone_txt = (TextView) findViewById(R.id.phone_txt);
		
		final User user=UserDataManager.getInstance().getUser();
		final School school=UserDataManager.getInstance().getSchool();
		final ClassItem classroom=UserDataManager.getInstance().getClassiterm();
		final StudentItem student=UserDataManager.getInstance().getStudentiterm();
		// The server picture is loaded whenever there is one; an empty URL shows the default head.
		ImageLoader.getInstance().displayImage(student.picture_url, headImg, ImageUtils.optionHead);
		baby_name.setText(student.student_name);
		school_class.setText(school.getSchool_name()+"---"+classroom.getClass_name());
		user_name_txt.setText(user.getName());
		role_txt.setText(user.relation);
		phone_txt.setText(user.account_no);
		headImg.setOnClickListener(mOnCLickListener);
		
		main_account_layout=(RelativeLayout)findViewById(R.id.main_account_layout);
		main_account_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Wraps the signed-in user as a GuardianBean so NewAccountActivity can edit the
				// user's own entry; self true and isnew false mark it as an edit of this account,
				// and a positive result refreshes the screen under RESULT_ADD_ACCOUNT.
				GuardianBean item=new GuardianBean();
				item.account_id=user.account_id;
				item.account_name=user.name;
				item.account_no=user.account_no;
				item.bitmap=user.bitmap;
				item.picture_url=user.picture_url;
				item.relation=user.relation;
				item.inout=user.isinout;
				Intent intent=new Intent();
				intent.putExtra("isnew", false);
				intent.putExtra("item", item);
				intent.putExtra("self", true);
				intent.setClass(DetailSettingAccountinfoActivity.this, NewAccountActivity.class);
				startActivityForResult(intent,Constants.RESULT_ADD_ACCOUNT);
			}
		});
		
		parentsData=new ArrayList<GuardianBean>();
		
		getParentsByStudentID();
		
	}

	private View.OnClickListener mOnCLickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(DetailSettingAccountinfoActivity.this,
					ImageOperationActivity.class);
			intent.putExtra("operate_type",
					Constants.TYPE_OPERATE_HEAD);
			startActivityForResult(intent, Constants.RESULT_OPERATION_HEAD);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK
				&& requestCode == Constants.RESULT_OPERATION_HEAD) {
			// The picker returns a list of paths under select_images, and only the first is used.
			@SuppressWarnings("unchecked")
			ArrayList<String> resultImages = (ArrayList<String>) data
					.getExtras().get("select_images");
			String image = resultImages.get(0);
			if(image.startsWith("file://")){
				String subStr = "file://";
				image = image.substring(subStr.length(), image.length());
			}

			// The small copy is shown at once, before the upload finishes, while the full file is
			// what gets uploaded.
			headBitmap = convertToBitmap(image, 50, 50);
			headImg.setImageBitmap(headBitmap);
			UserDataManager.getInstance().getStudentiterm().bitmap=headBitmap;
			uploadImage(image);
		}else if(resultCode == RESULT_OK
				&& requestCode == Constants.RESULT_ADD_ACCOUNT){
			// Reloads the guardian list and re-reads the user from UserDataManager so the header
			// matches what NewAccountActivity left there.
			getParentsByStudentID();
			TextView user_name_txt = (TextView) findViewById(R.id.user_name_txt);
			TextView role_txt = (TextView) findViewById(R.id.role_txt);
			TextView phone_txt = (TextView) findViewById(R.id.phone_txt);
			
			final User user=UserDataManager.getInstance().getUser();
			user_name_txt.setText(user.getName());
			role_txt.setText(user.relation);
			phone_txt.setText(user.account_no);
		}
	}

	/**
	 * 通过文件路径获取图片并进行压缩
	 *
	 * @param path
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		// Decodes in two passes. The first reads only the size, the second decodes with a sample
		// size, and the result is then scaled to exactly w by h, ignoring aspect ratio. A file that
		// cannot be decoded gives null.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为ture只获取图片大小
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 返回为空
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		// Both scales stay 0 when the picture already fits within w by h, giving an inSampleSize
		// of 0, which the decoder treats as no subsampling.
		if (width > w || height > h) {
			// 缩放
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		opts.inJustDecodeBounds = false;
		// The larger ratio wins, truncated to int. For example, 400 by 300 into 50 by 50 gives
		// ratios 8 and 6, so sample size 8 decodes about 50 by 37, which is then stretched to 50
		// by 50. The decoder rounds down to a power of two, so 300 by 200 (ratio 6) is sampled by
		// 4.
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;
		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		if (decoded == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(decoded, w, h, true);
	}

	/**
	 * Both an upload success and an upload failure come back to the handler and are passed to
	 * uploadCallback.
	 */
	private void uploadImage(String image) {
		UploadRequest uploadRequest = new UploadRequest(handler,
				Macro.uploadUrl, 0, image, "");
		uploadRequest.uploadRequest();
	}

	/**
	 * json is the upload reply. On success the new URL is stored on the student and saved, and the
	 * picture is linked to the student id (sent under account_id) with type 2 and tag 1011. A null
	 * reply (a failed upload, 276) or one without a target shows a failure toast.
	 */
	private void uploadCallback(JSONObject json) {
		if (json != null && json.optJSONObject("target") != null) {
			JSONObject data = json.optJSONObject("target");
			long fileId = data.optLong("picture_id");
			String headUrl=data.optString("picture_url");
			// The new URL is stored before the follow-up request, so the saved student carries it
			// even if that request fails; a failed save leaves only the in-memory copy updated.
			UserDataManager.getInstance().getStudentiterm().picture_url = headUrl;
			try {
				ShareUtil.getInstance().saveObject("student", UserDataManager.getInstance().getStudentiterm());
			} catch (IOException e) {
			}
			// Five keys paired with five values in the same order, and the count given to
			// buildPostParams is the number of pairs.
			String[] key = { "account_id", "picture_id", "type", "name", "sex" };
			Object[] value = {
					UserDataManager.getInstance().getStudentiterm().student_id,
					fileId, 2, "", "" };
			String params = Util.buildPostParams(5, key, value);
			new HttpRequest(handler, Macro.modifySelfAccountUrl, Constants.MODIFY_HEAD)
					.postRequest(params);
		} else {
			Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks for every guardian of the current student. The reply arrives as a JSON success tagged
	 * GET_STUDENT_PARENTS, and the handler clears parentsData before parsing it.
	 */
	private void getParentsByStudentID() {
		String url = Macro.getStudentParentsUrl
				+ "?student_id="
				+ UserDataManager.getInstance().getStudentiterm().student_id;
		new HttpRequest(handler, url, Constants.GET_STUDENT_PARENTS).getRequest();
	}

	private void parseParentsJsonObject(JSONObject rootNode) {
		if (rootNode != null) {
			int code = rootNode.optInt("code");
			// Only code 0 with a target array fills the list and builds the adapter; otherwise
			// parentsData stays cleared.
			if (code == 0) {
				JSONArray parents = rootNode.optJSONArray("target");
				if (parents != null) {
					int len = parents.length();
					for (int i = 0; i < len; i++) {
						JSONObject parent = parents.optJSONObject(i);
						if (parent != null) {
							GuardianBean item = new GuardianBean();
							item.student_id = parent.optLong("student_id");
							item.account_name = parent.optString("account_name");
							item.account_id = parent.optLong("account_id");
							item.picture_id = parent.optLong("picture_id");
							item.picture_url = parent.optString("picture_url");
							// Only a non-empty URL triggers notifyObtainImage.
							if (item.picture_url != null&&!item.picture_url.equals("")) {
								item.notifyObtainImage();
							}
							item.account_no = parent.optString("account_no");
							item.is_first = parent.optBoolean("is_first");
							item.relation=parent.optString("relation");
							item.inout=parent.optBoolean("parent_inout");
							// Skips the signed-in user's own entry, which the header already
							// shows, by comparing the two account ids by value.
							if(item.account_id.compareTo(UserDataManager.getInstance().getUser().getAccount_id())!=0){
								parentsData.add(item);
							}
						}
					}
					// Runs once per successful reply, so each reload builds a new adapter and sets
					// the listeners again.
					initDynamicData();
				}
			}

		}
	}

	/**
	 * Binds parentsData to a new ParentsAdapter. For an isfirst account, a tap opens the guardian
	 * in NewAccountActivity for editing with self false, and a long press asks to delete it.
	 */
	public void initDynamicData() {
		parentsView=(ListView)findViewById(R.id.add_account_list);
		parentsadapter = new ParentsAdapter(this,
				parentsData);
		parentsView.setAdapter(parentsadapter);
		if(UserDataManager.getInstance().getUser().isfirst){
		parentsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				GuardianBean item = (GuardianBean) parentsadapter.getItem(position);
				Intent intent=new Intent();
				intent.putExtra("isnew", false);
				intent.putExtra("item", item);
				intent.putExtra("self", false);
				intent.setClass(DetailSettingAccountinfoActivity.this, NewAccountActivity.class);
				startActivityForResult(intent,Constants.RESULT_ADD_ACCOUNT);
			}
		});
		}
		if(UserDataManager.getInstance().getUser().isfirst){
		parentsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				GuardianBean item;
				
					item = (GuardianBean) parentsadapter.getItem(position);
					deleteGuardian(item,position);
					return true;
				
			}
		});
		}
	}

	public void deleteGuardian(final GuardianBean item,final int position){
		new AlertDialog.Builder(this)    
		.setMessage("确认要删除该账户吗?")   
		.setTitle("提示")    
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {    
		public void onClick(DialogInterface dialog, int whichButton){ 
			// The row is removed at the long-pressed position before the request is sent, so the
			// list updates without waiting for the reply; the handler does not parse that reply
			// beyond refreshing the adapter.
			parentsData.remove(position);
			parentsadapter.notifyDataSetChanged();
			new HttpRequest(handler, Macro.deleteParents
					+ "?account_id=" + item.account_id
					+ "&student_id=" + item.student_id, 1002)
					.getRequest();
		}    
		})    
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		})    
		.show(); 
	
		
	}
	
	/**
	 * Takes a View so it can serve as a click handler. It opens NewAccountActivity with isnew true
	 * and no item, and the result returns under RESULT_ADD_ACCOUNT.
	 */
	public void openAddAccount(View v) {
		Intent intent=new Intent();
		intent.putExtra("isnew", true);
		intent.setClass(this, NewAccountActivity.class);
		startActivityForResult(intent,Constants.RESULT_ADD_ACCOUNT);
	}

	/**
	 * Holds the activity weakly so a pending request does not keep it alive. Messages that arrive
	 * after it is gone are dropped. 275 means upload done, 276 upload failed, 259 network error, and
	 * 272 success with the request tag in arg1.
	 */
	private static class EventHandler extends Handler {

		private final WeakReference<DetailSettingAccountinfoActivity> mActivity;

		public EventHandler(DetailSettingAccountinfoActivity activity) {
			mActivity = new WeakReference<DetailSettingAccountinfoActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DetailSettingAccountinfoActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				switch (what) {
				// upload finished, or failed
				case Macro.HTTP_FILE_FAILED:
				case Macro.HTTP_FILE_SUCCESS:
					JSONObject json = (JSONObject) msg.obj;
					activity.uploadCallback(json);
					break;
				// network error
				case Macro.NETWORK_ERROR:
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;
				// request succeeded
				case Macro.HTTP_JSON_SUCCESS:
					JSONObject rootNode = (JSONObject) msg.obj;
					// Only the guardian list reply is parsed; other JSON replies on this handler,
					// such as the picture link and the delete, only reach the refresh below.
					if (msg.arg1 == Constants.GET_STUDENT_PARENTS) {
						activity.parentsData.clear();
						activity.parseParentsJsonObject(rootNode);
					}
					break;
				}
				// Runs after every message, errors included; the adapter stays null until the
				// first guardian list has been parsed.
				if (activity.parentsadapter != null) {
					activity.parentsadapter.notifyDataSetChanged();
				}
			}
		}
	}
}
