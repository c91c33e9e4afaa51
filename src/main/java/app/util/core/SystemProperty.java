/*
 * Reads an Android system property by reflection, returning the default when the class or method
 * is missing or the call fails.
 */
package app.util.core;

import java.lang.reflect.Method;

public class SystemProperty {

	static public String get(String key, String defaultValue) {
		String value = defaultValue;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			value = (String) (get.invoke(c, key, value));
		} catch (Exception e) {
		}
		return value;
	}
}
