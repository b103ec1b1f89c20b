/*
 * Holds DynamicItems with paging fields. Items are added without duplicates, removed by message
 * id, sorted with DynamicItem's ordering and scanned for their smallest message id.
 */
package com.norvonix.teacher.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 作业列表
 */
public class HomeWorkListData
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
            // contains relies on DynamicItem.equals, so a second item with the same message_id and
            // type is skipped.
            if (!list.contains(item))
            {
                list.add(item);
            }
            
        }
    }
    
    public void delDynamicItem(long msgId)
    {
        DynamicItem item = null;
        // Removes only the first item whose message_id matches, ignoring type.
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
        // An empty list returns 0. Otherwise the scan starts from the first item's id, so it finds
        // the true minimum even when every id is above 0. Example: ids 12, 5, 9 give 5.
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
