/*
 * Lists guardian contacts taken once from UserDataManager when the adapter is constructed. Each
 * row shows the photo, the name in the stored text color, the phone number, the id and the
 * position. The phone button places a call to "tel:" plus the telephone, and the message button
 * opens DetailChatActivity with the contact's id and name. Each row is inflated anew, so its
 * listeners are built around that row's item.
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

public class ConnectParentsAdapter extends BaseAdapter {
    private Context context;

    private List<TeacherItem> list;

    private ViewHolder holder;

    /**
     * Applied to the name only when a row is inflated; because every getView inflates, it reaches
     * the rows bound after setTxtColor.
     */
    int color = Color.WHITE;

    public void setTxtColor(int color) {
        this.color = color;
    }

    public ConnectParentsAdapter(Context context, int num) {
        this.context = context;
        // The list reference is fetched once here; getCount and getItem read this stored
        // reference.
        list = UserDataManager.getInstance().getGuardianListData();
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
        final TeacherItem item = (TeacherItem) getItem(position);
        // every row is inflated anew, so the listeners always hold this row's item
        View view = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_teacher, null);
            holder = new ViewHolder();
            holder.head = (ImageView) view.findViewById(R.id.teacher_item_image);
            holder.name = (TextView) view.findViewById(R.id.teacher_item_name);
            holder.name.setTextColor(color);
            holder.phonebutton = (ImageView) view.findViewById(R.id.teacher_item_phonebutton);
            holder.phonebutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ACTION_CALL places the call directly rather than opening the dialer, and
                    // Android requires the CALL_PHONE permission for it; telephone "12345" gives
                    // "tel:12345".
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + item.telephone));
                    context.startActivity(callIntent);
                }
            });
            holder.messagebutton = (ImageView) view.findViewById(R.id.teacher_item_messagebutton);
            holder.messagebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The chat screen receives this row's teacher_id as "accountid" and
                    // teacher_name as "accountname".
                    intent.putExtra("accountid", item.teacher_id);
                    intent.putExtra("accountname", item.teacher_name);
                    intent.setClass(context, DetailChatActivity.class);
                    context.startActivity(intent);
                }
            });
            holder.phoneNumber = (TextView) view.findViewById(R.id.teacher_phone);
            holder.teacherid = (TextView) view.findViewById(R.id.teacher_item_id);
            holder.bg = (RelativeLayout) view.findViewById(R.id.layout_teacher);
            holder.teacher_position = (TextView) view.findViewById(R.id.teacher_position);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // For a null item only the name is cleared; the other fields keep the values from the
        // fresh inflation.
        if (item == null) {
            holder.name.setText("");
        } else {
            holder.head.setTag(item.picture_url);
            // The tag was set just before, so this check passes exactly when picture_url is
            // non-null; a null URL loads no image.
            if (holder.head.getTag() != null && holder.head.getTag().equals(item.picture_url)) {
                ImageLoader.getInstance().displayImage(item.picture_url, holder.head,
                        ImageUtils.optionHead);
            }
            holder.name.setText(item.teacher_name);
            holder.phoneNumber.setText(item.telephone);
            // String.valueOf makes the id text before it is passed to setText.
            holder.teacherid.setText(String.valueOf(item.teacher_id));
            holder.teacher_position.setText(item.position);
        }
        return view;
    }

    class ViewHolder {
        ImageView head;

        TextView name;

        TextView phoneNumber;

        RelativeLayout bg;

        TextView teacherid;

        ImageView phonebutton;

        ImageView messagebutton;

        TextView teacher_position;
    }

}
