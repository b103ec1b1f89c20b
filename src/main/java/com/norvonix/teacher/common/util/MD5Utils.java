/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters. compile is a second name for md5.
 */
package com.norvonix.teacher.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要：32 位小写十六进制，对 UTF-8 字节计算。
 * compile is the password hash and must stay equal to Util.getMD5Str, which calls it.
 */
public class MD5Utils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(s.getBytes("UTF-8"));
			char[] out = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				// The & 0x0f is needed because bytes are signed. For example, 0xA5 is -91, and -91
				// >> 4 is -6, which & 0x0f turns into 0xA, so the output is "a5".
				out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are both required on every Java platform, so these branches are not
			// expected to run.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 密码加密，与 Util.getMD5Str 结果相同。
	 */
	public static String compile(String s) {
		return md5(s);
	}
}
