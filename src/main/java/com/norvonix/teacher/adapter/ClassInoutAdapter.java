/*
 * Shows students three per row, where each row is a list of up to three StudentItem. For each
 * slot, getView sets the student's photo as the background, draws a checkbox image over it, and
 * sets the name. The checked state lives only in each head ImageView's content description,
 * "enable" or "disable". A click flips that state, and every bind resets it to "disable", so
 * checks are not kept when a row is rebound.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.teacher.R;
import com.norvonix.teacher.model.StudentItem;

import java.util.List;

public class ClassInoutAdapter extends BaseAdapter{
    private Context context;
    /**
     * Each entry is one row, so getCount counts rows, not students; 7 students as rows of 3, 3 and
     * 1 give a count of 3.
     */
    List<List<StudentItem>> studentList;
    /**
     * Reassigned on every getView, so it only holds the holder of the row bound last.
     */
    private ViewHolder holder;
    
    /**
     * Stored by setTxtColor.
     */
    int color = Color.WHITE;
    
    
    
    public void setTxtColor(int color) {
        this.color = color;
    }
    public ClassInoutAdapter(Context context, List<List<StudentItem>> objects) {
        this.context = context;
        this.studentList = objects;
    }
    
    @Override
    public int getCount() {
        return studentList.size();
    }

    @Override
    public Object getItem(int position) {
        return studentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        List<StudentItem> item = (List<StudentItem>) getItem(position);
        View view = convertView;
        if (view == null) {
            // Inflated with no parent, so the row's root layout params from the XML are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_class_inout, null);
            holder = new ViewHolder();
            // the listeners toggle the heads of this row, not of the last bound one
            final ViewHolder rowHolder = holder;
            holder.head1 = (ImageView) view.findViewById(R.id.Image001);
            holder.head2 = (ImageView)view.findViewById(R.id.Image002);
            holder.head3 = (ImageView)view.findViewById(R.id.Image003);
            holder.name1 = (TextView) view.findViewById(R.id.text001);
            holder.name2 = (TextView) view.findViewById(R.id.text002);
            holder.name3 = (TextView) view.findViewById(R.id.text003);
            holder.head1.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Any value other than "disable" counts as checked, so a click on it unchecks
                    // it and stores "disable".
                    if (rowHolder.head1.getContentDescription().equals("disable")) {
                        rowHolder.head1.setImageResource(R.drawable.checkbox_select);
                        rowHolder.head1.setContentDescription("enable");
                    } else {
                        rowHolder.head1.setImageResource(R.drawable.checkbox_rect_unselect);
                        rowHolder.head1.setContentDescription("disable");
                    }
                }
            });
            // Same toggle as head1, applied to the second slot.
            holder.head2.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (rowHolder.head2.getContentDescription().equals("disable")) {
                        rowHolder.head2.setImageResource(R.drawable.checkbox_select);
                        rowHolder.head2.setContentDescription("enable");
                    } else {
                        rowHolder.head2.setImageResource(R.drawable.checkbox_rect_unselect);
                        rowHolder.head2.setContentDescription("disable");
                    }
                }
            });
            // Same toggle for the third slot.
            holder.head3.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (rowHolder.head3.getContentDescription().equals("disable")) {
                        rowHolder.head3.setImageResource(R.drawable.checkbox_select);
                        rowHolder.head3.setContentDescription("enable");
                    } else {
                        rowHolder.head3.setImageResource(R.drawable.checkbox_rect_unselect);
                        rowHolder.head3.setContentDescription("disable");
                    }
                }
            });
            holder.bg= (RelativeLayout) view.findViewById(R.id.layout_class_inout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null row, and the slots a shorter row leaves, show no student, as the view may have
        // shown a full row before.
        if (item == null || item.size() < 3) {
            holder.name1.setText("");
            holder.name2.setText("");
            holder.name3.setText("");
            // For a row of 2, all three slots are cleared here and the loop below refills the
            // first two, leaving the third blank.
            holder.head1.setBackgroundDrawable(null);
            holder.head2.setBackgroundDrawable(null);
            holder.head3.setBackgroundDrawable(null);
        }
        if (item != null) {
            // Index i picks the slot; indices above 2 match no case, so a row longer than three
            // shows only its first three students.
            for(int i=0; i<item.size(); i++) {
                StudentItem si=item.get(i);
                switch(i) {
                case 0:
                    Bitmap bitmap = si.bitmap;
                    if(bitmap != null) {
                        // The photo goes in the background, so the checkbox image set later with
                        // setImageResource is drawn on top of it.
                        BitmapDrawable bd = new BitmapDrawable(bitmap);
                        holder.head1.setBackgroundDrawable(bd);
                    } else {
                        // A student without a bitmap shows default_img under the checkbox.
                        holder.head1.setBackgroundResource(R.drawable.default_img);
                    }
                    // Binding marks this head as unchecked, so the click toggle starts from
                    // "disable", and shows it unchecked.
                    holder.head1.setImageResource(R.drawable.checkbox_rect_unselect);
                    holder.head1.setContentDescription("disable");
                    holder.name1.setText(si.student_name);
                    break;
                case 1:
                    // Same binding as slot 0, applied to head2 and name2.
                    bitmap = si.bitmap;
                    if(bitmap != null) {
                        BitmapDrawable bd = new BitmapDrawable(bitmap);
                        holder.head2.setBackgroundDrawable(bd);
                    } else {
                        holder.head2.setBackgroundResource(R.drawable.default_img);
                    }
                    holder.head2.setImageResource(R.drawable.checkbox_rect_unselect);
                    holder.head2.setContentDescription("disable");
                    holder.name2.setText(si.student_name);
                    break;
                case 2:
                    // Same binding again, for head3 and name3.
                    bitmap = si.bitmap;
                    if(bitmap != null) {
                        BitmapDrawable bd = new BitmapDrawable(bitmap);
                        holder.head3.setBackgroundDrawable(bd);
                    } else {
                        holder.head3.setBackgroundResource(R.drawable.default_img);
                    }
                    holder.head3.setImageResource(R.drawable.checkbox_rect_unselect);
                    holder.head3.setContentDescription("disable");
                    holder.name3.setText(si.student_name);
                    break;
                }
            }
        }
        return view;
    }
    
    /**
     * Holds one row's three head images, three name labels and the row layout.
     */
    class ViewHolder {
        ImageView head1;
        ImageView head2;
        ImageView head3;
        TextView name1;
        TextView name2;
        TextView name3;
        RelativeLayout bg;
    }

}
