/*
 * Lists the device's image albums in a grid and returns the images picked from one album to the
 * caller. onCreate shows a progress view and starts ReadImageThread, which queries the media
 * store, groups the images by parent directory into mAlbums and mImages, then posts message 0 to
 * myHandler. The handler builds one cover item per album and fills the grid. A tap opens
 * ImageGridActivity for that album, and its "select_images" result is passed back unchanged as
 * this activity's own result.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.AlbumAdapter;
import com.norvonix.teacher.model.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumGridActivity extends BasicActivity {
	
	/**
	 * Request code for ImageGridActivity; onActivityResult acts only on results that carry it.
	 */
	private int REQUEST_PIC = 1000;
	private ImageView mBtnBack;
	private GridView mGridView;
	private View mProgress;
	private Map<String, ArrayList<ImageItem>> mImages;
	/**
	 * mAlbums keeps album names in first-seen order, which becomes the grid position order;
	 * mImages maps each name to its image list.
	 */
	private ArrayList<String> mAlbums;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_grid);
		
		super.initLayout(false, "相册", true, false, "发布通知", R.id.img_settings, R.drawable.tab_settings_pressed);
		mBtnBack = (ImageView)findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(mBackListener);
		
		mProgress = findViewById(R.id.album_progress);
		mProgress.setVisibility(View.VISIBLE);
		mGridView = (GridView)findViewById(R.id.grid_view);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		mAlbums = new ArrayList<String>();
		mImages = new HashMap<String, ArrayList<ImageItem>>();
		
		new ReadImageThread().start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only a result with extras is forwarded; a RESULT_OK without data leaves this screen
			// open.
			if (requestCode == REQUEST_PIC && data != null && data.getExtras() != null) {
				Intent intent = new Intent();
				intent.putExtra("select_images", (ArrayList<ImageItem>)data.getExtras().get("select_images"));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back also reports RESULT_OK, but with no intent, so the caller receives no
		// "select_images".
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	private View.OnClickListener mBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(AlbumGridActivity.this, ImageGridActivity.class);
			// A grid position equals an index in mAlbums because the handler builds the covers in
			// that same order.
			ArrayList<ImageItem> list = mImages.get(mAlbums.get(position));
			intent.putExtra("images", list);
			// Passes the caller's "operate_type" through, defaulting to 0; the launching intent
			// must carry extras, or getExtras() is null here.
			intent.putExtra("operate_type", getIntent().getExtras().getInt("operate_type", 0));
			startActivityForResult(intent, REQUEST_PIC);
		}
	};
	
	private class ReadImageThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			// Rows come newest-first by DATE_MODIFIED, so each album list starts with its newest
			// image.
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					null, MediaStore.Images.Media.MIME_TYPE + "=? or " 
							+ MediaStore.Images.Media.MIME_TYPE + "=? or " 
							+ MediaStore.Images.Media.MIME_TYPE + "=? or " 
							+ MediaStore.Images.Media.MIME_TYPE + "=?", 
					new String[]{"image/jpeg", "image/png", "image/bmp", "image/jpg"}, 
					MediaStore.Images.Media.DATE_MODIFIED + " desc");
			while(null != cursor && cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
				long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
				
				// the parent directory name is used as the album name
				String[] strs = path.split("/");
				// For "/sdcard/DCIM/Camera/a.jpg" the split ends with "Camera" and "a.jpg", so the
				// album name is "Camera".
				String albumName = strs[strs.length - 2];
				if (!mAlbums.contains(albumName)) {
					mAlbums.add(albumName);
					ArrayList<ImageItem> mList = new ArrayList<ImageItem>();
					mImages.put(albumName, mList);
				}
				ImageItem image = new ImageItem(id, "file://" + path, displayName, size, date);
				ArrayList<ImageItem> mList = mImages.get(albumName);
				mList.add(image);
			}
			if (cursor != null) {
				cursor.close();
			}
			// Sent after the cursor is closed and every row is grouped, so the handler only sees
			// finished lists.
			myHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread where
	 * the grid and progress view may be changed.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// If no images were found, no adapter is set and the progress view stays visible.
				if (mAlbums.size() > 0) {
					ArrayList<ImageItem> mAlbum = new ArrayList<ImageItem>();
					for(int i=0;i<mAlbums.size();++i) {
						ArrayList<ImageItem> im = mImages.get(mAlbums.get(i));
						// The first, newest image of each album becomes its cover; a new ImageItem
						// is built so the count and album name set below leave the item in mImages
						// as it was.
						ImageItem image = im.get(0);
						ImageItem newImage = new ImageItem(image.getId(), image.getPath(), image.getDisplayName(), image.getSize(), image.getDate());
						newImage.setCount(im.size());
						newImage.setDisplayName(mAlbums.get(i));
						mAlbum.add(newImage);
					}
					AlbumAdapter mAdapter = new AlbumAdapter(AlbumGridActivity.this, mAlbum);
					mGridView.setAdapter(mAdapter);
					mProgress.setVisibility(View.GONE);
				}
			}
		}
	};
	
	
}
