/*
 * Serializable list of feed items. addAllDynamic replaces the contents and sorts them,
 * addDynamicItem appends without duplicates, and lookup and removal go by position or message id.
 */
package com.norvonix.teacher.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class DynamicListData implements Serializable
{
    private static final long serialVersionUID = -4811817426673220166L;
    
    private ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();
    
    /**
     * Returns the live list, so changes made by callers affect this object directly.
     */
    public ArrayList<DynamicItem> getAllList()
    {
        return list;
    }
    
    public int getCount()
    {
        return list.size();
    }
    
    public void addAllDynamic(Collection<DynamicItem> dynamics)
    {
        // Replaces rather than merges, and keeps any duplicates in the argument because no
        // contains check runs here. A null collection throws in addAll after the list has already
        // been cleared.
        list.clear();
        list.addAll(dynamics);
        sort();
    }
    
    public void addDynamicItem(DynamicItem item)
    {
        if (item != null)
        {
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
        // Returns null for any position outside 0..size-1.
        if (position >= 0 && position <= list.size() - 1)
        {
            item = list.get(position);
        }
        return item;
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
