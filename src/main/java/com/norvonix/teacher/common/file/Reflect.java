/*
 * Reflection helpers that print the stack trace on lookup or call failures and return false, -1 or
 * null instead, so callers test the result. getMethod and invoke pair up: look the method up once,
 * then pass it to invoke.
 */
package com.norvonix.teacher.common.file;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflect {

	Field field;
	Method method;

	/**
	 * Sees only fields declared on cls itself, not inherited ones.
	 */
	public static boolean hasField(Class<?> cls, String fieldName) {
		try {
			cls.getDeclaredField(fieldName);
			return true;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Passing cls as the target works for static fields, where the target is ignored; -1 on
	 * failure can't be told from a stored -1.
	 */
	public static int getInt(Class<?> cls, String name) {
		int value = -1;
		try {
			Field field = cls.getDeclaredField(name);
			value = field.getInt(cls);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Matches only methods declared on cls with exactly these parameter types.
	 */
	public static boolean hasMethod(Class<?> cls, String methodName,
			Class<?>[] paraTypes) {
		try {
			cls.getDeclaredMethod(methodName, paraTypes);

			return true;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * Unlike hasMethod, finds public methods, including inherited ones.
	 */
	public static Method getMethod(Object object, String cmd, Class<?>[] parTypes) {
		Method method = null;
		try {
			method = object.getClass().getMethod(cmd, parTypes);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
		} 
		return method;
	}

	/**
	 * Null also results when the method returns void or null.
	 */
	public static Object invoke(Object object, Method method, Object[] pars) {
		Object returnObject =null ;
		try {
			returnObject = method.invoke(object, pars);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return returnObject;
	}
}
