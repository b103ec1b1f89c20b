/*
 * Holds one day's recipe entries as CookSubItemData, together with the day string. Adding an entry
 * that has a picture starts its image load at once, and entries equal to an existing one are
 * skipped. Ordering compares day strings in reverse, so sorting puts the days that sort later as
 * text first.
 */
package com.norvonix.teacher.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 老师界面菜谱细节
 */
public class CookDetailData implements Comparable<CookDetailData>, Serializable{

	private static final long serialVersionUID = 5949760232750153390L;
	public String day = new String();
	public List<CookSubItemData> list = new ArrayList<CookSubItemData>();
	
	public CookDetailData(){
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getCount() {
		return list.size();
	}

	public void addDynamicItem(CookSubItemData item) {
		if (item != null && !list.contains(item)) {
			
			// The image load is requested before the entry is added. Entries without a picture
			// never start a load here.
			if(item.getPic() != null)
			{
				item.notifyObtainImage();
			}
			
			list.add(item);
		}
	}

	public CookSubItemData getItem(int position) {
		return (position >= 0 && position <= list.size() - 1) ? list
				.get(position) : null;
	}

	public List<CookSubItemData> getList() {
		return list;
	}

	/**
	 * Replaces the list reference as given. Image loads are not started for these entries.
	 */
	public void setList(List<CookSubItemData> list) {
		this.list = list;
	}

	@Override
	public int compareTo(CookDetailData item) 
	{
		// The comparison is reversed, and the other item's day must be non-null.
		return item.day.compareTo(day);
	}

}
