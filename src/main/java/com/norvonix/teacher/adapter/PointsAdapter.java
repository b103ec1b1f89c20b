/*
 * Lists point items held by the dynamic container that UserDataManager provides, reading the count
 * and the items from it on every call rather than keeping a copy. Each row shows title, relative
 * publish time, content, the numeric type as text and the publisher name. Each row's views are
 * cached in a ViewHolder stored in the row's tag.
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
import com.norvonix.teacher.manager.BusinessManager;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.DynamicItem;

public class PointsAdapter extends BaseAdapter {

    private Context context;
    private BusinessManager container = null;
    private ViewHolder holder;

    public PointsAdapter(Context context) {
        this.context = context;
        // The container is fetched once here, so if UserDataManager later hands out a different
        // container, this adapter keeps reading the old one.
        container = UserDataManager.getInstance().getDynamicContainer();
    }

    @Override
    public int getCount() {
        // Read live from the container, so new items appear after notifyDataSetChanged without
        // rebuilding the adapter.
        return container.getpointCount();
    }

    @Override
    public Object getItem(int position) {
        return container.getpointData(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DynamicItem item = (DynamicItem) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_point, null);

            // All row views sit inside the layout_list_announce child, so they are looked up from
            // it rather than from the row root.
            View pointDetail = convertView.findViewById(R.id.layout_list_announce);
            holder = new ViewHolder();
            holder.title = (TextView) pointDetail.findViewById(R.id.announce_title);
            holder.time = (TextView) pointDetail.findViewById(R.id.announce_time);
            holder.content = (TextView) pointDetail.findViewById(R.id.point_content);
            holder.type = (TextView) pointDetail.findViewById(R.id.announce_type);
            holder.publishName = (TextView) pointDetail.findViewById(R.id.publish_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item == null) {
            holder.title.setText("");
            holder.time.setText("");
            holder.content.setText("");
            holder.type.setText("");
        } else {
            holder.title.setText(item.title);
            holder.time.setText(Util.getRightDisplayTime(item.publish_time));
            holder.content.setText(item.content);
            // type is an int, and passing it through String.valueOf makes setText show the number
            // instead of treating it as a string resource id.
            holder.type.setText(String.valueOf(item.type));
            holder.publishName.setText(item.publisher_name);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView time;
        TextView content;
        TextView type;
        TextView publishName;
    }
}
