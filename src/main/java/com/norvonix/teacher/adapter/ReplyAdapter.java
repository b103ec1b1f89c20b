/*
 * Shows a list of replies, each row holding the sender name, the reply time formatted by
 * Util.getSimpleTime, and the content. Rows read the reply list directly by position, with views
 * cached in a ViewHolder held in each row's tag.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.model.ReplyData;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter {
    
    private ArrayList<ReplyData> mReplys;
    private Context mContext;
    
    public ReplyAdapter(Context context, ArrayList<ReplyData> replies) {
        mContext = context ;
        mReplys = replies;
    }
    
    
    
    @Override
    public int getCount() {
        return mReplys.size();
    }
    @Override
    public Object getItem(int position) {
        // This always returns null and the ids are always 0, so callers such as item-click
        // handlers get no item or id from the adapter and must look up the reply by position
        // themselves.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        // Kept local rather than in a field, so each call binds only the holder of the row it
        // returns.
        ViewHolder mViewHolder;
        if (convertview == null) {
            convertview = LayoutInflater.from(mContext).inflate(R.layout.item_reply, null);
            mViewHolder = new ViewHolder();
            mViewHolder.name = (TextView) convertview.findViewById(R.id.item_reply_name);
            mViewHolder.time = (TextView) convertview.findViewById(R.id.item_reply_time);
            mViewHolder.content = (TextView) convertview.findViewById(R.id.item_reply_content);
            convertview.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertview.getTag();
        }
        ReplyData reply = mReplys.get(position);
        mViewHolder.name.setText(reply.getSender_name());
        mViewHolder.time.setText(Util.getSimpleTime(reply.getReply_time()));
        mViewHolder.content.setText(reply.getContent());
        return convertview;
    }
    
    class ViewHolder {
        private TextView name;
        private TextView time;
        private TextView content;
    }

}
