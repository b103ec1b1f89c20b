/*
 * Shows a grid of photos held by the shared PhotoManager and lets the user tick several of them.
 * Tapping a cell flips its item's flag. Confirm collects the selected paths and passes them under
 * the "pics" extra, either back to the caller when needReturnData is set or straight on to
 * DetailPhotoEditActivity. NotifyHandler receives the manager's messages: message 1 fetches images
 * and then refreshes, while REFRESH_CODE only refreshes. onDestroy clears the manager's data.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.PhotoSelectAdapter;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.manager.PhotoManager;
import com.norvonix.teacher.model.PhotoItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 多选图片界面
 */
public class DetailPhotoSelectActivity extends BasicActivity {

	private GridView gridView;
	private Button btnOk;

	private NotifyHandler handler;
	private PhotoManager pMgr = null;
	private PhotoSelectAdapter adapter = null;
	/**
	 * 是否需要返回数据
	 */
	private boolean needReturnData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_photo_select);

		handler = new NotifyHandler(this);

		getIntentData();

		pMgr = PhotoManager.getInstance();
		gridView = (GridView) findViewById(R.id.photo_gridview);

		// The photo data is prepared before the adapter is created and attached to the grid. The
		// handler is set first, so a load that ends before onResume still refreshes the grid.
		pMgr.setNotifyHandler(handler);
		pMgr.initPhotoImages();

		adapter = new PhotoSelectAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);

		btnOk = (Button) findViewById(R.id.btn_confirm);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getSelectedPhotos();
			}
		});
	}

	/**
	 * 获取传入的参数
	 */
	private void getIntentData() {
		Intent intent = this.getIntent();
		if (intent != null) {
			if (intent.hasExtra("needReturnData")) {
				needReturnData = intent.getBooleanExtra("needReturnData", false);
			}
		}
	}

	@Override
	protected void onResume() {
		// Points the manager back at this screen's handler each time the screen returns to the
		// foreground.
		pMgr.setNotifyHandler(handler);
		super.onResume();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The flag is stored on the PhotoItem itself.
			final PhotoItem item = (PhotoItem) adapter.getItem(position);
			item.isSelected = !item.isSelected;
			notifyDataChanged();
		}
	};

	private void getSelectedPhotos() {
		ArrayList<String> pics = pMgr.getSelectedPhotos();
		// An empty selection keeps the screen open with a hint.
		if (pics.size() == 0) {
			// 如果没有选择图片
			Toast.makeText(this, R.string.no_pic_select, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent();
			// 将选择的图片路径传递出去
			intent.putStringArrayListExtra("pics", pics);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Either way the screen finishes; "pics" is the key that DetailPhotoEditActivity
			// reads.
			if (needReturnData) {
				setResult(RESULT_OK, intent);
				finish();
			} else {
				intent.setClass(this, DetailPhotoEditActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放调用过多缓存内存
		pMgr.clearData();
	}

	private void notifyExcuteTask() {
		// 这里是通过消息中心，去缓存获取对应的图片
		pMgr.notifyObtainImage();
		// 再通知adapter重新加载每个Item的显示
		notifyDataChanged();
	}

	private void notifyDataChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 消息处理器
	 * @desc Handler hold a weak reference to Activity	
	 */
	private static class NotifyHandler extends Handler {
		private final WeakReference<DetailPhotoSelectActivity> mActivity;

		public NotifyHandler(DetailPhotoSelectActivity activity) {
			mActivity = new WeakReference<DetailPhotoSelectActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			DetailPhotoSelectActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				switch (what) {
				case 1: {
					// 获取图片
					activity.notifyExcuteTask();
				}
					break;
				case Macro.REFRESH_CODE: {
					// 更新列表显示
					activity.notifyDataChanged();
				}
					break;
				default:
					break;
				}
			}

		}
	}
}
