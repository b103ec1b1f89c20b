/*
 * Supplies the pages of the image viewer gallery from a list of ImageDetail set after
 * construction. Each page is an item_imageview layout holding one MyImageView, which ImageLoader
 * fills from the entry's imgUrl. Until setArray is called the count is 0, so the gallery asks for
 * no views.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.ImageUtils;
import com.norvonix.teacher.model.ImageDetail;
import com.norvonix.teacher.view.MyImageView;

import java.util.ArrayList;

/**
 * Pages of the image viewer gallery: one zoomable MyImageView (my_imageview) per ImageDetail.
 * The list is held by reference; without a list the gallery is empty.
 */
public class MyGalleryAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ImageDetail> mArray;

	public MyGalleryAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Only the reference is stored. The gallery picks up a new list on its next
	 * notifyDataSetChanged or setAdapter.
	 */
	public void setArray(ArrayList<ImageDetail> array) {
		mArray = array;
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyImageView imageView;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_imageview, parent, false);
			imageView = (MyImageView) convertView.findViewById(R.id.my_imageview);
			// The tag holds the MyImageView itself rather than a holder, because a page has only
			// that one view to look up.
			convertView.setTag(imageView);
		} else {
			imageView = (MyImageView) convertView.getTag();
		}
		// optionAlbum shows gallery_default while loading, when the URL is empty and when loading
		// fails, and caches the result in memory and on disk.
		ImageLoader.getInstance().displayImage(mArray.get(position).imgUrl, imageView, ImageUtils.optionAlbum);
		return convertView;
	}
}
