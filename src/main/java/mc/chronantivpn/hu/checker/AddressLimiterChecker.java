package mc.chronantivpn.hu.checker;

import java.util.LinkedHashSet;
import java.util.Set;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.CustomMap;

/**
 * Counts in memory the names seen from each address while ADDRESS_LIMITER_CHECK is on.
 */
public class AddressLimiterChecker {

	/**
	 * Names are never removed, so the counts grow until restart.
	 */
	private final CustomMap<String, Set<String>> names = new CustomMap<>();

	/**
	 * A name already counted passes; a new name is refused once the address has MAX_COUNT names.
	 */
	public boolean checkAddressCount(final String address, final String name) {
		// When off, nothing is counted and nothing is refused.
		if (!CacheConf.ADDRESS_LIMITER_CHECK) {
			return false;
		}
		// There is one set per address. Locking on it keeps concurrent logins from the same
		// address from going past MAX_COUNT.
		final Set<String> counted = names.computeIfAbsent(address, key -> new LinkedHashSet<>());
		synchronized (counted) {
			if (counted.contains(name)) {
				return false;
			}
			// With MAX_COUNT 3, names A, B and C pass and D is refused. A still passes later.
			// Refused names are never counted.
			if (counted.size() >= CacheConf.MAX_COUNT) {
				return true;
			}
			counted.add(name);
			return false;
		}
	}

	public String getName(final String address) {
		// An address never seen gives the empty set, so an empty string is returned.
		final Set<String> counted = names.getOrDefault(address, Set.of());
		synchronized (counted) {
			return String.join(", ", counted);
		}
	}
}
