/*
 * Keeps one DynamicItem per key in a map and mirrors the map into a DynamicListData saved through
 * ShareUtil under "dynamiclist". The constructor rebuilds the map from the saved list. Each add or
 * delete changes the map, then rewrites and saves the list, which the list getters read.
 */
package com.norvonix.teacher.manager;

import com.norvonix.teacher.common.util.LogTrace;
import com.norvonix.teacher.common.util.ShareUtil;
import com.norvonix.teacher.model.DynamicItem;
import com.norvonix.teacher.model.DynamicListData;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicManager {

	private Map<Integer,DynamicItem> dynamicMap = new HashMap<Integer, DynamicItem>();
	private DynamicListData allData;

	public DynamicManager(){
		allData = (DynamicListData) ShareUtil.getInstance().getObject("dynamiclist");
		
		if (allData == null) {
			allData = new DynamicListData();
		}
		
		List<DynamicItem> dynamics = allData.getAllList();
		
		for (DynamicItem item : dynamics) {
			// type 1017 items are keyed by their business type
			if (item.type == 1017) {
				dynamicMap.put(item.business_type, item);
				item.notifyObtainImage();
			} else {
				dynamicMap.put(item.type, item);
			}
		}
	}
	
	/**
	 * The key comes from the type argument, not item.type, yet deletion keys by item.type, so the
	 * two must match. If the stored item has state 0 its count is carried over: old number 3 plus
	 * new number 2 stores 5.
	 */
	public void addDynamicMap(int type,DynamicItem item){
		if (type == 1017) {
			type = item.business_type;
		}
		
		DynamicItem oldItem = dynamicMap.get(type);
		
		if (oldItem != null && oldItem.state == 0) {
			item.number += oldItem.number;
		}
		
		dynamicMap.put(type, item);
		
		updateAndSave();
	}
	
	private void updateAndSave(){
		// An empty map empties allData, which is then saved too.
		if (!dynamicMap.isEmpty()) {
			Collection<DynamicItem> dynamics = dynamicMap.values();
			
			allData.addAllDynamic(dynamics);
		} else {
			allData.clearData();
		}
		
		try {
			ShareUtil.getInstance().saveObject("dynamiclist", allData);
		} catch (IOException e) {
			// A failed save is only logged; the map and list in memory keep the change.
			LogTrace.trace("Save dynamic error:" + e.toString());
		}
	}
	
	public List<DynamicItem> getAllDynamics() {
		return allData.getAllList();
	}
	
	public int getDynamicCount() {
		return allData.getCount();
	}
	
	public DynamicItem getDynamicItem(int position) {
		return allData.getItem(position);
	}
	
	/**
	 * Takes the map key, so for type 1017 items pass their business_type.
	 */
	public DynamicItem getDynamicFromMap(int type) {
		return dynamicMap.get(type);
	}
	
	public void deleteFromDynamicMap(DynamicItem item) {
		if (item.type != 1017) {
			dynamicMap.remove(item.type);
		} else {
			dynamicMap.remove(item.business_type);
		}
		
		updateAndSave();
	}
}
