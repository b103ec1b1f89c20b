/*
 * Lists recipe or course announcements from the shared container that UserDataManager returns, one
 * row per DynamicItem. The constructor's type chooses which of the container's two lists getCount
 * and getItem read, so both methods stay on the same list and positions stay in range. getView
 * inflates item_point once for each new row, keeps its text views in a ViewHolder tag for reuse,
 * and fills them from the item. It blanks every field when the item is null.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.manager.BusinessManager;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.DynamicItem;

public class CookAdapter extends BaseAdapter{

	private BusinessManager container = null;
	private Context context;
	/**
	 * Compared with Constants.CLASS_COOK: an equal value reads the cook data, and any other value
	 * reads the course data.
	 */
	private int type;
	
	public CookAdapter(Context context,int type){
		this.context = context;
		container = UserDataManager.getInstance().getDynamicContainer();
		this.type = type;
	}
	
	@Override
	public int getCount() {
		return type == Constants.CLASS_COOK?container.getCookDataCount():container.getCourseDataCount();
	}

	@Override
	public Object getItem(int position) {
		return type == Constants.CLASS_COOK?container.getCookData(position):container.getCourseData(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids move whenever the underlying list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DynamicItem item = (DynamicItem) getItem(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_point, null);
	        View layout_list_announce = convertView.findViewById(R.id.layout_list_announce);
	        holder.title= (TextView)layout_list_announce.findViewById(R.id.announce_title);
	        holder.time= (TextView)layout_list_announce.findViewById(R.id.announce_time);
	        holder.content= (TextView)layout_list_announce.findViewById(R.id.point_content);
	    	holder.type= (TextView)layout_list_announce.findViewById(R.id.announce_type);
	    	holder.name = (TextView)layout_list_announce.findViewById(R.id.publish_name);
	    	convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Clearing all five views on a null item stops a recycled row from still showing the
		// previous item's text.
		if(item==null){
			holder.title.setText("");
			holder.time.setText("");
			holder.content.setText("");
			holder.type.setText("");
			holder.name.setText("");
		}else{
			holder.time.setText(Util.getRightDisplayTime(item.publish_time));
			// The wording follows the item's own type, not the adapter's type. The content line
			// shows the begin and end dates, formatted by Util.formatBirthday, joined by "--" and
			// followed by the recipe or course word.
			if(item.type == Constants.CLASS_COOK){
				holder.title.setText(item.publisher_name+"发布了食谱");
			    holder.content.setText(Util.formatBirthday(item.begin_time)+"--"+Util.formatBirthday(item.end_time)+"食谱");
			}else{
				holder.title.setText(item.publisher_name+"发布了课程");
			    holder.content.setText(Util.formatBirthday(item.begin_time)+"--"+Util.formatBirthday(item.end_time)+"课程");
			}
			
			holder.type.setText(String.valueOf(item.type));
			holder.name.setText(item.publisher_name);
		}
		return convertView;
	}
	
	static class ViewHolder{
        TextView title;
        TextView time;
        TextView content;
    	TextView type;
    	TextView name;
	}

}
