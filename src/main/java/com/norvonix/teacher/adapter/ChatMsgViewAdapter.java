/*
 * Feeds a chat ListView from the message list that UserDataManager's dynamic container owns. Each
 * message picks a layout side from getMsgType, and the two view types keep recycled rows on the
 * side they were inflated for. Every bind refills the time, the name, the text and the avatar, so
 * no value left over from a recycled row stays on screen.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.teacher.R;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.ChatMsgEntity;

import java.util.List;

/**
 * Chat rows over the shared message list of BusinessManager. Incoming messages (getMsgType true)
 * use the left layout, own messages the right one. The list is held by reference, so the
 * screen only adds to it and calls notifyDataSetChanged.
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * These values double as the ListView's view-type indexes, so they must stay within 0 and
	 * getViewTypeCount() - 1.
	 */
	private static final int TYPE_COME = 0;
	private static final int TYPE_TO = 1;

	private Context mContext;
	private List<ChatMsgEntity> mData;

	public ChatMsgViewAdapter(Context context) {
		mContext = context;
		// Only the reference is kept, not a copy. Any change to that list has to be made on the
		// main thread and followed by notifyDataSetChanged, or the ListView sees a count that does
		// not match.
		mData = UserDataManager.getInstance().getDynamicContainer().mDataArrays;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// true means an incoming message (left layout). false means an own message (right layout).
		return mData.get(position).getMsgType() ? TYPE_COME : TYPE_TO;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two type constants above. A larger value would only create empty recycle
		// pools.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = mData.get(position);
		ViewHolder holder;
		// A recycled row always has the same type, so its layout side is right.
		if (convertView == null) {
			// The layout is chosen only when inflating. A reused convertView already has the right
			// layout, because it comes from the pool of the same type.
			int layout = entity.getMsgType() ? R.layout.detail_chatting_left_msg : R.layout.detail_chatting_right_msg;
			convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.userHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.sendTime.setText(entity.getDate());
		holder.userName.setText(entity.getName());
		holder.content.setText(entity.getText());
		// The avatar is loaded by the entity itself; until then the default head is shown.
		if (entity.bitmap != null) {
			// The avatar is always set in one of the two branches, so a recycled row never keeps
			// another sender's head.
			holder.userHead.setImageBitmap(entity.bitmap);
		} else {
			holder.userHead.setImageResource(R.drawable.default_head);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView sendTime;
		TextView userName;
		TextView content;
		ImageView userHead;
	}
}
