/*
 * Plain holder of a drawable resource id for one grid cell.
 */
package com.norvonix.teacher.model;

/**
 * 发布页表情网格的一项；id 是图片资源 id。
 */
public class Operation {

	public int id;

	public int getId() {
		return id;
	}
}
