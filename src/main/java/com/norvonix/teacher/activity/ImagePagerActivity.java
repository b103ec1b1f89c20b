/*
 * Shows the image paths passed in the launching intent as swipeable pages, opening at the intent's
 * index or at the position saved before a restore. When the intent's download flag is true, a save
 * button appears. The button captures the current page's image as a bitmap, writes it as a
 * time-stamped JPEG into the app's image folder, shows the path and asks the media scanner to
 * index the new file. Back only finishes the screen.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.polites.android.GestureImageView;
import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.PageAdapter;
import com.norvonix.teacher.common.file.FileUtils;
import com.norvonix.teacher.common.util.ImageUtils;
import com.norvonix.teacher.common.util.T;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerActivity extends BasicActivity {
	public static final String KEY_IMAGE_LIST = "images";
	public static final String KEY_IMAGE_INDEX = "index";
	public static final String KEY_NEED_DOWNLOAD = "need_download";
	public static final String KEY_SELECT_IMAGE_LIST = "select_images";

	ViewPager pager;
	DisplayImageOptions options;

	private final static String STATE_POSITION = "STATE_POSITION";
	
	//图片列表
	private ArrayList<String>	mImages;
	
	private ImageView mBtnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		// The extras must be present and the list entry must hold an ArrayList of strings; this
		// list feeds PageAdapter as the page sources.
		mImages = (ArrayList<String>) getIntent().getExtras().get(KEY_IMAGE_LIST);
		
		super.initLayout(false, "照片详情", true, false, "历史课程",
				R.id.img_class, R.drawable.tab_class_pressed);
		
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		int pagerPosition = getIntent().getExtras().getInt(KEY_IMAGE_INDEX);
		// A restored position wins over the intent's index, so recreating the screen keeps the
		// page the user was on.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PageAdapter(this, mImages));
		pager.setCurrentItem(pagerPosition); 

		boolean needDownload = getIntent().getBooleanExtra(KEY_NEED_DOWNLOAD,
				false);
		// The flag defaults to false, so the save button is only shown and wired when the caller
		// asks for it.
		if (needDownload) {
			Button btnSave = (Button) findViewById(R.id.pager_btn);
			btnSave.setVisibility(View.VISIBLE);
			btnSave.setOnClickListener(mOnClickListener);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Without super: BasicActivity's saved mark would close every screen when this one is restored.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 首先保证sdcard可读写
			File mFile = FileUtils.getImageSaveFile(getApplicationContext());
			// A null save file means the storage can't be used, so the user gets the no-sdcard
			// message and nothing is written.
			if (mFile == null) {
				T.showShort(ImagePagerActivity.this.getBaseContext(),
						getResources().getString(R.string.no_sdcard));
				return;
			}
			
			int position = pager.getCurrentItem();
        	// The current index is used as a view id, so each page view in the pager must carry
        	// its position as its id for this lookup to find it.
        	View v1 = pager.findViewById(position);
			GestureImageView mImageView = (GestureImageView) v1.findViewById(R.id.image);
			// The drawing cache is enabled first so getDrawingCache returns a bitmap of what the
			// image view shows, then it is turned off once the file is written.
			mImageView.setDrawingCacheEnabled(true);
			Bitmap bitmap = mImageView.getDrawingCache();
			// 重命名当前文件，保存到sd卡
			String mFilePath = FileUtils.getImageSaveDir(getApplicationContext())
					+ "/" + System.currentTimeMillis() + ".jpg";
			ImageUtils.saveBitmap2file(bitmap, mFilePath);
			mImageView.setDrawingCacheEnabled(false);
			bitmap.recycle();
			T.showShort(
					ImagePagerActivity.this.getBaseContext(),
					getResources().getString(R.string.save_to) + mFilePath);
			// 更新图库
			try {
				Uri uri = Uri.parse("file://" + mFilePath);
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				sendBroadcast(intent);
			} catch (Exception e) {
			}
		}
	};
}
