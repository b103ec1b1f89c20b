/*
 * Lists guardians one per row, showing name, relation and account number plus an open or closed
 * icon chosen from the guardian's inout flag. Rows are recycled through a ViewHolder kept in each
 * row's tag.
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
import com.norvonix.teacher.model.GuardianBean;

import java.util.List;

public class ParentsAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Shared across calls, so it is only valid for the row currently being bound inside getView.
	 */
	private ViewHolder holder;
	private List<GuardianBean> data;

	public ParentsAdapter(Context context,List<GuardianBean> guardians){
		this.context = context;
		data = guardians;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuardianBean guardian = (GuardianBean) getItem(position);
		// A new row is inflated and its four views are looked up once; a recycled row reuses the
		// holder stored in its tag, so the lookups run only once per row view.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.account_status_item, null);

			View account_layout = convertView.findViewById(R.id.account_layout);
			holder = new ViewHolder();
			holder.name = (TextView) account_layout.findViewById(R.id.name_txt);
			holder.relation = (TextView) account_layout.findViewById(R.id.role_txt);
			holder.phone = (TextView) account_layout.findViewById(R.id.phone_txt);
			holder.inout = (ImageView) account_layout.findViewById(R.id.enable_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(guardian == null){
			holder.name.setText("");
			holder.relation.setText("");
			holder.phone.setText("");
		} else {
			holder.name.setText(guardian.account_name);
			holder.relation.setText(guardian.relation);
			holder.phone.setText(guardian.account_no);
			// The icon is set on every bind because a recycled row would otherwise still show the
			// icon of the guardian it held before.
			if(guardian.inout){
				holder.inout.setImageResource(R.drawable.open);
			} else {
				holder.inout.setImageResource(R.drawable.close);
			}
		}
		return convertView;
	}

	static class ViewHolder{
		TextView name;
		TextView relation;
		TextView phone;
		ImageView inout;
	}

}
