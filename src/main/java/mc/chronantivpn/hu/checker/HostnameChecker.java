/*
 * Decides from HOSTNAME_MODE and the HOSTNAME list whether a connection's hostname is allowed.
 */
package mc.chronantivpn.hu.checker;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.state.Tristate;
import mc.chronantivpn.hu.utils.ConsoleUtils;

public class HostnameChecker {

	/**
	 * The entries of HOSTNAME are written host:port, like the hostname given here.
	 */
	public static Tristate isAllowed(final String hostname) {
		// An entry matches only as a whole value, ignoring case.
		final boolean listed = CacheConf.HOSTNAME.stream().anyMatch(hostname::equalsIgnoreCase);
		// Mode names must match exactly in case. For example, whitelist in lowercase falls to the
		// default and yields ERROR with a warning.
		switch (CacheConf.HOSTNAME_MODE) {
		case "NONE":
			return Tristate.SUCCESS;
		case "WHITELIST":
			return listed ? Tristate.SUCCESS : Tristate.UNSUCCESS;
		case "BLACKLIST":
			return listed ? Tristate.UNSUCCESS : Tristate.SUCCESS;
		default:
			ConsoleUtils.sendWarn("ChronAntiVPN", "&cThe hostname mode &5'" + CacheConf.HOSTNAME_MODE + "' &cis not NONE, WHITELIST or BLACKLIST!");
			return Tristate.ERROR;
		}
	}
}
