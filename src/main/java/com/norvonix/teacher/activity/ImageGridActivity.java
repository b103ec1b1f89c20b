/*
 * Shows the ImageItems from the "images" extra as a grid and returns the chosen paths under
 * "select_images". operate_type picks the mode. For TYPE_OPERATE_HEAD a tap opens
 * ClipImageActivity, and the clipped path comes back as a one-item list. Otherwise a tap opens
 * ImagePagerActivity, and check marks pick up to AppConfig.max_pic pictures, which the sure button
 * returns. The check listener keeps each item's select flag and mSelects in step.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.teacher.AppConfig;
import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.activity.image.ClipImageActivity;
import com.norvonix.teacher.adapter.ImageAdapter;
import com.norvonix.teacher.common.util.T;
import com.norvonix.teacher.model.ImageItem;

import java.util.ArrayList;

public class ImageGridActivity extends BasicActivity  {
	private ImageView mBtnBack;
	private GridView mGridView;
	private ImageAdapter mAdapter;
	private RelativeLayout mLayout;
	private ArrayList<ImageItem> mImages;

	/**
	 * Positions currently checked; its size is compared against max.
	 */
	private ArrayList<Integer> mSelects;
	private int max;
	private int type = 0;
	private int REQUEST_CLIP = 2001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		super.initLayout(false, "相册", true, false, "发布通知", R.id.img_settings,R.drawable.tab_settings_pressed);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(mBackListener);
		mImages = (ArrayList<ImageItem>) getIntent().getExtras().get("images");
		type = getIntent().getExtras().getInt("operate_type");
		mGridView = (GridView) findViewById(R.id.grid_view);	
		// In head mode the adapter gets no check listener, so a picture is picked only through the
		// clip screen.
		if(type == Constants.TYPE_OPERATE_HEAD){
			mAdapter = new ImageAdapter(this, mImages, null);
		}else{
			mAdapter = new ImageAdapter(this, mImages, mOnCheckedChangeListener);
		}
		
		findViewById(R.id.setting_image_grid_sure).setOnClickListener(mSureClick);
		mGridView.setAdapter(mAdapter);
		

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(type != Constants.TYPE_OPERATE_HEAD){
					ArrayList<String> paths = new ArrayList<String>();
					// The pager gets every path, not just the checked ones, and opens at the
					// tapped position.
					for(int i = 0; i < mImages.size(); i++){
						paths.add(mImages.get(i).getPath());
					}
					Intent intent = new Intent(ImageGridActivity.this,ImagePagerActivity.class);
					intent.putExtra("images", paths);
					intent.putExtra("index", position);
					startActivity(intent);
				}else{	
					Intent intent = new Intent(ImageGridActivity.this,ClipImageActivity.class);
					intent.putExtra("path", mImages.get(position).getPath());
					startActivityForResult(intent,REQUEST_CLIP);
				}
				
			}
		});
		
		mSelects = new ArrayList<Integer>();
		max = AppConfig.max_pic;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode== REQUEST_CLIP){
			ArrayList<String> images = new ArrayList<String>();
			// The clipped path is wrapped in a list under the multi-select key, so a caller reads
			// both results the same way.
			images.add(data.getExtras().getString("path"));
			Intent intent = new Intent();
			intent.putExtra("select_images", images);
			setResult(RESULT_OK,intent);
			finish();
		}
		
	}
	private View.OnClickListener mBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	private View.OnClickListener mOnCheckedChangeListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			boolean isSelect = mImages.get(position).isSelect();
			isSelect = isSelect ? false : true;
			// Only checking is limited: with max positions already held, the tap shows a message
			// and changes nothing, while unchecking always succeeds.
			if (isSelect && mSelects.size() == max) {
				T.showShort(getBaseContext(), getResources().getString(R.string.max_pic_pre) +  AppConfig.max_pic + getResources().getString(R.string.max_pic_next));
			} else {
				mImages.get(position).setSelect(isSelect);
				if (isSelect) {
					mSelects.add(position);
					((ImageView) view).setImageResource(R.drawable.icon_checked);
				} else {
					if (mSelects.contains(position)) {
						// The cast removes by value: with mSelects [5, 2], unchecking position 2
						// removes the element 2, whereas remove(2) would target index 2, past the
						// end.
						mSelects.remove((Integer) position);
					}
					((ImageView) view).setImageResource(R.drawable.icon_unchecked);
				}
			}
		}
	};
	private View.OnClickListener mSureClick = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			ArrayList<String> images = new ArrayList<String>();
			// The result follows each item's select flag in grid order, not the order of the taps.
			for(int i = 0; i < mImages.size(); i++){
				ImageItem imageItem = mImages.get(i);
				if(imageItem.isSelect()){
					images.add(imageItem.getPath());
				}
			}
			if(images.isEmpty()){
				Toast.makeText(ImageGridActivity.this, "请选择一张图片", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				intent.putExtra("select_images", images);
				setResult(RESULT_OK,intent);
				finish();
			}
		}
	};
	@Override
	public void onBackPressed() {
		// Back reports RESULT_OK with no data intent, so no "select_images" reaches the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
