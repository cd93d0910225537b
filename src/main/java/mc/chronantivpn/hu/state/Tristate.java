/*
 * Outcome of a check: passed, refused, or the check itself failed.
 */
package mc.chronantivpn.hu.state;

public enum Tristate {
	SUCCESS, UNSUCCESS, ERROR
}
