/*
 * Lists students from a StudentListData, each row with an avatar loaded through ImageLoader, the
 * name, a detail label chosen by the adapter type, and a selected background state taken from the
 * student. The two-argument constructor takes the list from UserDataManager. setListData swaps in
 * another list, and the list view must then be told of the change with notifyDataSetChanged.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.ImageUtils;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.model.StudentListData;

public class StudentAdapter extends BaseAdapter{
    private Context context;
    private StudentListData list;
  private int type;
  private ViewHolder holder;
  int color = Color.WHITE;

  /**
   * Leaves list unset, so setListData has to be called before the adapter is attached, because
   * getCount reads the list.
   */
  public StudentAdapter(Context context) {
    this.context = context;
  }

  public StudentAdapter(Context context , int type){
    this.context = context;
    this.type = type;
    list = UserDataManager.getInstance().getStudentListData();
  }

/**
 * The color is applied only when a row is inflated, so it must be set before rows are created to
 * reach all of them.
 */
public void setTxtColor(int color) {
	this.color = color;
}

public void setListData(StudentListData studentList) {
	list = studentList;
}

  @Override
  public int getCount() {
    return list.getCount();
  }

  @Override
  public Object getItem(int position) {
    return list.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    StudentItem student = (StudentItem) getItem(position);
    if(convertView == null){
      convertView = LayoutInflater.from(context).inflate(R.layout.item_student, null);
      holder = new ViewHolder();
      holder.head = (ImageView) convertView.findViewById(R.id.student_item_image);
      holder.name = (TextView) convertView.findViewById(R.id.student_item_name);
      holder.detail = (TextView) convertView.findViewById(R.id.student_item_albumn);
      holder.name.setTextColor(color);
      holder.bg = (RelativeLayout) convertView.findViewById(R.id.layout_student_item);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    if(student == null){
      holder.name.setText("");
    } else {
      holder.head.setTag(student.picture_url);
      // The tag was just set to picture_url, so this test only skips loading when picture_url is
      // null.
      if(holder.head.getTag()!=null&&holder.head.getTag().equals(student.picture_url)){
        ImageLoader.getInstance().displayImage(student.picture_url, holder.head, ImageUtils.optionHead);
      }

      holder.name.setText(student.student_name);
      // Only CLASS_ALBUMN and CLASS_POINT set a label; with any other type the detail text is left
      // as inflated, or as a recycled row had it.
      if(type == Constants.CLASS_ALBUMN) {
        holder.detail.setText("相册详情");
      } else if(type == Constants.CLASS_POINT) {
        holder.detail.setText("点评详情");
      }
      holder.bg.setSelected(student.isSelected);
    }
    return convertView;
  }

  class ViewHolder {
    ImageView head;
    TextView name;
    TextView detail;
    RelativeLayout bg;
  }
}
