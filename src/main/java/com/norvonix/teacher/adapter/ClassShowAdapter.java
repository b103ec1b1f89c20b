/*
 * Lists the album entries of the dynamic container held by UserDataManager. Count and items are
 * read from the singleton on every call, so rows follow the container's current data. Each row is
 * a ShowView that gets the item click listener once when inflated, and on every bind is tagged
 * with its position and given its DynamicItem.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.BabyShowListener;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.DynamicItem;
import com.norvonix.teacher.view.ShowView;

public class ClassShowAdapter extends BaseAdapter {

    private Context mContext;

    public ClassShowAdapter(Context context, BabyShowListener babyShowListener, Handler handler) {
        mContext = context;
        mListener = babyShowListener;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return UserDataManager.getInstance().getDynamicContainer().getAlbumnDataCount();
    }

    @Override
    public Object getItem(int position) {
        return UserDataManager.getInstance().getDynamicContainer().getAlbumnData(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_babyshow_layout, null);
            mViewHolder.mShowView = (ShowView) convertView.findViewById(R.id.item_babyshow_showview);
            // Attached only when the row is first inflated; recycled rows keep it.
            mViewHolder.mShowView.setOnShowItemClick(mListener);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind, because a recycled view still carries its old row's position.
        mViewHolder.mShowView.setTag(position);
        DynamicItem dataItem = UserDataManager.getInstance().getDynamicContainer()
                .getAlbumnData(position);
        mViewHolder.mShowView.setData(dataItem);
        return convertView;
    }

    class ViewHolder {
        ShowView mShowView;
    }

    private BabyShowListener mListener;

    private Handler handler;
}
