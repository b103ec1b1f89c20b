/*
 * Keeps the student list in a static ArrayList, so every instance reads and writes one shared list
 * and each constructor call replaces it with an empty one. parseJsonObject fills it from a server
 * reply and starts picture loads for new items. The position accessors and selection methods work
 * on that same list, and getDataList hands out the live list itself.
 */
package com.norvonix.teacher.model;

import com.norvonix.teacher.common.util.Macro;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentListData {
	
	private static ArrayList <StudentItem> listData;

	public StudentListData() {
		listData = new ArrayList <StudentItem> ();
	}
	
	public int getCount() {
		return listData.size();
	}
	
	public StudentItem getItem(int position) {
		if (position >= 0 && position <= listData.size() -1) {
			return listData.get(position);
		} else {
			return null;
		}
	}
	
	public StudentItem getItemById(long id) {
		for (StudentItem item : listData) {
			if (item.student_id == id) {
				return item;
			}
		}
		return null;
	}

	public void setStudentItemSelected (int position, boolean select) {
		if (position >= 0 && position <= listData.size() -1) {
			listData.get(position).isSelected = select;
		}
	}
	
	public void setAllStudentSelected() {
		for (StudentItem item : listData) {
			item.isSelected = true;
		}
	}
	
	
	public void clearAllStudentSelected() {
		for (StudentItem item : listData) {
			item.isSelected = false;
		}
	}
	
	public List<StudentItem> getDataList() {
		return listData;
	}
	
	/**
	 * 清除数据
	 */
	public void clearData() {
		if (listData != null) {
			listData.clear();			
		}
	}
	
	/**
	 * Returns -1 when json is null or has no target array, -2 when code is anything but 0 (a
	 * missing code counts as 1), and 0 otherwise. Array entries that are not objects are skipped.
	 */
	public int parseJsonObject(JSONObject json,int type){
		int ret=-1;
		if(json!=null) {
			int code=json.optInt("code", 1);
			if(code==0){
				JSONArray array=json.optJSONArray("target");
				if(array!=null){
					int length=array.length();
					for(int i=0;i<length;i++){
						JSONObject temp=array.optJSONObject(i);
						if(temp!=null) {
							StudentItem stuItem=new StudentItem();
							stuItem.student_id=temp.optLong("student_id");
							stuItem.student_name=temp.optString("student_name");
							stuItem.sex=temp.optInt("sex");
							stuItem.birthday=temp.optString("birthday");
							String pictureurl=  temp.optString("picture_url");
							if(pictureurl!=null && !pictureurl.equals("") && (!pictureurl.startsWith("http://"))) {
								pictureurl = Macro.getPictureUrl() + pictureurl;
							}
							stuItem.picture_url = pictureurl;
							if (pictureurl != null && !pictureurl.equals("")) {
								stuItem.notifyObtainImage();
							}
							
							stuItem.picture_id=temp.optLong("picture_id");
							stuItem.class_id=temp.optLong("class_id");
							stuItem.school_id=temp.optLong("school_id");
							stuItem.first_parent_id=temp.optLong("first_parent_id");
							stuItem.type=type;
							stuItem.first_parent_name=temp.optString("first_parent_name");
							stuItem.state=temp.optInt("state");
							
							// Stops at the first item whose student_id is already listed and
							// returns 0, leaving later entries in the array unread.
							if(listData.contains(stuItem)){
								ret=0;
								break;
							}
							listData.add(stuItem);
						}
					}
					ret=0;
				}
			} else {
				ret=-2;
			}
			
		}
		
		return ret;
	}
}
