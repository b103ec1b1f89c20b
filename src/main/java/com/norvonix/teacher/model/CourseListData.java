/*
 * Holds a list of feed items with paging fields. Items are added without duplicates, looked up by
 * position, removed by message id and sorted with DynamicItem's ordering.
 */
package com.norvonix.teacher.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CourseListData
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
            // contains uses DynamicItem.equals, so an item with the same message_id and type as
            // one already held is dropped.
            if (!list.contains(item))
            {
                list.add(item);
            }
            
        }
    }
    
    public void delDynamicItem(long msgId)
    {
        DynamicItem item = null;
        // Only the first item with this message_id is removed, whatever its type.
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
        // Out-of-range positions, including any position on an empty list, return null instead of
        // throwing.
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
    
    public void clearData()
    {
        list.clear();
    }
    
    public void sort()
    {
        Collections.sort(list);
    }
}
