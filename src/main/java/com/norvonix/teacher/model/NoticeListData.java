/*
 * Holds DynamicItems with paging fields. Items are added without duplicates, looked up by
 * position, removed by message id, sorted newest first with DynamicItem's ordering and scanned for
 * their smallest message id.
 */
package com.norvonix.teacher.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoticeListData
{
    
    public int maxid;
    
    public int minid;
    
    public Page page = new Page();
    
    public ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();
    
    public int getCount()
    {
        return list.size();
    }
    
    public void addDynamicItem(DynamicItem item)
    {
        if (item != null)
        {
            // DynamicItem.equals decides duplicates, using the same message_id and type.
            if (!list.contains(item))
            {
                list.add(item);
            }
            
        }
    }
    
    public void delDynamicItem(long msgId)
    {
        DynamicItem item = null;
        for (int i = 0; i < list.size(); i++)
        {
            DynamicItem temp = list.get(i);
            if (msgId == temp.message_id)
            {
                item = temp;
                break;
            }
        }
        if (item != null)
        {
            list.remove(item);
        }
    }
    
    public DynamicItem getItem(int position)
    {
        DynamicItem item = null;
        // Positions outside 0..size-1 give null.
        if (position >= 0 && position <= list.size() - 1)
        {
            item = list.get(position);
        }
        return item;
    }
    
    public List<DynamicItem> getListData()
    {
        if (list != null)
        {
            return list;
        }
        else
        {
            return new ArrayList<DynamicItem>();
        }
    }
    
    public Long getMinId()
    {
        // Starts at 0, so an empty list returns 0. A non-empty list is seeded with its first id,
        // so the minimum is found even when every id is above 0. Example: ids 40, 31, 35 give 31.
        Long minid = 0L;
        if (!list.isEmpty())
        {
            minid = list.get(0).message_id;
        }
        
        for (DynamicItem item : list)
        {
            if (minid > item.message_id)
            {
                minid = item.message_id;
            }
        }
        return minid;
    }
    
    public void clearData()
    {
        list.clear();
    }
    
    public void sort()
    {
        Collections.sort(list);
    }
}
