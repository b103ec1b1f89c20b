/*
 * Tracks one upload's local path, server file id, description and status flags. It also keeps a
 * duplicate-free list of selected student ids that can be joined into a comma-separated string.
 */
package com.norvonix.teacher.model;

import java.util.ArrayList;

/**
 * 相册数据
 */
public class Photo {

	public String filePath;// 文件本地路径
	public long fileId = -1;// 上传成功后的文件ID
	public String describe = "";// 文件描述

	public boolean isUploadSuccess;// 是否上传成功
	public boolean isPublishSuccess;// 是否发布相册成功

	/**
	 * 学生ID
	 */
	public ArrayList<Long> studentIds = new ArrayList<Long>();

	/**
	 * 获取学生ID字符串
	 * 
	 * @return
	 */
	public String getstudentIdsStr() {
		if (studentIds != null) {
			String stuIds = "";
			int sSize = studentIds.size();
			for (int i = 0; i < sSize; i++) {
				// Example: ids 3 and 8 build "3,8," and the trailing comma is cut to give "3,8";
				// an empty list returns "".
				stuIds += studentIds.get(i) + ",";
			}
			if (stuIds.length() > 1) {
				stuIds = stuIds.substring(0, stuIds.length() - 1);
			}
			return stuIds;
		}
		return "";
	}

	public void addStudentId(long sid) {
		// Recreated on demand because the public field may have been set to null.
		if (studentIds == null) {
			studentIds = new ArrayList<Long>();
		}
		if (!studentIds.contains(sid)) {
			studentIds.add(sid);
		}
	}

	public void delStudentId(long sid) {
		if (studentIds == null) {
			studentIds = new ArrayList<Long>();
		} else {
			if (studentIds.contains(sid)) {
				// sid is boxed, so remove(Object) deletes by value rather than by index.
				studentIds.remove(sid);
			}
		}
	}

	/**
	 * 获取被选中学生数量
	 * 
	 * @return
	 */
	public int getStudentCount() {
		return studentIds == null ? 0 : studentIds.size();
	}

	/**
	 * 清空选中
	 */
	public void clearAllStudentId() {
		if (studentIds == null) {
			studentIds = new ArrayList<Long>();
		} else {
			studentIds.clear();
		}
	}

}
