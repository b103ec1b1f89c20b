/*
 * Shows a grid of images from a caller-supplied list of ImageItem, each a square one third of the
 * screen wide with its display name beneath. When a click listener is given, every row shows a
 * check icon that reflects the item's selection, and the icon is tagged with its position so the
 * listener can find which image was tapped. Without a listener the icon is hidden. Images load
 * through ImageLoader from each item's path.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.ImageUtils;
import com.norvonix.teacher.model.ImageItem;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * The list is kept by reference, so items the caller adds or selects show up once the adapter
	 * is told to redraw.
	 */
	private ArrayList<ImageItem> mImages;
	/**
	 * A null value turns selection off. Otherwise the listener receives the check icon view, whose
	 * tag is the row position.
	 */
	private View.OnClickListener mOnCheckedChangeListener;

	class ViewHolder
	{
		ImageView mImageView;
		ImageView mCheckBox;
		TextView  picname;
	}

	public ImageAdapter(Context context, ArrayList<ImageItem> images, View.OnClickListener listener)
	{
		mContext = context;
		mImages = images;
		mOnCheckedChangeListener = listener;
	}

	@Override
	public int getCount()
	{
		return mImages.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for every position, and getView reads mImages directly.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder mViewHolder = null;
		if (convertView == null)
		{
			// Passing parent with false gives the row layout params from the parent without
			// attaching it yet.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.item_photo_imageview);
			mViewHolder.mCheckBox = (ImageView) convertView.findViewById(R.id.item_photo_checkbox);
			mViewHolder.picname = (TextView)convertView.findViewById(R.id.student_name);
			convertView.setTag(mViewHolder);
		}
		else
		{
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		ImageItem image = mImages.get(position);
		if (mOnCheckedChangeListener != null)
		{
			mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
			// The position tag is reset on each bind because recycled rows move between positions.
			mViewHolder.mCheckBox.setTag(position);
			if(image.isSelect()){
				mViewHolder.mCheckBox.setImageResource(R.drawable.icon_checked);
			}else{
				mViewHolder.mCheckBox.setImageResource(R.drawable.icon_unchecked);
			}
			mViewHolder.mCheckBox.setOnClickListener(mOnCheckedChangeListener);
		}
		else
		{
			mViewHolder.mCheckBox.setVisibility(View.GONE);
		}
		// The width is a third of the screen width in pixels, using integer division, so 1080 px
		// gives 360 px squares and 1000 px gives 333 px.
		int width = mContext.getResources().getDisplayMetrics().widthPixels / 3;
		String url = image.getPath();
		mViewHolder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
		mViewHolder.picname.setText(image.getDisplayName());
		ImageLoader.getInstance().displayImage(url, mViewHolder.mImageView, ImageUtils.optionAlbum);
		return convertView;
	}

	public void updateCheckState(int pos, boolean isChecked)
	{
		ImageItem item = mImages.get(pos);
	}
}
