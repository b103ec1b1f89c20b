/*
 * Holds recipe entries as DynamicItems, with a Page. Adding skips null items and duplicates,
 * delDynamicItem removes the first entry with the given message id, and sort uses DynamicItem's
 * compareTo.
 */
package com.norvonix.teacher.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description 老师的菜谱封装类
 */
public class CookListData {
	public Page page = new Page();
	public ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();

	public int getCount() {
		return list.size();
	}

	public void addDynamicItem(DynamicItem item) {
		if (item != null && !list.contains(item)) {
			list.add(item);
		}
	}
	
	public void clearData()
	{
	    list.clear();
	}

	public void delDynamicItem(long msgId) {
		 DynamicItem dynamic = null;
		for (int i = 0; i < list.size(); i++) {
			 DynamicItem item = list.get(i);
			// The Long is unboxed, so ids are compared by value.
			if (msgId == item.message_id) {
				dynamic = item;
				break;
			}
		}
		if ( dynamic != null) {
			list.remove( dynamic);
		}
	}

	public  DynamicItem getItem(int position) {
		// Valid positions run from 0 to size-1. Anything else gives null.
		return (position >= 0 && position <= list.size() - 1) ? list
				.get(position) : null;
	}

	public List< DynamicItem> getListData() {
		// If the public list was set to null, this returns a new empty list that is not stored
		// back.
		return (list != null) ? list : new ArrayList<DynamicItem>();
	}


	public void sort() 
	{
		Collections.sort(list);
	}
}
