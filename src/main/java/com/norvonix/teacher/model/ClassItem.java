/*
 * Class record kept between launches through Java serialization.
 */
package com.norvonix.teacher.model;

import java.io.Serializable;

/**
 * 班级信息。Saved with ShareUtil.saveObject("class", …), so it must stay Serializable.
 * class_id is a primitive so that a new, empty item compares with 0 instead of throwing.
 */
public class ClassItem implements Serializable {

	/**
	 * Fixed so saved copies still read back after compatible field changes; a different value
	 * makes earlier saved objects unreadable.
	 */
	private static final long serialVersionUID = 3620514978316251201L;

	public long class_id;
	public String class_name;
	public int class_type;
	public int class_state;
	public String school_id;

	public String getClass_name() {
		return class_name;
	}
}
