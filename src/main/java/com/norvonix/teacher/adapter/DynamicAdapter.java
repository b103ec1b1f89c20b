/*
 * Feeds a list of dynamic entries held by the DynamicManager that UserDataManager returns, one row
 * per DynamicItem. getView inflates item_dynamic for each new row, attaches a BadgeView to the
 * number field once, and keeps the views in a ViewHolder tag for reuse. Each bind sets the badge
 * from the item's state and number. It sets the left picture either from a remote head URL or from
 * a local drawable, and cuts the title to 25 characters.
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
import com.readystatesoftware.viewbadger.BadgeView;
import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.ImageUtils;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.manager.DynamicManager;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.DynamicItem;

public class DynamicAdapter extends BaseAdapter{

	private DynamicManager container = null;
	private Context context;
	public DynamicAdapter(Context context){
		this.context = context;
		container = UserDataManager.getInstance().getDynamicManager();
	}
	
	@Override
	public int getCount() {
		return container.getDynamicCount();
	}

	@Override
	public Object getItem(int position) {
		return container.getDynamicItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DynamicItem item = (DynamicItem) getItem(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic, null);
	        View layout_list_dynamic = convertView.findViewById(R.id.layout_list_dynamic);
	        holder.leftPic = (ImageView)layout_list_dynamic.findViewById(R.id.dynamic_leftpic);
	        holder.title= (TextView)layout_list_dynamic.findViewById(R.id.dynamic_title);
	        holder.time= (TextView)layout_list_dynamic.findViewById(R.id.dynamic_time);
	        holder.content= (TextView)layout_list_dynamic.findViewById(R.id.dynamic_content);
	    	holder.type= (TextView)layout_list_dynamic.findViewById(R.id.dynamic_type);
	    	holder.number = (TextView)layout_list_dynamic.findViewById(R.id.number);
	    	// The badge is created once per inflated row and points at the number view. Later
	    	// binds only change its text, size and visibility.
	    	holder.badge = new BadgeView(context, holder.number);
	    	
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
			// Unread entries (state 0) show the row's badge with item.number in 10sp text; read
			// entries hide it, so a recycled row keeps no stale badge.
			if(item.state == 0){
				holder.badge.setText(String.valueOf(item.number));
				holder.badge.setTextSize(10);    
				holder.badge.show();
			}else{
				holder.badge.setVisibility(View.GONE);
			}
			// Latest-message entries load head_url into leftPic with the head display options, and
			// the tag check passes whenever head_url is non-null. Every other type shows the local
			// drawable resource picid instead.
			if(item.type == Constants.GET_LATEST_MESSAGE){
				holder.leftPic.setTag(item.head_url);
				if(holder.leftPic.getTag()!= null && holder.leftPic.getTag().equals(item.head_url)){
					ImageLoader.getInstance().displayImage(item.head_url, holder.leftPic, ImageUtils.optionHead);
				}
			}else{
				holder.leftPic.setImageResource(item.picid);
			}
			// Titles longer than 25 characters keep their first 25 and gain "...". For example, a
			// 30-character title shows 25 characters plus the dots, 28 in all, while a title of 25
			// or fewer shows unchanged.
			if(item.title.length() > 25){
				holder.title.setText(item.title.substring(0, 25)+"...");
			}else{
				holder.title.setText(item.title);
			}
			holder.time.setText(Util.getRightDisplayTime(item.publish_time));
			// The content line shows contentAlias, not the raw content field.
			holder.content.setText(item.contentAlias);
			holder.type.setText(String.valueOf(item.type));
		}
		return convertView;
	}
	
	static class ViewHolder{
		ImageView leftPic;
        TextView title;
        TextView time;
        TextView content;
    	TextView type;
    	TextView number;
    	BadgeView badge;
	}
}
