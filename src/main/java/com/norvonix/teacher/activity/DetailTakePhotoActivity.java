/*
 * Collects camera photos, shows them in a large gallery and a row of thumbnails, and passes the
 * list on to DetailPhotoEditActivity. The one list pics is shared state: both adapters read it by
 * position. Every add or delete notifies both adapters and then resizes the thumbnail grid. Photos
 * arrive through onActivityResult, which either clips and adds a photo at once or goes through a
 * crop step first. Long-pressing a thumbnail opens a menu that removes it.
 */
package com.norvonix.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.teacher.R;
import com.norvonix.teacher.common.file.FileMgr;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.manager.CameraUtil;
import com.norvonix.teacher.view.CustomListDialog;
import com.norvonix.teacher.view.MyGallery;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DetailTakePhotoActivity extends BasicActivity {
	private Button btnNext = null;
	private MyGallery gallery;
	private GridView gridView;
	private RelativeLayout addPhoto;
	/**
	 * Picture paths in display order; the same index means the same picture in the gallery and in
	 * the grid.
	 */
	private ArrayList<String> pics = null;
	private ImageAdapter imageAdapter;
	private GridViewAdapter gridViewAdapter;
	private CustomListDialog delMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_take_photo);
		// The list must exist before getIntentData fills it and before findView, whose adapters
		// and grid sizing read its size.
		pics = new ArrayList<String>();

		getIntentData();
		findView();

		setListener();
	}

	private void findView() {
		gallery = (MyGallery) findViewById(R.id.main_gallery);
		imageAdapter = new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);

		gridView = (GridView) findViewById(R.id.img_gridview);
		gridViewAdapter = new GridViewAdapter(this);
		gridView.setAdapter(gridViewAdapter);

		addPhoto = (RelativeLayout) findViewById(R.id.layout_add);
		btnNext = (Button) findViewById(R.id.btn_next);
		setGridViewWitdh();
	}

	/**
	 * Lays the thumbnails out as one row with one column per picture: with density 2 and three
	 * pictures, columns are 170 px, gaps 6 px, and the width is 3*170 + 2*6 = 522 px.
	 */
	private void setGridViewWitdh() {
		int cwidth = (int) (85 * Macro.density);

		gridView.setColumnWidth(cwidth);
		int iSize = pics.size();

		if (iSize == 0) {
			gridView.setVisibility(View.GONE);
		} else {
			gridView.setVisibility(View.VISIBLE);
		}

		gridView.setNumColumns(iSize);
		int width = iSize * cwidth + (iSize - 1) * (int) (Macro.density * 3f);
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.width = width;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		gridView.requestLayout();
	}

	/**
	 * Positions outside the list are ignored; after a removal both adapters and the grid width are
	 * refreshed, because all three depend on pics.size().
	 */
	private void delPics(int position) {
		if (position >= 0 && position <= pics.size() - 1) {
			pics.remove(position);
			imageAdapter.notifyDataSetChanged();
			gridViewAdapter.notifyDataSetChanged();
			setGridViewWitdh();
		}
	}

	private void addPics() {
		// Only the path is recorded here; the adapters decode the image later, each time they draw
		// it.
		String path = FileMgr.cameraPath + CameraUtil.getPhotoName();
		pics.add(path);
		imageAdapter.notifyDataSetChanged();
		gridViewAdapter.notifyDataSetChanged();
		setGridViewWitdh();
	}

	private void setListener() {
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		addPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CameraUtil.takePhoto(DetailTakePhotoActivity.this);
			}

		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid and gallery share positions, so a tapped thumbnail brings the same picture
				// up in the gallery.
				gallery.setSelection(position);
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				showDelMenu(position);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}

		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty list blocks moving on; otherwise the whole list goes to the edit screen
				// under "pics" and this screen finishes.
				if (pics == null || pics.size() == 0) {
					Toast.makeText(DetailTakePhotoActivity.this,
							R.string.no_picture_info, Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("pics", pics);
					intent.setClass(DetailTakePhotoActivity.this,
							DetailPhotoEditActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
			}

		});

	}

	/**
	 * Whichever menu entry is tapped, the dialog is dismissed and the picture at the position
	 * captured when the menu opened is removed.
	 */
	private void showDelMenu(final int position) {
		delMenu = new CustomListDialog(this, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int which, long id) {
				delMenu.dismiss();
				delMenu = null;
				delPics(position);
			}
		}, getResources().getStringArray(R.array.sharelist_menu));

		delMenu.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled camera or crop step adds nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// Without result data, the captured photo is clipped and added at once. With data, the
		// returned URI goes to startPhotoZoom, and the cropped picture is added when it returns.
		case CameraUtil.PHOTO_REQUEST_CODE:
			if (data == null) {
				CameraUtil.autoClipPhoto();
				addPics();
			} else {
				CameraUtil.startPhotoZoom(data.getData(), this);
			}
			break;
		case CameraUtil.CLIP_REQUEST_CODE:
			// The crop returns its picture as "data"; it is written where addPics looks for it.
			Bitmap clip = data.getParcelableExtra("data");
			try {
				FileOutputStream out = new FileOutputStream(FileMgr.cameraPath + CameraUtil.getPhotoName());
				clip.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (IOException e) {
			}
			addPics();
			break;
		}
	}

	private class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context ctx) {
			this.context = ctx;
		}

		public int getCount() {
			return pics.size();
		}

		public Object getItem(int position) {
			return pics.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			String path = (String) getItem(position);
			ImageView imageView = null;
			// The ImageView is kept as the view's tag, so a recycled view skips the lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pub_gallery_image_item, null);
				imageView = (ImageView) convertView
						.findViewById(R.id.gallery_image);
				convertView.setTag(imageView);
			} else {
				imageView = (ImageView) convertView.getTag();
			}
			// A null result sets the default drawable, so a recycled view never keeps showing an
			// earlier picture.
			Bitmap bitmap = FileMgr.readImageFile(path, Macro.width);
			if (null == bitmap) {
				imageView.setImageResource(R.drawable.gallery_default);
			} else {
				imageView.setImageBitmap(bitmap);
			}
			return convertView;
		}
	}

	/**
	 * Works like ImageAdapter, but for the thumbnail row, with its own item layout and a decode
	 * size of 200.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private Context context;

		public GridViewAdapter(Context ctx) {
			this.context = ctx;
		}

		public int getCount() {
			return pics.size();
		}

		public Object getItem(int position) {
			return pics.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			String path = (String) getItem(position);
			ImageView imageView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pub_gridview_image_item, null);
				imageView = (ImageView) convertView
						.findViewById(R.id.gridview_image);
				convertView.setTag(imageView);
			} else {
				imageView = (ImageView) convertView.getTag();
			}

			Bitmap bitmap = FileMgr.readImageFile(path, 200);
			if (null == bitmap) {
				imageView.setImageResource(R.drawable.gallery_default);
			} else {
				imageView.setImageBitmap(bitmap);
			}
			return convertView;
		}
	}

	/**
	 * An optional "path" extra seeds the list with one picture; without it the screen starts empty
	 * and the grid is hidden.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("path")) {
			pics.add(intent.getStringExtra("path"));
		}
	}
}
