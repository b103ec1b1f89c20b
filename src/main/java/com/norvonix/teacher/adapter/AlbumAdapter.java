/*
 * Shows albums from a list of ImageItem, one row each with a thumbnail, the album name and the
 * picture count. The list reference passed in is stored as is, and getView reads it directly by
 * position. Thumbnails are loaded through Universal Image Loader with the ImageUtils.optionAlbum
 * options.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.ImageUtils;
import com.norvonix.teacher.model.ImageItem;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {
    private ArrayList<ImageItem> mImages;
    private Context mContext;

    public AlbumAdapter(Context context, ArrayList<ImageItem> paths) {
        mContext = context;
        mImages = paths;
    }

    public int getCount() {
        return mImages.size();
    }

    /**
     * Rows are bound from mImages in getView, not through getItem or getItemId.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the parent's layout params apply while
            // the list view does the attaching.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.item_photo_imageview);
            mViewHolder.mAlbumName = (TextView) convertView.findViewById(R.id.item_photo_textview_name);
            mViewHolder.mAlbumCount = (TextView) convertView.findViewById(R.id.item_photo_textview_count);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        ImageItem item = mImages.get(position);
        // The count is joined to "" so setText gets a String; passing a bare int would be taken as
        // a string resource id.
        mViewHolder.mAlbumCount.setText("" + item.getCount());
        mViewHolder.mAlbumName.setText(item.getDisplayName());
        String path = item.getPath();
        // The image loads asynchronously into the view, which may be a recycled one.
        ImageLoader.getInstance().displayImage(path, mViewHolder.mImageView, ImageUtils.optionAlbum);
        return convertView;
    }

    class ViewHolder {
        ImageView mImageView;
        TextView mAlbumName;
        TextView mAlbumCount;
    }

}
