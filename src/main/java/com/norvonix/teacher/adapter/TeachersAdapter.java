/*
 * Lists the teachers held by UserDataManager, each row with avatar, name, phone number, id and
 * position, plus buttons to call the teacher or open a chat with them. Every call to getView
 * inflates a fresh row and builds new click listeners that capture that row's teacher. Because of
 * this, the holder stored in the tag is never read back.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.teacher.R;
import com.norvonix.teacher.activity.DetailChatActivity;
import com.norvonix.teacher.common.util.ImageUtils;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.TeacherItem;

import java.util.List;

public class TeachersAdapter extends BaseAdapter{
    private Context context;
    private List<TeacherItem> list;
	private ViewHolder holder;
	/**
	 * Applied to the name text of each row as it is inflated, and since every getView inflates, a
	 * new color reaches all rows bound after the change.
	 */
	int color = Color.WHITE;
	
	public TeachersAdapter(Context context,int role){
		this.context = context;
		// The list reference is taken once here; getCount and getItem read it live, so changes to
		// that same list show after notifyDataSetChanged.
		list = UserDataManager.getInstance().getTeacherListData();
	}
  
  public void setTxtColor(int color)
  {
	this.color = color;  
  }
  
  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final TeacherItem teacher = (TeacherItem) getItem(position);
    // views are never recycled, so the click listeners always belong to this teacher
    convertView = null;
    if(convertView == null){
      convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher, null);
      holder = new ViewHolder();
      holder.head = (ImageView) convertView.findViewById(R.id.teacher_item_image);
      holder.name = (TextView) convertView.findViewById(R.id.teacher_item_name);
      holder.name.setTextColor(color);
	  holder.phonebutton = (ImageView)convertView.findViewById(R.id.teacher_item_phonebutton); 

	  holder.phonebutton.setOnClickListener(new View.OnClickListener() {  
		   @Override  
		   public void onClick(View v) {  
			  // ACTION_CALL dials straight away rather than opening the dialer, which needs the
			  // CALL_PHONE permission on Android; the stored number is used as it is, prefixed
			  // with "tel:".
			  Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+teacher.telephone));
			  context.startActivity(intent);
		   }  
		  });  
	 
		 holder.messagebutton = (ImageView)convertView.findViewById(R.id.teacher_item_messagebutton);  
		 holder.messagebutton.setOnClickListener(new View.OnClickListener() {  
			   @Override  
			   public void onClick(View v) {
				 Intent it = new Intent();
				 it.putExtra("accountid", teacher.teacher_id);
				 it.putExtra("accountname", teacher.teacher_name);
				 it.setClass(context, DetailChatActivity.class);
				 context.startActivity(it);
			   }  
		  });

	 holder.phoneNumber = (TextView) convertView.findViewById(R.id.teacher_phone);
	 holder.teacherid = (TextView) convertView.findViewById(R.id.teacher_item_id);
	 holder.bg = (RelativeLayout) convertView.findViewById(R.id.layout_teacher);
      holder.teacher_position = (TextView)convertView.findViewById(R.id.teacher_position);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    if(teacher == null){
      holder.name.setText("");
    } else {
      // The tag is set just before the check, so the avatar loads with the ImageUtils.optionHead
      // options whenever picture_url is non-null.
      holder.head.setTag(teacher.picture_url);
      if(holder.head.getTag()!=null&&holder.head.getTag().equals(teacher.picture_url)){
	        ImageLoader.getInstance().displayImage(teacher.picture_url, holder.head,ImageUtils.optionHead);
      }
      holder.name.setText(teacher.teacher_name);
	  holder.phoneNumber.setText(teacher.telephone);
	  // teacher_id goes through String.valueOf so that setText receives text rather than a number.
	  holder.teacherid.setText(String.valueOf(teacher.teacher_id));
      holder.teacher_position.setText(teacher.position);
    }
    return convertView;
  }

  class ViewHolder {
    ImageView head;
    TextView name;
	TextView phoneNumber;
	ImageView phonebutton;
	ImageView messagebutton;
	RelativeLayout bg;
	TextView teacherid;
    TextView teacher_position;

  }
}
