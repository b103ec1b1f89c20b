/*
 * Holds a page of leave items in a public ArrayList, along with a Page. Duplicates are skipped by
 * message_id through AbsenceItem.equals. Sorting orders items by descending id, which lets
 * getMaxItem sort and then take the first item. getMinId scans for the smallest id.
 */
package com.norvonix.teacher.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description 请假列表封装
 */
public class AbsenceListData {
	public Page page = new Page();
	public ArrayList<AbsenceItem> list = new ArrayList<AbsenceItem>();

	public int getCount() {
		return list.size();
	}

	public void addDynamicItem(AbsenceItem item) {
		if (item != null && !list.contains(item)) {
			list.add(item);
		}
	}

	public void delDynamicItem(long msgId) {
		AbsenceItem dynamic = null;
		for (int i = 0; i < list.size(); i++) {
			AbsenceItem item = list.get(i);
			// The Long is unboxed, so ids are compared by value. Only the first match is removed.
			if (msgId == item.message_id) {
				dynamic = item;
				break;
			}
		}
		if (dynamic != null) {
			list.remove(dynamic);
		}
	}

	public AbsenceItem getItem(int position) {
		return (position >= 0 && position <= list.size() - 1) ? list
				.get(position) : null;
	}

	/**
	 * Replaces the item at index. Outside 0 to size-1, ArrayList throws. Otherwise it returns
	 * true.
	 */
	public boolean updateAbsenceItem(int index, AbsenceItem item) {
		list.set(index, item);
		return true;
	}

	public Long getMinId() {
		// The result is 0 when the list is empty. For ids 12, 7 and 9 the scan returns 7.
		Long minid = 0L;
		if(!list.isEmpty())
		{
			minid = list.get(0).message_id;
		}
		for (AbsenceItem item : list) {
			if(minid > item.message_id)
			{
				minid = item.message_id;
			}
		}
		return minid;

	}
	
	public AbsenceItem getMaxItem()
	{
		// Getting the newest item also reorders the shared list in place.
		Collections.sort(list);
		return (list.isEmpty()?null:list.get(0));
	}

	public List<AbsenceItem> getListData() {
		return (list != null) ? list : new ArrayList<AbsenceItem>();
	}

	public void clearData() {
		list.clear();
	}
	
	public void sort() 
	{
		Collections.sort(list);
	}
}
