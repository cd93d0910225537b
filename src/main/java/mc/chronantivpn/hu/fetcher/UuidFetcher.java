/*
 * Checks usernames against the configured rules and tells whether a UUID is unresolved. It can
 * optionally report each refusal to the user through the host.
 */
package mc.chronantivpn.hu.fetcher;

import java.util.regex.PatternSyntaxException;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.PlatformUtils;

public class UuidFetcher {

	private final PlatformUtils platformUtils;

	public UuidFetcher(final PlatformUtils platformUtils) {
		this.platformUtils = platformUtils;
	}

	/**
	 * With enabled, the reason of a refusal is sent to the user.
	 */
	public boolean isValidName(final Object user, final String name, final boolean enabled) {
		// Null or empty is refused even when the name check is switched off.
		if (name == null || name.isEmpty()) {
			return refuse(user, CacheConf.USERNAME_CANNOT_BE_NULL_OR_EMPTY, enabled);
		}
		if (!CacheConf.JAVA_USERNAME_CHECK) {
			return true;
		}
		// Both bounds are inclusive, so with a minimum of 3 a two-letter name is refused.
		if (name.length() < CacheConf.JAVA_USERNAME_ALLOWED_MINIMUM || name.length() > CacheConf.JAVA_USERNAME_ALLOWED_MAXIMUM) {
			return refuse(user, CacheConf.YOUR_USERNAME_SIZE_IS_INVALID, enabled);
		}
		try {
			// The setting is placed inside a character class. For example, a-z0-9_ becomes
			// [a-z0-9_]+, so every character of the name must be one of those.
			if (!name.matches("[" + CacheConf.JAVA_USERNAME_ALLOWED_CHARACTERS + "]+")) {
				return refuse(user, CacheConf.USERNAME_CANNOT_CONTAIN_SPECIAL_CHARACTERS, enabled);
			}
		} catch (final PatternSyntaxException ex) {
			return refuse(user, CacheConf.THE_CHARACTER_FILTER_IS_SET_INCORRECTLY, enabled);
		}
		return true;
	}

	private boolean refuse(final Object user, final String message, final boolean enabled) {
		if (enabled) {
			platformUtils.sendError(user, message);
		}
		return false;
	}

	public boolean isUnresolved(final String uuid) {
		return uuid == null || uuid.isEmpty() || uuid.equals(CacheConf.UNKNOWN);
	}
}
