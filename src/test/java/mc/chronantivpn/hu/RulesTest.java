/*
 * Unit-tests the login rules in the same process, setting the CacheConf statics each case needs
 * before calling a checker. The cases cover address validation, lookup answers, country and
 * country-change rules, the per-address name limit, hostname modes and userdata matching.
 */
package mc.chronantivpn.hu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import mc.chronantivpn.hu.checker.AddressLimiterChecker;
import mc.chronantivpn.hu.checker.HostnameChecker;
import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.checker.VPNChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.createconf.UserdataRules;
import mc.chronantivpn.hu.state.Reason;
import mc.chronantivpn.hu.state.Tristate;

class RulesTest {

	@Test
	void ipCheckerRefusesMalformedAndBlockedAddresses() {
		CacheConf.UNKNOWN = "UNKNOWN";
		CacheConf.ADDRESS_CHECK_BLOCKED = true;
		CacheConf.LOCALHOST = false;
		CacheConf.LOCAL_IP_ADDRESS = List.of("127.", "192.168.");
		CacheConf.TEST_IP_ADDRESS = List.of("203.0.113.");
		final IPChecker checker = new IPChecker(new InlinePlatform());
		for (final String malformed : new String[] {"", "UNKNOWN", "1.2.3.4.", "1.2.3", "1.2.3.256", "1.2.x.4"}) {
			// Empty, UNKNOWN, a trailing dot, three parts, an octet over 255 and a letter must
			// each set the first flag.
			assertTrue(checker.isUnresolved(null, malformed, true, false)[0], malformed);
		}
		for (final String blocked : new String[] {"7.7.7.7", "192.168.1.5", "203.0.113.9"}) {
			// These addresses must pass the format check but set the second flag; an ordinary
			// public address sets neither flag.
			assertArrayEquals(new boolean[] {false, true}, checker.isUnresolved(null, blocked, true, false), blocked);
		}
		assertArrayEquals(new boolean[] {false, false}, checker.isUnresolved(null, "45.90.1.2", true, false));
		CacheConf.LOCALHOST = true;
		// With LOCALHOST on and the third argument false, the public address is flagged while
		// loopback passes.
		assertArrayEquals(new boolean[] {false, true}, checker.isUnresolved(null, "45.90.1.2", false, false));
		assertArrayEquals(new boolean[] {false, false}, checker.isUnresolved(null, "127.0.0.1", false, false));
	}

	@Test
	void vpnCheckerAppliesTheLookupRules() {
		final JsonObject json = JsonParser.parseString("{\"status\": \"ok\", \"1.1.1.1\": {\"isocode\": \"NL\", \"proxy\": \"yes\", \"type\": \"VPN\"}, \"2.2.2.2\": {\"isocode\": \"HU\", \"proxy\": \"NO\", \"type\": \"residential\"}}").getAsJsonObject();
		CacheConf.UNKNOWN = "UNKNOWN";
		// The whitelists differ in letter case from the answers, so the expected results require
		// case-insensitive matching.
		CacheConf.ANTIVPN_WHITELIST = List.of("Residential");
		CacheConf.ANTIPROXY_WHITELIST = List.of("no");
		final VPNChecker checker = new VPNChecker();
		assertEquals("NL", checker.getIsoCode(json, "1.1.1.1"));
		// A null answer gives the UNKNOWN text as the country.
		assertEquals("UNKNOWN", checker.getIsoCode(null, "1.1.1.1"));
		assertTrue(checker.checkUseVPN(json, "1.1.1.1"));
		assertFalse(checker.checkUseVPN(json, "2.2.2.2"));
		assertTrue(checker.checkUsePROXY(json, "1.1.1.1"));
		assertFalse(checker.checkUsePROXY(json, "2.2.2.2"));

		CacheConf.ISOCODE = List.of("NL");
		CacheConf.ISOCODE_CHECK = "WHITELIST";
		// True means refused: a whitelist refuses countries outside it, and a blacklist refuses
		// the countries in it.
		assertFalse(checker.checkCOUNTRY("NL"));
		assertTrue(checker.checkCOUNTRY("HU"));
		CacheConf.ISOCODE_CHECK = "BLACKLIST";
		assertTrue(checker.checkCOUNTRY("NL"));
		assertFalse(checker.checkCOUNTRY("HU"));

		CacheConf.SWITCH_ISOCODE = true;
		// The first country seen for a name and UUID, and a repeat of it, are not a change. A new
		// country under the same UUID, or under the same name, counts as one.
		assertFalse(checker.checkCHANGE("HU", "Steve", "uuid-1") || checker.checkCHANGE("HU", "Steve", "uuid-1"));
		assertTrue(checker.checkCHANGE("NL", "Steve", "uuid-2"));
		assertTrue(checker.checkCHANGE("NL", "Alex", "uuid-1"));
	}

	@Test
	void addressLimiterCountsNamesPerAddress() {
		CacheConf.ADDRESS_LIMITER_CHECK = true;
		CacheConf.MAX_COUNT = 2;
		final AddressLimiterChecker checker = new AddressLimiterChecker();
		assertFalse(checker.checkAddressCount("1.1.1.1", "Steve"));
		assertFalse(checker.checkAddressCount("1.1.1.1", "Alex"));
		assertFalse(checker.checkAddressCount("1.1.1.1", "Steve"));
		// Steve's second login does not count again. Bob, the third distinct name against a
		// maximum of two, is over the limit.
		assertTrue(checker.checkAddressCount("1.1.1.1", "Bob"));
		// The names come back comma-joined in the order they were first seen.
		assertEquals("Steve, Alex", checker.getName("1.1.1.1"));
		CacheConf.ADDRESS_LIMITER_CHECK = false;
		assertFalse(checker.checkAddressCount("1.1.1.1", "Carol"));
	}

	@Test
	void hostnameCheckerFollowsTheMode() {
		CacheConf.HOSTNAME = List.of("Play.Example.com:25565");
		CacheConf.HOSTNAME_MODE = "NONE";
		assertEquals(Tristate.SUCCESS, HostnameChecker.isAllowed("other.com:25565"));
		CacheConf.HOSTNAME_MODE = "WHITELIST";
		// WHITELIST refuses the listed host on another port, so the port is part of the match.
		assertEquals(Tristate.UNSUCCESS, HostnameChecker.isAllowed("play.example.com:25566"));
		CacheConf.HOSTNAME_MODE = "BLACKLIST";
		// The listed entry differs in case yet is refused, so the match ignores case.
		assertEquals(Tristate.UNSUCCESS, HostnameChecker.isAllowed("play.example.com:25565"));
		assertEquals(Tristate.SUCCESS, HostnameChecker.isAllowed("other.com:25565"));
		CacheConf.HOSTNAME_MODE = "OTHER";
		assertEquals(Tristate.ERROR, HostnameChecker.isAllowed("other.com:25565"));
	}

	@Test
	void userdataMatchesByNameUuidOrAddress() {
		final Map<String, String> values = Map.of("Blacklist.Steve.UUID", "uuid-1", "Blacklist.Steve.Address", "1.1.1.1", "Blacklist.Steve.Reason", "VPN", "IPGuard.Alex.UUID", "uuid-2", "IPGuard.Alex.Address", "2.2.2.2");
		final Set<String> names = Set.of("Steve", "Alex");
		CacheConf.A_DATABASE_ERROR_OCCURRED = "database error";
		for (final String[] login : new String[][] {{"steve", "-", "-"}, {"Bob", "uuid-1", "-"}, {"Bob", "-", "1.1.1.1"}}) {
			// The key lookup returns Steve only for the Blacklist section. Each login matches by a
			// lower-case name, by UUID alone or by address alone, and gets Steve's reason.
			final Reason reason = UserdataRules.getReason(path -> path.equals("Blacklist") ? Set.of("Steve") : Set.of(), values::get, login[0], login[1], login[2]);
			assertEquals(Tristate.UNSUCCESS, reason.getState());
			assertEquals("VPN", reason.getReason());
		}
		// Alex has no Blacklist values, so his null UUID and address never equal the login's, and
		// nothing matches.
		assertEquals(Tristate.SUCCESS, UserdataRules.getReason(path -> names, values::get, "Bob", "uuid-3", "3.3.3.3").getState());
		// Iterating a null key collection throws, which comes back as ERROR with the configured
		// text.
		final Reason failed = UserdataRules.getReason(path -> null, values::get, "Bob", "uuid-3", "3.3.3.3");
		assertEquals(Tristate.ERROR, failed.getState());
		assertEquals("database error", failed.getReason());

		// IPGuard refuses a name match that ignores case, or a UUID match, from another address,
		// and it passes the owner at the stored address.
		assertEquals(Tristate.UNSUCCESS, UserdataRules.checkIPGuard(path -> Set.of("Alex"), values::get, "alex", "-", "3.3.3.3"));
		assertEquals(Tristate.UNSUCCESS, UserdataRules.checkIPGuard(path -> Set.of("Alex"), values::get, "Bob", "uuid-2", "3.3.3.3"));
		assertEquals(Tristate.SUCCESS, UserdataRules.checkIPGuard(path -> Set.of("Alex"), values::get, "Alex", "uuid-2", "2.2.2.2"));
		assertEquals(Tristate.ERROR, UserdataRules.checkIPGuard(path -> null, values::get, "Bob", "uuid-3", "3.3.3.3"));
	}
}
