/*
 * Wraps one private SharedPreferences file named systemconfig behind a lazily created singleton,
 * with typed save and read methods plus a remover. Every method reopens that file from the stored
 * context, and every write calls commit, which writes synchronously before returning. Objects are
 * stored as Java serialization output encoded to a Base64 string and read back by reversing both
 * steps.
 */
package com.norvonix.teacher.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.norvonix.teacher.BbcApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ShareUtil {
	private Context context;

	private static ShareUtil sSingleton = null;

	/**
	 * Synchronized so that concurrent first calls build only one instance. BbcApplication.context
	 * must already be set, since it is captured on that first call and kept afterward.
	 */
	public static synchronized ShareUtil getInstance() {
		if (sSingleton == null) {
			sSingleton = new ShareUtil(BbcApplication.context);
		}
		return sSingleton;
	}

	private ShareUtil(Context context) {
		this.context = context;

	}

	/**
	 * The boxed value is unboxed for putInt, so a null value throws NullPointerException; the same
	 * holds for saveLong and saveBoolean.
	 */
	public void saveInt(String key, Integer value) {
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void saveLong(String key, Long value) {
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void saveString(String name, String valeu) {
		SharedPreferences sp = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(name, valeu);
		editor.commit();
	}

	public void saveBoolean(String key, Boolean value) {
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * value and everything it references must be serializable, or writeObject throws before
	 * anything is stored.
	 */
	public void saveObject(String key, Object value) throws IOException {
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(value);
		String productBase64 = new String(Base64.encode(baos.toByteArray()));
		Editor editor = preference.edit();
		editor.putString(key, productBase64);
		editor.commit();
	}

	/**
	 * Returns null when the key is absent or the stored text cannot be decoded and deserialized,
	 * since both exception types are swallowed; callers must cast the result.
	 */
	public Object getObject(String key) {
		Object obj = null;
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		String productBase64 = preference.getString(key, "");
		try {
			byte[] base64 = Base64.decode(productBase64);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			ObjectInputStream bis = new ObjectInputStream(bais);
			obj = bis.readObject();
		} catch (ClassNotFoundException e) {
		} catch (IOException e) {
		}
		
		return obj;
	}

	/**
	 * Absent keys read as an empty string, 0, 0L or false, so a missing key cannot be told apart
	 * from a stored default.
	 */
	public String getString(String key) {
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		String value = preference.getString(key, "");
		return value;

	}

	public int getInt(String key) {
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		int value = preference.getInt(key, 0);
		return value;
	}

	public Long getLong(String key) {
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		Long value = preference.getLong(key, 0L);
		return value;
	}

	public boolean getBoolean(String key) {
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		boolean value = preference.getBoolean(key, false);
		return value;
	}
	public void deleteConfig(String key){
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.remove(key);
		editor.commit();
	}
}
