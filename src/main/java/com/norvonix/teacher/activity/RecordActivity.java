/*
 * Lets a user compose a post of text and photos, picked from an album screen or taken with the
 * camera, then uploads it as one multipart HTTP POST. The chosen paths collect in mPathShow, which
 * the nine-grid view shows and the delete listener trims. After every change the shared static
 * AppConfig.max_pic is set to how many more pictures may be added, and both add buttons refuse
 * when it is zero. Publishing either starts a ScaleThread over the paths or sends an empty
 * message, and either way mHandler builds the file parts and form fields and sends the request.
 * mReceiver sorts the response by status, and on a success code onResultOk clears a file directory
 * and closes the screen.
 */
package com.norvonix.teacher.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.teacher.AppConfig;
import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.common.file.FileMgr;
import com.norvonix.teacher.common.file.FileUtils;
import com.norvonix.teacher.common.http.CommonParams;
import com.norvonix.teacher.common.http.ConnectionHelper;
import com.norvonix.teacher.common.http.PostFileBody;
import com.norvonix.teacher.common.threadpool.ScaleThread;
import com.norvonix.teacher.common.util.T;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.Operation;
import com.norvonix.teacher.view.NineGridView;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends BasicActivity{

	private ImageView mBtnBack;
	private Button mBtnPublish;
	private EditText mEditText;
	private GridView mOperateGrid;
	private NineGridView mGridView;
	public ArrayList<String> mPathShow;
	public View mProgress;
	private ArrayList<Operation> expressions;
	private ImageView mExpress;
	private Long businessid;
	/**
	 * Absolute path of the file the camera is asked to write; it is set just before the camera is
	 * launched and read back when its result arrives.
	 */
	private String carmeraPath;
	/**
	 * Receiver choices from the request_select result; an absent extra resets each one to empty,
	 * and both empty means the whole class.
	 */
	private String groupIds = "";
	private String studentIds = "";
	private TextView viewBaby;
	private LinearLayout mLayoutClassshow;
	private RelativeLayout mLayoutSendto;
	/**
	 * Request code that onActivityResult matches for the receiver choice.
	 */
	private int request_select = 1000;
	private boolean isExpress = false;
	private int type;
	private int role;
	private View.OnClickListener mOnCLickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btn_record_photo:
				// With no slots left, adding is refused here, before the album screen is opened.
				if(AppConfig.max_pic == 0){
					T.showShort(getBaseContext(), R.string.toast_max_pic);
				}else {
					Intent intentp = new Intent(RecordActivity.this,AlbumGridActivity.class);
					intentp.putExtra("operate_type", Constants.TYPE_OPERATE_PIC);
					startActivityForResult(intentp,Constants.RESULT_OPERATION_IMAGE);
				}
				break;
			case R.id.btn_record_camera:
				if(AppConfig.max_pic == 0){
					T.showShort(getBaseContext(), R.string.toast_max_pic);
				}else {
					// The camera app is told to write the full-size picture to a new file in the
					// image-take folder, named by the current time in milliseconds.
					Intent intentc = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File dirFile = FileUtils.getImageTakeFile(RecordActivity.this);
					File carmeraFile = new File(dirFile,System.currentTimeMillis()+".jpg");//照片的名称
					carmeraPath = carmeraFile.getAbsolutePath();
					Uri mOutPutFileUri = Uri.fromFile(carmeraFile);
					intentc.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
					startActivityForResult(intentc, Constants.RESULT_OPERATION_IMAGE_TAKE);
				}
				break;
			default:
				break;
			}
		}
		
	};

	private View.OnClickListener mPublishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String content = mEditText.getText().toString();
			// Something must be posted, either text or at least one picture; only emptiness is
			// checked, so whitespace-only text passes.
			if(!TextUtils.isEmpty(content) || mPathShow.size() > 0){
				if(mPathShow.size() > 0){
					// With pictures, the thread works on the path list and reports to mHandler;
					// without, an empty message reaches the same handler with a null obj, so no
					// file parts are built.
					ScaleThread thread = new ScaleThread(getBaseContext(), mPathShow, mHandler);
					thread.start();
				}else {
					mHandler.sendMessage(new Message());
				}
				// The progress view stays up until mReceiver hides it.
				mProgress.setVisibility(View.VISIBLE);
				if(AppConfig.phoneType == 3){
					AppConfig.notiGrow = true;
				}
			}else {
				T.showShort(getBaseContext(),R.string.toast_show_notnull);
			}
		}
	};
	
	/**
	 * Built as a field with the no-argument constructor, so it handles messages on the thread that
	 * created the activity; msg.obj is read as a list of paths, or null when there is nothing to
	 * upload.
	 */
	private Handler mHandler = new Handler() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArrayList<String> path = (ArrayList<String>)msg.obj;
			List <PostFileBody> fileBodies = new ArrayList<PostFileBody>();
			if(path != null){
				for (int i = 0; i < path.size(); i++) {
					String p = path.get(i);
					String resizepath = FileMgr.compressImage(p);
					// No copy (no image, or no room for it): the picture goes as it is.
					File f = new File(resizepath != null ? resizepath : p);
					// Part names carry the list index, so the third picture is sent as images[2].
					PostFileBody body = new PostFileBody("images["+i+"]", f);
					fileBodies.add(body);
				}
			}
			String content = mEditText.getText().toString();
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("content", content));
			// Both known types send the text twice, as content and title, and differ in
			// reference_id and type: the current class id with type 2, or the businessid extra
			// with type 3; any other type sends only content.
			if(type == Constants.CLASS_SPACE){
				mList.add(new BasicNameValuePair("reference_id", String.valueOf(UserDataManager.getInstance().getClassiterm().class_id)));
				mList.add(new BasicNameValuePair("type", "2"));
				mList.add(new BasicNameValuePair("title", content));
				mList.add(new BasicNameValuePair("account_id", String.valueOf(UserDataManager.getInstance().getUser().account_id)));
			}else if(type == Constants.CLASS_ALBUMN){
				mList.add(new BasicNameValuePair("reference_id", String.valueOf(businessid)));
				mList.add(new BasicNameValuePair("type", "3"));
				mList.add(new BasicNameValuePair("title", content));
				mList.add(new BasicNameValuePair("account_id", String.valueOf(UserDataManager.getInstance().getUser().account_id)));
			}
			// The request id is 0, and the response comes back through mReceiver.
			ConnectionHelper.obtainInstance().httpPost(CommonParams.postClassShowCreate(), 0, mList, fileBodies, mReceiver);
		}
	};

	private View.OnClickListener mBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		// Caller extras choose where the post goes; a missing extra reads as 0.
		type = getIntent().getIntExtra("businesstype", 0);
		role = getIntent().getIntExtra("role", 0);
		businessid = getIntent().getLongExtra("businessid",0);
		super.initLayout(false,"新建",true,true,"发布",R.id.img_settings,R.drawable.tab_settings_pressed);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(mBackListener);
		mBtnPublish = (Button) findViewById(R.id.public_head_in);
		mBtnPublish.setOnClickListener(mPublishListener);
		mOperateGrid = (GridView) findViewById(R.id.expression_grid);
		mEditText = (EditText) findViewById(R.id.edittext_record);
		mGridView = (NineGridView) findViewById(R.id.addview_record);
		mPathShow = new ArrayList<String>();
		mGridView.setAdapter(mPathShow);
		mGridView.setOnDeleteListener(mOnDeleteListener);
		findViewById(R.id.btn_record_camera).setOnClickListener(mOnCLickListener);
		findViewById(R.id.btn_record_photo).setOnClickListener(mOnCLickListener);
		mProgress = findViewById(R.id.progress_record_create);
		mProgress.setBackgroundColor(getResources().getColor(R.color.color_progress));
		// The limit is static and shared, so it is reset to the full count each time this screen
		// is created.
		AppConfig.max_pic = Constants.PIC_MAX_SIZE;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the list and the limit untouched.
		if(resultCode == RESULT_OK){
			if(requestCode == Constants.RESULT_OPERATION_IMAGE){
				if(data != null && data.getExtras() != null){
					// The album screen returns its selection under select_images; the count left
					// is then recomputed, so with three paths shown it becomes the limit minus
					// three.
					mPathShow.addAll((ArrayList<String>)data.getExtras().get("select_images"));
					mGridView.notifyDataSetChanged(mPathShow);
					AppConfig.max_pic = Constants.PIC_MAX_SIZE - mPathShow.size();
				}
			}else if(requestCode == Constants.RESULT_OPERATION_IMAGE_TAKE){
				if(!TextUtils.isEmpty(carmeraPath)){
					mPathShow.add("file://"+carmeraPath);
					mGridView.notifyDataSetChanged(mPathShow);
					AppConfig.max_pic = Constants.PIC_MAX_SIZE - mPathShow.size();
				}
			}else if(requestCode == request_select){
				if(data != null && data.getExtras() != null){
					if(data.getExtras().getString("group_id") != null){
						groupIds = data.getExtras().getString("group_id");
					}else {
						groupIds = "";
					}
					if(data.getExtras().getString("student_id") != null){
						studentIds = data.getExtras().getString("student_id");
					}else {
						studentIds = "";
					}
				}
				// Both empty means no narrowing, so the label shows the all-class text.
				if(TextUtils.isEmpty(groupIds) && TextUtils.isEmpty(studentIds)){
					viewBaby.setText(R.string.all_class);
				}else {
					viewBaby.setText(R.string.some_baby);
				}
			}
		}
	}
	
	private NineGridView.OnDeleteListener mOnDeleteListener = new NineGridView.OnDeleteListener() {
		
		@Override
		public void delete(int pos) {
			// pos indexes mPathShow, the same list the grid was given in onCreate; removing a path
			// frees one slot.
			mPathShow.remove(pos);
			AppConfig.max_pic = Constants.PIC_MAX_SIZE - mPathShow.size();
		}
	};
	
	/**
	 * Orders files newest first by last-modified time; it never returns 0, so equal times compare
	 * as if the first file were older.
	 */
	public class FileComparator implements Comparator<File> 
	{ 
	    public int compare(File file1, File file2) 
	    { 
	        if (file1.lastModified() > file2.lastModified()) 
	            return -1; 
	        else 
	            return 1; 
	    } 
	} 
	
	/**
	 * Accepts names that end in .jpg in any letter case, such as PHOTO.JPG.
	 */
	public FileFilter fileFilter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			String path = pathname.getName().toLowerCase();
			return path.endsWith(".jpg");
		}
	};
	/**
	 * Each cell is a new ImageView showing the drawable whose resource id the Operation holds;
	 * views are not reused, and getItem and getItemId return fixed values.
	 */
	private class OperationGridAdapter extends BaseAdapter{

		private ArrayList<Operation> mList;
		
		public OperationGridAdapter(ArrayList<Operation> operation){
			mList = operation;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(RecordActivity.this);
			iv.setImageResource(mList.get(position).getId());
			return iv;
		}
		
	}
	
	/**
	 * Closes the screen when the dialog button it is attached to is pressed.
	 */
	private DialogInterface.OnClickListener sureClick = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};
	
	public ConnectionHelper.RequestReceiver mReceiver = new ConnectionHelper.RequestReceiver() {
		
		@Override
		public void onResult(int resultCode, int reqId, Object tag, String resp) {
			// The spinner is hidden first, whatever the outcome.
			if(mProgress != null){
				mProgress.setVisibility(View.GONE);
			}
			// The codes -1, 500 and 408 are handled before any JSON is read; 500 also saves the
			// raw body to a cache file named error, then a 14-digit timestamp, then .txt.
			if(resultCode == -1){
				T.showShort(getBaseContext(),R.string.net_error);
				onResultError(reqId);
			}else if(resultCode == 500){
				T.showShort(getBaseContext(), resp);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
			    String dateString = formatter.format(System.currentTimeMillis()); 
				String path = FileUtils.getCachDir(getBaseContext())+"/error"+dateString+".txt";
				FileUtils.writeFileSdcard(path, resp);
				onResultError(reqId);
			}else if(resultCode == 408){
				T.showShort(getBaseContext(),R.string.time_out);
				onResultError(reqId);
			}else {
				try {
					JSONObject object = new JSONObject(resp);
					int code = object.getInt("code");
					JSONObject errors = object.optJSONObject("errors");
					// Field errors are shown as a toast but do not decide the outcome; only code
					// does.
					if(errors != null){
						T.showShort(getBaseContext(), errors.toString());
					}
					if (code == Constants.JSON_CODE_SUCCESS) {
						onResultOk(object, reqId);
					}else {
						T.showShort(getBaseContext(), object.getString("message"));
						onResultError(reqId);
					}
				} catch (JSONException e) {
					// A body that is not JSON, or that lacks code, is treated as a failure.
					e.printStackTrace();
					onResultError(reqId);
				}

			}
		}
		
		@Override
		public void onRequestCanceled(int reqId, Object tag) {
		}
	};
	
	@Override
	public void onResultOk(JSONObject object, int reqId) {
		super.onResultOk(object, reqId);
		// Clears the directory that getFileFile returns, once the post has succeeded.
		FileUtils.deleteFile(FileUtils.getFileFile(getBaseContext()));
		// A missing message is ignored, and the screen closes either way.
		try {
			T.showShort(getBaseContext(), object.getString("message"));
		} catch (JSONException e) {
		}
		finish();
	}
	
	/**
	 * Empty hook, called on every failure path of mReceiver.
	 */
	public void onResultError(int reqId) {
	}
	
	
}
