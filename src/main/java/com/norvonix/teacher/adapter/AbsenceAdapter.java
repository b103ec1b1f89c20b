/*
 * Lists absence entries from the dynamic container that UserDataManager holds. Count and items are
 * read from that container on each call. Each row is an AbsenceView, which gets the confirm
 * listener once when it is inflated and then, on every bind, is tagged with its position and
 * filled with its AbsenceItem.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.AbsenceConfirmListener;
import com.norvonix.teacher.manager.BusinessManager;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.AbsenceItem;
import com.norvonix.teacher.view.AbsenceView;

public class AbsenceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Fetched once in the constructor; getCount and getItem read from it each time, so rows follow
     * its current contents.
     */
    private BusinessManager container = null;

    public AbsenceAdapter(Context context, Handler handler, 
            AbsenceConfirmListener confirmListener) {
        this.context = context;
        container = UserDataManager.getInstance().getDynamicContainer();
        mListener = confirmListener;
    }

    public int getCount() {
        return container.getAbsenceCount();
    }

    public Object getItem(int position) {
        return container.getAbsenceItem(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_absence_layout, null);
            mViewHolder.mAbsenceView = (AbsenceView) convertView.findViewById(R.id.item_absence_layout);
            // The listener is attached only on first inflation; recycled rows keep the one they
            // already have.
            mViewHolder.mAbsenceView.setOnConfirmListener(mListener);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        AbsenceItem dataItem = (AbsenceItem) getItem(position);
        // The position tag is reset on every bind, because a recycled view still carries the
        // position of its previous row.
        mViewHolder.mAbsenceView.setTag(position);
        mViewHolder.mAbsenceView.setData(dataItem);
        return convertView;
    }

    static class ViewHolder {
        AbsenceView mAbsenceView;
    }

    private AbsenceConfirmListener mListener;
}
