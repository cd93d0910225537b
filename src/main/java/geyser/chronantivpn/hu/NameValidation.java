package geyser.chronantivpn.hu;

import mc.chronantivpn.hu.utils.StartUtils;

public class NameValidation {

	/**
	 * true only when the Floodgate API class can be found.
	 */
	public static boolean checkPlatform() {
		return StartUtils.checkPlatform("org.geysermc.floodgate.api.FloodgateApi");
	}

	/**
	 * With replaceSpaces, the spaces that Bedrock names may hold become underscores.
	 */
	public static String getUsername(final String name, final boolean replaceSpaces) {
		// For example, "Steve Two" becomes "Steve_Two". Without replaceSpaces the name is returned
		// unchanged.
		return replaceSpaces ? name.replace(' ', '_') : name;
	}
}
