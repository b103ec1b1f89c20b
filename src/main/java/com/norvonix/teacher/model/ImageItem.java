/*
 * Serializable entry shared by image pickers and attendance grids. It carries file data, a
 * selection flag and an album count, plus an optional attached object that is lost whenever the
 * list crosses an Intent.
 */
package com.norvonix.teacher.model;

import java.io.Serializable;

/**
 * 图片选择和考勤网格中的一项：本地图片（path 带 file://）或学生头像（object 为 StudentItem）。
 * A list of these goes through Intent extras; object is transient because only the in/out grids,
 * which never pass it on, set it.
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = -4216354871129523406L;

	private int id;
	private String path;
	private String displayName;
	private long size;
	private long date;
	/** 相册中的图片数 */
	private int count;
	private boolean select;
	/**
	 * Being transient, it comes back null on the receiving side after the list is serialized; only
	 * the screen that set it can read it.
	 */
	private transient Object object;

	/**
	 * count starts at 0, select at false and object at null until set.
	 */
	public ImageItem(int id, String path, String displayName, long size, long date) {
		this.id = id;
		this.path = path;
		this.displayName = displayName;
		this.size = size;
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getSize() {
		return size;
	}

	public long getDate() {
		return date;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
