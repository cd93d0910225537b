/*
 * Validates textual IPv4 addresses, flags blocked ones, and caches the text form of InetAddress
 * objects. isUnresolved runs the format checks first, and on success they record the address's
 * first dotted section in cacheSection. The blocked checks then look that section up and report
 * nothing when the lookup yields null. A failing check sends one CacheConf message through
 * PlatformUtils when enabled is true. A nested helper remembers the first address seen per
 * username and per UUID to detect address changes.
 */
package mc.chronantivpn.hu.checker;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.CustomMap;
import mc.chronantivpn.hu.utils.PlatformUtils;
import mc.chronantivpn.hu.utils.ShutdownUtils;

public class IPChecker {
	
	private final PlatformUtils platformUtils;
	private final CustomMap<String, String> cacheSection;
	private final CustomMap<InetAddress, String> cacheAddress;
	
	public IPChecker(final PlatformUtils platformUtils) {
		this.platformUtils = platformUtils;
		
		// A null PlatformUtils runs ShutdownUtils.shutdown() and then throws, so no instance is
		// built without one; messages and async tasks below depend on it.
		if(platformUtils == null) {
			ShutdownUtils.shutdown();
			throw new NullPointerException("IPChecker class failed to load!");
		}
		cacheSection = new CustomMap<>();
		cacheAddress = new CustomMap<>();
	}
	
	public boolean getHostAddress(final InetSocketAddress address, final Consumer<String> consumer, final boolean checkSynchronously) {
		return getHostAddress(address.getAddress(), consumer, checkSynchronously);
	}
	
	public String getHostAddress(final InetSocketAddress address) {
		return getHostAddress(address.getAddress());
	}
	
	/**
	 * Returns true only when the address is non-null and the platform accepted the async task; the
	 * consumer later gets the string through platformUtils.callback with checkSynchronously passed
	 * along.
	 */
	public boolean getHostAddress(final InetAddress address, final Consumer<String> consumer, final boolean checkSynchronously) {
		if(address != null && platformUtils.runTaskAsynchronously(() -> platformUtils.callback(consumer, getHostAddress(address), checkSynchronously))) {
			return true;
		}
		
		return false;
	}
	
	public String getHostAddress(final InetAddress address) {
		if(address == null) {
			// CacheConf.UNKNOWN is also rejected by checkInvalidHostAddress, so this result fails
			// validation if fed back in.
			return CacheConf.UNKNOWN;
		}
		final String cachedValue = cacheAddress.get(address);
		
		if(cachedValue != null) {
			return cachedValue;
		}
		final String hostname = address.getHostAddress();
		
		cacheAddress.store(address, hostname);
		return hostname;
	}
	
	/**
	 * Index 0 is the invalid result and index 1 the blocked result; array initializers run left to
	 * right, so the section is stored before the blocked check reads it.
	 */
	public boolean[] isUnresolved(final Object user, final String address, final boolean command, final boolean enabled) {
		return new boolean[] {
				checkInvalidAddress(user, address, command, enabled),
						checkBlockedAddress(user, address, command, enabled)};
	}
	
	private boolean checkInvalidAddress(final Object user, final String address, final boolean command, final boolean enabled) {
		if(checkInvalidHostAddress(user, address, enabled)) {
			return true;
		}
		final String sections[] = address.split("\\.");
		
		if(checkInvalidSectionAddress(user, address, sections, enabled)) {
			return true;
		}
		
		if(checkInvalidFormatAddress(user, address, enabled)) {
			return true;
		}
		cacheSection.storeIfAbsent(address, sections[0]);
		return false;
	}
	
	private boolean checkInvalidHostAddress(final Object user, final String address, final boolean enabled) {
		if(address == null || address.trim().isEmpty()) {
			sendError(user, CacheConf.YOU_DIDN_T_ENTER_AN_IP_ADDRESS, enabled);
			return true;
		} else if(address.equals(CacheConf.UNKNOWN)) {
			sendError(user, CacheConf.A_NULL_IP_ADDRESS_WAS_DETECTED, enabled);
			return true;
		} else if(address.endsWith(".")) {
			sendError(user, CacheConf.CANNOT_END_WITH_A_DOT, enabled);
			return true;
		} else {
			return false;
		}
	}
	
	private boolean checkInvalidSectionAddress(final Object user, final String address, final String[] sections, final boolean enabled) {
		if(sections.length != 4) {
			sendError(user, CacheConf.IP_ADDRESS_MUST_INCLUDE_FOUR_SECTIONS, enabled);
			return true;
		}
		
		// The first bad part decides the message, so "1.x.300.4" reports non-numeric rather than
		// out of range, since "x" is reached before "300".
		for(final String number : sections) {
			try {
				final int numb = Integer.parseInt(number);
				
				if(numb < 0 || numb > 255) {
					sendError(user, CacheConf.IP_ADDRESSES_CAN_HAVE_VALUES_BETWEEN, enabled);
					return true;
				}
			} catch(final NumberFormatException ex) {
				sendError(user, CacheConf.IP_ADDRESSES_MUST_CONSIST_OF_NUMERICAL_VALUES, enabled);
				return true;
			}
		}
		return false;
	}
	
	private boolean checkInvalidFormatAddress(final Object user, final String address, final boolean enabled) {
		try {
			InetAddress.getByName(address);
			return false;
		} catch (final SecurityException ex) {
			sendError(user, CacheConf.IP_ADDRESS_FORMAT_IS_INCORRECT, enabled);
			return true;
		} catch (final UnknownHostException ex) {
			sendError(user, CacheConf.INETADDRESS_NOT_FOUND, enabled);
			return true;
		}
	}
	
	private boolean checkBlockedAddress(final Object user, final String address, final boolean command, final boolean enabled) {
		if(CacheConf.ADDRESS_CHECK_BLOCKED) {
			final String section = cacheSection.get(address);
			
			if(section != null && ((command || !CacheConf.LOCALHOST) ? checkServerhost(user, address, section, enabled) : 
				checkLocalhost(user, address, enabled))) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	private boolean checkLocalhost(final Object user, final String address, final boolean enabled) {
		// With an empty LOCAL_IP_ADDRESS list anyMatch is false, so every address is reported as
		// not local.
		if(!CacheConf.LOCAL_IP_ADDRESS.stream().anyMatch(address::startsWith)) {
			sendError(user, CacheConf.NOT_LOCALHOST_IP_ADDRESS, enabled);
			return true;
		}
		return false;
	}
	
	private boolean checkServerhost(final Object user, final String address, final String section, final boolean enabled) {
		if(address.equals(section + "." + section + "." + section + "." + section)) {
			sendError(user, CacheConf.THE_IP_ADDRESS_IS_BANNED, enabled);
			return true;
		} else if(CacheConf.LOCAL_IP_ADDRESS.stream().anyMatch(address::startsWith)) {
			sendError(user, CacheConf.THE_LOCAL_IP_ADDRESS_IS_BANNED, enabled);
			return true;
		} else if (CacheConf.TEST_IP_ADDRESS.stream().anyMatch(address::startsWith)) {
			sendError(user, CacheConf.THE_TEST_IP_ADDRESS_IS_BANNED, enabled);
			return true;
		} else {
			return false;
		}
	}
	
	private void sendError(final Object user, final String error, final boolean enabled) {
		if(enabled) {
			platformUtils.sendError(user, error);
		}
	}
	
	public boolean checkCHANGE(final String address, final String username, final String uuid) {
		return CheckAddress.checkAddress(address, username, uuid);
	}
	
	static class CheckAddress {
		
		private static final CustomMap<String, String> addresses_username = new CustomMap<>();
		private static final CustomMap<String, String> addresses_uuid = new CustomMap<>();
		
		private static boolean checkAddress(final String address, final String value, final boolean checkAddressesMap) {
			if(!CacheConf.SWITCH_ADDRESS) {
				return false;
			}
			final CustomMap<String, String> addresses = getAddressesMap(checkAddressesMap);
			
			if(!addresses.containsKey(value)) {
				addresses.store(value, address);
				return false;
			}
			return !addresses.get(value).equals(address);
		}
		
		private static CustomMap<String, String> getAddressesMap(final boolean checkAddressesMap) {
			return checkAddressesMap ? addresses_username : addresses_uuid;
		}
		
		static boolean checkAddress(final String address, final String name, final String uuid) {
			// Short-circuit or: when the username check returns true the UUID check does not run,
			// so a UUID seen for the first time is not recorded on that call.
			if(checkAddress(address, name, true) || checkAddress(address, uuid, false)) {
				return true;
			}
			return false;
		}
	}
}
