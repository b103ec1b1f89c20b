/*
 * Holds album entries as DynamicItems, with a Page and public minid and maxid fields. Adding skips
 * null items and duplicates according to DynamicItem's equals. Lookup and delete match on
 * message_id and act on the first match. getMinAlbumn returns the smallest id, or 0 when the list
 * is empty, and sort uses DynamicItem's ordering.
 */
package com.norvonix.teacher.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description 老师相册界面数据封装
 */
public class AlbumnListData {
	public int minid;
	public int maxid;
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

	public DynamicItem getDynamicByMsgid(Long msgid) {
		DynamicItem dynamic = null;
		for (int i = 0; i < list.size(); i++) {
			DynamicItem item = list.get(i);
			// Long.compareTo compares by value, not reference. msgid must be non-null.
			if (msgid.compareTo(item.message_id) == 0) {
				dynamic = item;
				break;
			}
		}
		// The result is null when no entry has this id.
		return dynamic;
	}

	public void delDynamicItem(long msgId) {
		DynamicItem dynamic = null;
		for (int i = 0; i < list.size(); i++) {
			DynamicItem item = list.get(i);
			// The Long is unboxed, so the comparison is by value.
			if (msgId == item.message_id) {
				dynamic = item;
				break;
			}
		}
		if (dynamic != null) {
			list.remove(dynamic);
		}
	}

	public DynamicItem getItem(int position) {
		return (position >= 0 && position <= list.size() - 1) ? list
				.get(position) : null;
	}

	public List<DynamicItem> getListData() {
		return (list != null) ? list : new ArrayList<DynamicItem>();
	}

	public void clearData() {
		list.clear();
	}
	
	public void sort() 
	{
		// The order comes from DynamicItem's compareTo.
		Collections.sort(list);
	}

	public Long getMinAlbumn() {
		// For ids 30, 14 and 21 the scan returns 14. An empty list gives 0.
		Long minId = 0L;
		if(!list.isEmpty())
		{
			minId = list.get(0).message_id;
		}
		for(DynamicItem item: list)
		{
			if(minId > item.message_id)
			{
				minId = item.message_id;
			}
		}
		
		return minId;
	}
}
