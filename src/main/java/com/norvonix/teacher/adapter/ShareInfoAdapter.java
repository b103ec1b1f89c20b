/*
 * Lists shared articles of one kind, reading the count and the items from the dynamic container
 * for the type given at construction. Each row shows title, relative and absolute publish times,
 * content and a picture. Taps on the picture, the content or the tail area open the article URL in
 * ActivityViewWebActivity. The click listeners are set once per inflated row and read the item the
 * holder currently carries, which getView rewrites on every bind, so a recycled row opens whatever
 * article it now shows.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.teacher.R;
import com.norvonix.teacher.activity.ActivityViewWebActivity;
import com.norvonix.teacher.common.util.RelativeDateFormat;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.manager.BusinessManager;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.ShareInfoItem;

public class ShareInfoAdapter extends BaseAdapter {

	private Context context;
	private BusinessManager container = null;
	private ViewHolder holder;
	/** The kind of article listed: 2 教师天地, 3 育儿天地. */
	private int type;
	public ShareInfoAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
		container = UserDataManager.getInstance().getDynamicContainer();
	}
	@Override
	public int getCount() {
		// The same type selects both the count and the items, so the two stay in step for one kind
		// of article.
		return container.getShareInfoDataCount(type);
	}

	@Override
	public Object getItem(int position) {
		return container.getShareinfoData(type, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ShareInfoItem item = (ShareInfoItem) getItem(position);

		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_advise, null);

			View adviseLayout = convertView.findViewById(R.id.layout_advise);
			holder = new ViewHolder();
			// listeners read the item currently bound to this recycled view
			final ViewHolder viewHolder = holder;
			holder.titleTime = (TextView) adviseLayout.findViewById(R.id.text_publish_time);
			holder.title = (TextView) adviseLayout.findViewById(R.id.text_title);
			holder.contentPic = (ImageView) adviseLayout.findViewById(R.id.layout_body_image);
			holder.contentPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewHolder.item != null) {
						openView(viewHolder.item.contentUrl, viewHolder.item.type);
					}
				}
			});
			holder.publishTime = (TextView) adviseLayout.findViewById(R.id.text_title_time);
			holder.content = (TextView) adviseLayout.findViewById(R.id.layout_body_text);
			holder.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewHolder.item != null) {
						openView(viewHolder.item.contentUrl, viewHolder.item.type);
					}
				}
			});

			holder.tailLayout = (RelativeLayout) adviseLayout.findViewById(R.id.layout_tail);
			holder.tailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewHolder.item != null) {
						openView(viewHolder.item.contentUrl, viewHolder.item.type);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Written before the null check so a recycled row drops its previous item even when the
		// new one is null.
		holder.item = item;
		
		// A null item blanks the texts, and a tap on its row opens nothing.
		if(item == null){
			holder.titleTime.setText("");
			holder.title.setText("");
			holder.publishTime.setText("");
			holder.content.setText("");
		} else {
			holder.title.setText(item.title);
            holder.titleTime.setText(RelativeDateFormat.format(item.publishTime));
			holder.contentPic.setTag(item.contentUrl);
			// The placeholder is set first so a recycled row never keeps another article's picture
			// when this item has no bitmap.
			holder.contentPic.setImageResource(R.drawable.dynamic_head);
			// The tag was just set to contentUrl, so the tag test fails only when contentUrl is
			// null; for example, a non-null URL with a loaded bitmap shows that bitmap, while a
			// null bitmap keeps the placeholder.
			if ((holder.contentPic.getTag() != null && holder.contentPic.getTag().equals(item.contentUrl)) && (item.bitmap != null)) {
				holder.contentPic.setImageBitmap(item.bitmap);
			}

			holder.publishTime.setText(Util.getRightDisplayTime(item.publishTime));
			holder.content.setText(item.content);

		}
		return convertView;
	}

	/**
	 * Builds an intent for ActivityViewWebActivity with the URL under "url"; the "title" extra is
	 * added only for type 2 or 3, and any other type starts the page with no title extra.
	 */
	private void openView(String url, int type){
		Intent intent = new Intent();
		if(type == 2) {
			intent.putExtra("title", "教师天地");
		} else if(type == 3) {
			intent.putExtra("title", "育儿天地");
		}
		intent.putExtra("url", url);
		intent.setClass(context, ActivityViewWebActivity.class);
		context.startActivity(intent);
	}

	static class ViewHolder{
		TextView titleTime;
		TextView title;
		ImageView contentPic;
		TextView publishTime;
		TextView content;
		RelativeLayout tailLayout;
		ShareInfoItem item;

	}
}
