/*
 * Turns a lookup answer and the loaded settings into decisions. checkUseVPN, checkUsePROXY,
 * checkCOUNTRY and checkCHANGE return true to refuse, while the two exception checks return true
 * to exempt. The class also remembers, in memory, the first country code seen for each username
 * and each UUID, so checkCHANGE can spot a later switch.
 */
package mc.chronantivpn.hu.checker;

import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.CustomMap;

/**
 * Applies the rules to the lookup answer {"status": ..., "<address>": {"isocode", "proxy", "type"}}.
 */
public class VPNChecker {

	/**
	 * First country code seen per username; isocodes_uuid does the same per UUID.
	 */
	private final CustomMap<String, String> isocodes_username = new CustomMap<>();
	private final CustomMap<String, String> isocodes_uuid = new CustomMap<>();

	public String getIsoCode(final JsonObject json, final String address) {
		final String isocode = getValue(json, address, "isocode");
		// An address missing from the answer, or one with no isocode, gets the configured Unknown
		// message text as its code.
		return isocode == null ? CacheConf.UNKNOWN : isocode;
	}

	public boolean checkAddressesException(final String address) {
		// Exact, case-sensitive match, unlike the username check below.
		return CacheConf.EXCEPTION.contains(address);
	}

	public boolean checkUsernamesException(final String username) {
		return CacheConf.USERNAME_EXCEPTION.stream().anyMatch(username::equalsIgnoreCase);
	}

	/**
	 * Like IPChecker's address tracking: the first country code seen for a username or UUID is
	 * remembered, and a later different one is a change.
	 */
	public boolean checkCHANGE(final String isocode, final String username, final String uuid) {
		// Short-circuits: when the username shows a change, the UUID map is not consulted or
		// filled on this call. Example: Steve first seen with HU and later with DE gives true.
		return CacheConf.SWITCH_ISOCODE && (checkChange(isocodes_username, username, isocode) || checkChange(isocodes_uuid, uuid, isocode));
	}

	private boolean checkChange(final CustomMap<String, String> isocodes, final String key, final String isocode) {
		final String first = isocodes.storeIfAbsent(key, isocode);
		return first != null && !first.equals(isocode);
	}

	public boolean checkUseVPN(final JsonObject json, final String address) {
		// Example: type X with whitelist [x] passes, because the comparison ignores case, while
		// type X with whitelist [y] is refused.
		return isNotListed(getValue(json, address, "type"), CacheConf.ANTIVPN_WHITELIST);
	}

	public boolean checkUsePROXY(final JsonObject json, final String address) {
		return isNotListed(getValue(json, address, "proxy"), CacheConf.ANTIPROXY_WHITELIST);
	}

	public boolean checkCOUNTRY(final String isocode) {
		switch (CacheConf.ISOCODE_CHECK) {
		case "WHITELIST":
			// WHITELIST refuses codes that are not listed and BLACKLIST refuses listed ones; this
			// list match keeps case.
			return !CacheConf.ISOCODE.contains(isocode);
		case "BLACKLIST":
			return CacheConf.ISOCODE.contains(isocode);
		default:
			// Any other mode refuses no country.
			return false;
		}
	}

	/**
	 * A field missing from the answer is never refused.
	 */
	private boolean isNotListed(final String value, final List<String> whitelist) {
		return value != null && whitelist.stream().noneMatch(value::equalsIgnoreCase);
	}

	private String getValue(final JsonObject json, final String address, final String field) {
		// A null answer is treated as a missing field.
		final JsonElement entry = json == null ? null : json.get(address);
		if (entry == null || !entry.isJsonObject() || !entry.getAsJsonObject().has(field)) {
			return null;
		}
		return entry.getAsJsonObject().get(field).getAsString();
	}
}
