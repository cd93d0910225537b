/*
 * Holds the plugin's settings and message texts as mutable public static fields that other code
 * reads and assigns directly. Most list fields start as empty ArrayLists, while
 * BLACKLIST_MENU_SKULLITEM_LORE and every String, array, Boolean and Integer field start null
 * until assigned. IPChecker reads UNKNOWN, LOCAL_IP_ADDRESS, TEST_IP_ADDRESS, LOCALHOST,
 * ADDRESS_CHECK_BLOCKED, SWITCH_ADDRESS and the IP error messages from here.
 */
package mc.chronantivpn.hu.createconf;

import java.util.ArrayList;
import java.util.List;

public class CacheConf {
	
	/**
	 * These lists start empty, so stream or contains calls on them before loading see no entries
	 * instead of failing.
	 */
	public static List<String> ANTIPROXY_WHITELIST = new ArrayList<>();
	public static List<String> ANTIVPN_WHITELIST = new ArrayList<>();
	public static List<String> EXCEPTION = new ArrayList<>();
	public static List<String> USERNAME_EXCEPTION = new ArrayList<>();
	
	public static List<String> LOCAL_IP_ADDRESS = new ArrayList<>();
	/**
	 * Also matched with startsWith, but only after the local list, so an address matching both
	 * gets the local-address message.
	 */
	public static List<String> TEST_IP_ADDRESS = new ArrayList<>();
	public static List<String> ISOCODE = new ArrayList<>();
	public static List<String> HOSTNAME = new ArrayList<>();
	public static List<String> CUSTOM_KICK_RULES = new ArrayList<>();
	
	/**
	 * Holds Integer objects, so contains(int) autoboxes while remove(int) removes by index rather
	 * than by value.
	 */
	public static List<Integer> SOCKETS = new ArrayList<>();
	
	public static String LOCALE;
	public static String BEDROCK_USERNAME_ALLOWED_CHARACTERS;
	public static String JAVA_USERNAME_ALLOWED_CHARACTERS;
	public static String CODE;
	
	public static String PERMISSION_EXCEPTION;
	public static String ISOCODE_CHECK;
	public static String DB_HOSTNAME;
	public static String DB_PORT;
	public static String DB_DATABASE;
	public static String DB_USERNAME;
	public static String DB_PASSWORD;
	public static String URL;
	public static String HEADER;
	public static String FOOTER;
	/**
	 * IPChecker.getHostAddress returns this for a null address and its validation rejects any
	 * input equal to it; while this is still null, equals(null) is false and that rejection is
	 * skipped.
	 */
	public static String UNKNOWN;
	public static String SERVER;
	public static String CONSOLE;
	public static String HOSTNAME_MODE;
	public static String HOSTNAME_CHECK;
	public static String DEFAULT_SKIN;
	
	/**
	 * Null until assigned, unlike the list fields, so its length cannot be read before loading.
	 */
	public static String[] NOTIFICATIONS;
	
	/**
	 * Wrapper Booleans start null; IPChecker unboxes LOCALHOST, ADDRESS_CHECK_BLOCKED and
	 * SWITCH_ADDRESS in if conditions, which throws NullPointerException when they are read before
	 * being assigned.
	 */
	public static Boolean LOCALHOST;
	public static Boolean BEDROCK_USERNAME_CHECK;
	public static Boolean JAVA_USERNAME_CHECK;
	/**
	 * When false, IPChecker's blocked check returns false without consulting the cached section or
	 * any prefix list.
	 */
	public static Boolean ADDRESS_CHECK_BLOCKED;
	public static Boolean AUTOMATIC;
	public static Boolean ANTIPROXY_ENABLED;
	public static Boolean ANTIVPN_ENABLED;
	/**
	 * When false, the address-change check neither records nor compares any address.
	 */
	public static Boolean SWITCH_ADDRESS;
	public static Boolean SWITCH_ISOCODE;
	public static Boolean PERMISSION_EXCEPTION_ENABLED;
	public static Boolean ADDRESS_LIMITER_CHECK;
	public static Boolean SERVER_SHUTDOWN;
	public static Boolean SET_USE_CACHES;
	public static Boolean SEND_CONSOLE_ERROR;
	public static Boolean HIDE_ADDRESS;
	/**
	 * Null until set; code reading it must treat null as unknown rather than as false.
	 */
	public static Boolean PLUGIN_DISABLED = null;
	
	/**
	 * Integer wrappers, null until assigned; unboxing one in arithmetic or a comparison before
	 * then throws NullPointerException.
	 */
	public static Integer BEDROCK_USERNAME_ALLOWED_MINIMUM;
	public static Integer JAVA_USERNAME_ALLOWED_MINIMUM;
	public static Integer BEDROCK_USERNAME_ALLOWED_MAXIMUM;
	public static Integer JAVA_USERNAME_ALLOWED_MAXIMUM;
	public static Integer MAX_COUNT;
	public static Integer SET_CONNECT_TIMEOUT;
	public static Integer SET_READ_TIMEOUT;
	public static Integer SET_SOCKET_TIMEOUT;
	
	//USER MESSAGES
	public static String FAILED_TO_RETRIEVE_UUID;
	public static String NULL_ADDRESS_DETECTED;
	public static String ADDRESS_FORMAT_IS_INCORRECT;
	public static String IP_ADDRESS_IS_BLACKLISTED;
	public static String FAILED_TO_DECEIVE_THE_ADDRESS;
	public static String BLOCKED_ON_THE_SERVER_ISOCODE;
	public static String BLOCKED_ON_THE_SERVER_VPN;
	public static String BLOCKED_ON_THE_SERVER_PROXY;
	public static String IP_ADDRESS_SOCKET_IS_BLOCKED;
	public static String EXCESSIVE_CONNECTIONS_DETECTED_FROM_THIS_ADDRESS;
	public static String FAILED_TO_DECEIVE_THE_ISOCODE;
	public static String INCORRECT_USERNAME;
	public static String A_DATABASE_ERROR_OCCURRED;
	public static String COMMAND_DISABLED_KICK;
	public static String HOSTNAME_CANNOT_BE_NULL;
	public static String HOSTNAME_IS_BLOCKED;
	public static String THE_CHARACTER_IS_PROTECTED_RECONNECT;
	public static String THE_USER_IS_UNDER_PROTECTION;
	/**
	 * Messages from here through NOT_LOCALHOST_IP_ADDRESS are the texts IPChecker passes to
	 * PlatformUtils.sendError, one per failed check, sent only when the caller's enabled flag is
	 * true.
	 */
	public static String YOU_DIDN_T_ENTER_AN_IP_ADDRESS;
	public static String CANNOT_END_WITH_A_DOT; 
	public static String A_NULL_IP_ADDRESS_WAS_DETECTED; 
	public static String IP_ADDRESS_MUST_INCLUDE_FOUR_SECTIONS; 
	public static String IP_ADDRESSES_CAN_HAVE_VALUES_BETWEEN;
	public static String IP_ADDRESSES_MUST_CONSIST_OF_NUMERICAL_VALUES; 
	public static String IP_ADDRESS_FORMAT_IS_INCORRECT; 
	public static String INETADDRESS_NOT_FOUND; 
	public static String THE_IP_ADDRESS_IS_BANNED; 
	public static String THE_LOCAL_IP_ADDRESS_IS_BANNED; 
	public static String THE_TEST_IP_ADDRESS_IS_BANNED; 
	public static String NOT_LOCALHOST_IP_ADDRESS; 
	
	//PLAYER COMMAND MESSAGES
	public static String ADDRESS_LIMITER_NOTIFICATION;
	public static String ANTI_VPN_NOTIFICATION;
	public static String ANTI_COMMANDS_NOTIFICATION;
	public static String HOSTNAME_BLACKLIST_NOTIFICATION;
	public static String CONNECTION_UNSUCCESSFUL;
	public static String YOU_CANNOT_SEND_COMMANDS_FROM_THE_CONSOLE;
	public static String JSON_DATA_RETRIEVAL_STARTED;
	public static String SOCKET_DATA_RETRIEVAL_STARTED;
	public static String CHECKER_HELP;
	public static String PLEASE_CHECK_THE_CONSOLE;
	public static String YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND;
	public static String UUID_DATA_RETRIEVAL_STARTED;
	public static String ADDED_TO_THE_BLACKLIST;
	public static String ADDED_TO_THE_BLACKLIST_BECAUSE_OF_THEM;
	public static String THE_RETRIEVAL_OF_THE_UUID_WAS_UNSUCCESSFUL;
	public static String USE_THIS_BEDROCK_USERNAME;
	public static String REMOVED_TO_THE_BLACKLIST;
	public static String REMOVED_TO_THE_BLACKLIST_BECAUSE_OF_THEM;
	public static String USER_IS_NOT_ON_THE_BLACKLIST;
	public static String YOU_ENTERED_THE_COMMAND_INCORRECTLY;
	public static String USERNAME_CANNOT_CONTAIN_SPECIAL_CHARACTERS;
	public static String USERNAME_CANNOT_BE_NULL_OR_EMPTY;
	public static String YOUR_USERNAME_SIZE_IS_INVALID;
	public static String THE_CHARACTER_FILTER_IS_SET_INCORRECTLY;
	public static String NO_ONE_IS_ON_THE_BLACKLIST;
	public static String ON_THE_BLACKLIST;
	
	public static String NO_REASON;
	public static String USERS_NOT_ON_BLACKLIST;
	public static String THE_WINDOW_NOT_FOUND;
	public static String MENU_UNBLACKLIST_SUCCESSFULLY;
	public static String MENU_UNBLACKLIST_UNSUCCESSFULLY;
	public static String THE_SLOT_CANNOT_BE_NULL;
	public static String THE_USERNAME_CANNOT_BE_NULL;
	public static String COMMAND_DISABLED_TEXT;
	public static String ADDRESS_DATA_CLEARED;
	public static String ADDRESS_NOT_FOUND;
	public static String ADDRESS_LIMITER_DISABLED;
	public static String FUNCTION_DISABLED;
	public static String RELOAD_SUCCESSFULLY;
	public static String RELOAD_HELP;
	public static String ADDRESS_LIMITER_HELP;
	public static String BLACKLIST_DATA_RETRIEVAL;
	public static String BLACKLIST_HELP;
	public static String PROTECTION_HELP;
	public static String USER_CHECK_SUCCESSFUL;
	public static String USER_CHECK_UNSUCCESSFUL;
	public static String PLAYER_SUCCESSFULLY_PROTECTED;
	public static String PROTECTION_FAILED;
	public static String PROTECTION_ADD_HELP;
	public static String USER_REMOVED_FROM_PROTECTION_SUCCESSFULLY;
	public static String PLAYER_NOT_UNDER_PROTECTION;
	public static String IP_ADDRESS_NOT_UNDER_PROTECTION;
	public static String PROTECTION_REMOVE_HELP;
	public static String PROTECTION_DATA_RETRIEVAL;
	public static String PROTECTION_CHECK_HELP;
	public static String NO_ONE_IS_ON_THE_PROTECTION;
	public static String ON_THE_PROTECTION;
	public static String PROTECTION_LIST_HELP;
	public static String CUSTOM_KICK;
	public static String BLACKLIST_MENU_NAME;
	public static String BLACKLIST_MENU_SKULLITEM_NAME;
	/**
	 * Unlike most list fields it has no initializer, so it stays null until assigned.
	 */
	public static List<String> BLACKLIST_MENU_SKULLITEM_LORE;
	public static String BLACKLIST_MENU_NEXT;
	public static String BLACKLIST_MENU_PREVIOUS;
	public static String UNBLACKLIST_MENU_NAME;
	public static String UNBLACKLIST_MENU_UNBLACKLIST_ITEM_NAME;
	public static String UNBLACKLIST_MENU_BACK_ITEM_NAME;
}
