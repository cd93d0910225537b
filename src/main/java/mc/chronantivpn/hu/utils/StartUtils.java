/*
 * Tells whether a class loads by name; missing or unlinkable classes give false.
 */
package mc.chronantivpn.hu.utils;

public class StartUtils {

	public static boolean checkPlatform(final String className) {
		try {
			Class.forName(className);
			return true;
		} catch (final ClassNotFoundException | LinkageError ex) {
			return false;
		}
	}
}
