/*
 * Lists attendance sign records for a single student, reading the count and items from
 * UserDataManager's container on each call instead of keeping a reference. getView inflates
 * item_attendence for each new row and keeps the date, time, confirming teacher, state label and
 * event icon in a ViewHolder tag. Each record's sign_time appears twice, as a date through
 * Util.getYmd and as a time through Util.getHms, and its type picks the icon and the label.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.InoutItem;

public class InoutAdapter extends BaseAdapter{

	private Context context;
	public InoutAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// Each call goes through getDynamicContainer, so whatever container the manager currently
		// returns is the one counted.
		return UserDataManager.getInstance().getDynamicContainer().getSingleStudentInoutCount();
	}

	@Override
	public Object getItem(int position) {
		return UserDataManager.getInstance().getDynamicContainer().getSingleStudentInout(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position in the student's record list.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InoutItem item = (InoutItem) getItem(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_attendence, null);
	        View attendanceLayout = convertView.findViewById(R.id.attentdence_layout);
	        holder.time= (TextView)attendanceLayout.findViewById(R.id.text_att_time);
	        holder.event = (ImageView)attendanceLayout.findViewById(R.id.text_att_event);
	        holder.hour= (TextView)attendanceLayout.findViewById(R.id.text_att_hour);
	        holder.confirmname= (TextView)attendanceLayout.findViewById(R.id.text_att_confirm);
	    	holder.state= (TextView)attendanceLayout.findViewById(R.id.text_att_state);
	        convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(item==null){
			holder.time.setText("");
			holder.hour.setText("");
			holder.confirmname.setText("");
		}else{
			holder.time.setText(Util.getYmd(item.sign_time));
			// The icon view carries the raw type as its tag.
			holder.event.setTag(item.type);
			// Types 1 and 2 pick an icon and label in the layout's color. Type 3 turns the label
			// red. Any other type leaves icon and label unchanged.
			if(item.type==1){
				holder.event.setImageResource(R.drawable.inout_out);
				holder.state.setText("入园");
				// Color.rgb(0x33, 0x33, 0x33) is a dark grey. Setting it here also resets a
				// recycled row that last showed type 3 in red.
				holder.state.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			}else if(item.type == 2){
				holder.event.setImageResource(R.drawable.inout_in);
				holder.state.setText("出园");
				holder.state.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			}else if(item.type == 3){
				holder.event.setImageResource(R.drawable.icon_attend_bingjia);
				holder.state.setText("请假");
				holder.state.setTextColor(Color.RED);
			}
			// The time of day comes from the same sign_time as the date above.
			holder.hour.setText(Util.getHms(item.sign_time));
			holder.confirmname.setText(item.teacher_name);
		}
		return convertView;
	}
	static class ViewHolder{
        TextView time;
        TextView hour;
        TextView confirmname;
    	TextView state;
    	ImageView event;
	}
}
