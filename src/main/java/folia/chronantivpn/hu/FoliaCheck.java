/*
 * Detects whether the server is Folia and reads its Minecraft version through reflection on
 * Paper's ServerBuildInfo, so the class also loads where that API is absent. The detection results
 * are computed once, when the class loads.
 */
package folia.chronantivpn.hu;

import java.lang.reflect.Method;

import mc.chronantivpn.hu.utils.StartUtils;

import org.bukkit.Bukkit;

public class FoliaCheck {

	private static final boolean CHECK_SERVER_BUILD_INFO = StartUtils.checkPlatform("io.papermc.paper.ServerBuildInfo");

	private static final boolean CHECK_FOLIA = isFolia();

	/**
	 * Bukkit.getVersion() runs during class initialization, so this class can only load once
	 * Bukkit is available.
	 */
	private static final String BUKKIT_VERSION = Bukkit.getVersion();

	public static boolean checkFolia() {
		// A version string containing "Folia" is enough on its own. Otherwise ServerBuildInfo must
		// exist and report the Folia brand.
		return BUKKIT_VERSION.contains("Folia") || (CHECK_SERVER_BUILD_INFO && CHECK_FOLIA);
	}

	private static boolean isFolia() {
		try {
			Class<?> buildInfoClass = Class.forName("io.papermc.paper.ServerBuildInfo");
			Method buildInfoMethod = buildInfoClass.getMethod("buildInfo");
			Object buildInfo = buildInfoMethod.invoke(null);
			Method brandNameMethod = buildInfo.getClass().getMethod("brandName");
			String brandName = (String) brandNameMethod.invoke(buildInfo);
			return brandName.equals("Folia");
		} catch (Exception ex) {
			// Any reflection failure, such as a missing class or method, counts as not Folia.
			return false;
		}
	}

	public static String getVersion() {
		try {
			Class<?> buildInfoClass = Class.forName("io.papermc.paper.ServerBuildInfo");
			Method buildInfoMethod = buildInfoClass.getMethod("buildInfo");
			Object buildInfo = buildInfoMethod.invoke(null);
			Method minecraftVersionNameMethod = buildInfo.getClass().getMethod("minecraftVersionName");
			return (String) minecraftVersionNameMethod.invoke(buildInfo);
		} catch (Exception ex) {
			// Returns null when ServerBuildInfo or minecraftVersionName is unavailable, so callers
			// must handle null.
			return null;
		}
	}
}
