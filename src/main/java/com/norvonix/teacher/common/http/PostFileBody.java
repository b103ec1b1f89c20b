/*
 * Pairs a form field key with the file to be posted under that key.
 */
package com.norvonix.teacher.common.http;

import java.io.File;

public class PostFileBody {
	public File file;
	public String key;
	
	public PostFileBody(String param_key, File param_file) {
		key = param_key;
		file = param_file;
	}

}
