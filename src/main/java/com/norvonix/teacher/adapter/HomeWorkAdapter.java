/*
 * Lists homework entries from the shared container that UserDataManager returns, one row per
 * DynamicItem. getView inflates item_homework for each new row and keeps the title, time, content,
 * type and publisher views in a ViewHolder tag. It then fills them from the item, with the content
 * cut to 80 characters.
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

public class HomeWorkAdapter extends BaseAdapter{

	private BusinessManager container = null;
	private Context context;
	public HomeWorkAdapter(Context context){
		this.context = context;
		container = UserDataManager.getInstance().getDynamicContainer();
	}
	
	@Override
	public int getCount() {
		return container.getHomeWorkCount();
	}

	@Override
	public Object getItem(int position) {
		return container.getHomeWorkItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids shift when the homework list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DynamicItem item = (DynamicItem) getItem(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_homework, null);
	        View layout_list_announce = convertView.findViewById(R.id.layout_list_announce);
	        holder.title= (TextView)layout_list_announce.findViewById(R.id.announce_title);
	        holder.time= (TextView)layout_list_announce.findViewById(R.id.announce_time);
	        holder.content= (TextView)layout_list_announce.findViewById(R.id.announce_content);
	    	holder.type= (TextView)layout_list_announce.findViewById(R.id.announce_type);
	    	holder.publishName = (TextView)layout_list_announce.findViewById(R.id.publish_name);
	        convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(item==null){
			holder.title.setText("");
			holder.time.setText("");
			holder.content.setText("");
			holder.type.setText("");
		}else{
			holder.title.setText(item.title);
			// Util.getRightDisplayTime turns publish_time into the text shown in the time view.
			holder.time.setText(Util.getRightDisplayTime(item.publish_time));
			// Content longer than 80 characters keeps its first 80 and gains "...". For example,
			// 100 characters become 83 on screen, and 80 or fewer show unchanged.
			if(item.content.length() > 80){
				holder.content.setText(item.content.substring(0, 80)+"...");
			}else{
				holder.content.setText(item.content);
			}
			// The numeric type is written as text, so type 2 appears as "2".
			holder.type.setText(String.valueOf(item.type));
			holder.publishName.setText(item.publisher_name);
		}
		return convertView;
	}
	
	static class ViewHolder{
        TextView title;
        TextView time;
        TextView content;
    	TextView type;
    	TextView publishName;
	}

}
