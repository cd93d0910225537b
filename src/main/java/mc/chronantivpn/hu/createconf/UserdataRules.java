/*
 * Applies the userdata.yml blacklist and IPGuard rules through two caller-supplied lookups. Each
 * method walks the entries of one section and stops at the first match. Any runtime failure in the
 * lookups or in the walk becomes ERROR.
 */
package mc.chronantivpn.hu.createconf;

import java.util.Collection;
import java.util.function.Function;

import mc.chronantivpn.hu.state.Reason;
import mc.chronantivpn.hu.state.Tristate;

/**
 * The userdata.yml rules that both hosts share. keys gives the usernames under a section and value
 * the text at a path; a read that fails gives ERROR.
 */
public class UserdataRules {

	public static Tristate checkIPGuard(final Function<String, Collection<String>> keys, final Function<String, String> value, final String username, final String uuid, final String address) {
		try {
			for (final String name : keys.apply("IPGuard")) {
				final String path = "IPGuard." + name;
				// A guard entry refuses a login that matches it by name, ignoring case, or by
				// exact UUID, when the stored address differs. A missing Address reads as null,
				// which never equals the login address, so such an entry refuses every match.
				if ((name.equalsIgnoreCase(username) || uuid.equals(value.apply(path + ".UUID"))) && !address.equals(value.apply(path + ".Address"))) {
					return Tristate.UNSUCCESS;
				}
			}
			return Tristate.SUCCESS;
		} catch (final RuntimeException ex) {
			return Tristate.ERROR;
		}
	}

	public static Reason getReason(final Function<String, Collection<String>> keys, final Function<String, String> value, final String username, final String uuid, final String address) {
		try {
			for (final String name : keys.apply("Blacklist")) {
				final String path = "Blacklist." + name;
				// Unlike IPGuard, an address match alone is enough here. For example, Bob with an
				// unlisted UUID but a listed address gets that entry's Reason.
				if (name.equalsIgnoreCase(username) || uuid.equals(value.apply(path + ".UUID")) || address.equals(value.apply(path + ".Address"))) {
					return new Reason(Tristate.UNSUCCESS, value.apply(path + ".Reason"));
				}
			}
			return new Reason(Tristate.SUCCESS, null);
		} catch (final RuntimeException ex) {
			return new Reason(Tristate.ERROR, CacheConf.A_DATABASE_ERROR_OCCURRED);
		}
	}
}
