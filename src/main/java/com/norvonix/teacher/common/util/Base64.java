/*
 * Converts bytes to Base64 text and back with the platform codec, turning decoding errors into
 * checked exceptions.
 */
package com.norvonix.teacher.common.util;

import java.io.IOException;

/**
 * ShareUtil 保存对象时用的 Base64 编解码（基于 android.util.Base64）。
 * decode("") gives an empty array; text that is not Base64 gives an IOException, the only
 * failure ShareUtil.getObject catches.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		// NO_WRAP gives a single line with no line breaks.
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) throws IOException {
		try {
			// DEFAULT decoding also accepts line breaks, so both wrapped and unwrapped text
			// decode.
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("bad base64: " + e.getMessage());
		}
	}
}
