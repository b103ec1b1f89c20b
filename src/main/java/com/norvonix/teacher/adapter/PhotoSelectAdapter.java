/*
 * Binds a grid to the photo list that the PhotoManager singleton holds. The adapter keeps no data
 * of its own: count and items are asked of PhotoManager on every call, so the grid follows that
 * list after each notifyDataSetChanged. Every cell shows the photo's thumbnail, or a placeholder,
 * plus a checked or unchecked mark from isSelected.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvonix.teacher.R;
import com.norvonix.teacher.manager.PhotoManager;
import com.norvonix.teacher.model.PhotoItem;

/**
 * Grid of the phone's photos held by PhotoManager, each with its selection mark. It is empty
 * until PhotoManager has loaded the list; getItem returns the PhotoItem.
 */
public class PhotoSelectAdapter extends BaseAdapter {
	private Context mContext;

	public PhotoSelectAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// This is read live on each call, so a size change in PhotoManager shows only when the
		// grid is notified.
		return PhotoManager.getInstance().getPhotoListSize();
	}

	@Override
	public Object getItem(int position) {
		return PhotoManager.getInstance().getPhotoListItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.detail_photo_select_item, parent, false);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.photo_img_view);
			holder.select = (ImageView) convertView.findViewById(R.id.photo_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem above goes to PhotoManager, so this is the same PhotoItem object that selection
		// code changes.
		PhotoItem item = (PhotoItem) getItem(position);
		// The thumbnail arrives later through notifyDownloadIcon; the placeholder shows until then.
		if (item.getBitmap() != null) {
			holder.photo.setImageBitmap(item.getBitmap());
		} else {
			holder.photo.setImageResource(R.drawable.gallery_default);
		}
		// Both states are set explicitly, so a recycled cell never keeps the previous photo's
		// mark.
		holder.select.setImageResource(item.isSelected ? R.drawable.icon_checked : R.drawable.icon_unchecked);
		return convertView;
	}

	static class ViewHolder {
		ImageView photo;
		ImageView select;
	}
}
