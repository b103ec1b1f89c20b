/*
 * Checked exception for storage failures that keeps its message in its own field.
 */
package com.norvonix.teacher.common.file;

public class SdCardException extends Exception {

	private String msg = null;

	public SdCardException(String msg) {
		this.msg = msg;
	}

	@Override
	public String getMessage() {
		return this.msg;
	}
}
