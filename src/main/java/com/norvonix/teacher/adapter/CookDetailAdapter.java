/*
 * Shows one row per day of recipe or course detail, taken from the container's cook-detail list.
 * Each row holds a day title on the left and a vertical stack of sub-item views. Each stack entry
 * is one item_cookdetail inflated per CookSubItemData and added to layout_cookdetail in list
 * order. The constructor's type only decides whether the sub-item images are loaded through
 * ImageLoader or hidden. The count and the items come from the same list either way.
 */
package com.norvonix.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.ImageUtils;
import com.norvonix.teacher.manager.BusinessManager;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.CookDetailData;
import com.norvonix.teacher.model.CookSubItemData;

import java.util.List;

public class CookDetailAdapter extends BaseAdapter{

	private BusinessManager container = null;
	private Context context;
	private int type;
	
	public CookDetailAdapter(Context context,int type){
		this.context = context;
		container = UserDataManager.getInstance().getDynamicContainer();
		this.type = type;
	}
	
	@Override
	public int getCount() {
		return container.getCookDetailCount();
	}

	@Override
	public Object getItem(int position) {
		return container.getCookDetailData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CookDetailData item = (CookDetailData) getItem(position);
		ViewHolder holder;
		// Always inflate a fresh row, since each day has its own set of sub-item views
		if(true){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cook, null);
			LinearLayout detailLayout = (LinearLayout) convertView.findViewById(R.id.layout_cookdetail);
			holder.leftTitle = (TextView) detailLayout.findViewById(R.id.cook_detail_itemtitle);
			// Building the sub-item views calls item.getList(), so the item must be non-null at
			// this point. The later null check only affects the day title.
			List<CookSubItemData> subItems = item.getList();
			for (int i = 0; i < subItems.size(); i++) {
				CookSubItemData subitem = subItems.get(i);
				LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.item_cookdetail, null);
				ImageView image = (ImageView)layout.findViewById(R.id.cook_image);
				if(type == Constants.CLASS_COOK){
					// The image is tagged with its own URL, so the check below passes whenever pic
					// is non-null, and the picture is then requested with the album display
					// options.
					image.setTag(subitem.pic);
					if(image.getTag() !=null && image.getTag().equals(subitem.pic)){
						ImageLoader.getInstance().displayImage(subitem.pic,image, ImageUtils.optionAlbum);
					}
				}else{
					// Course rows collapse the image, so only the description and value text take
					// up space.
					image.setVisibility(View.GONE);
				}
				TextView texttitle = (TextView)layout.findViewById(R.id.cook_itle);
				texttitle.setText(subitem.desc);
				TextView textcontent = (TextView)layout.findViewById(R.id.cook_content);
				textcontent.setText(subitem.value);
				// Views are appended in list order, so the sub-item list's order is the order
				// shown on screen.
				detailLayout.addView(layout);
			}

			holder.layout = detailLayout;
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(item==null){
			holder.leftTitle.setText("");
		}else{
			// The left title shows the day string exactly as getDay returns it.
			holder.leftTitle.setText(item.getDay());
		}
		return convertView;
	}
	
	static class ViewHolder{
		LinearLayout layout;
        TextView leftTitle;
	}

	
	
}
