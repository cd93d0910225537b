/*
 * Pairs a check result with its text; the shown callers pass null text for SUCCESS.
 */
package mc.chronantivpn.hu.state;

public class Reason {

	private final Tristate state;
	private final String reason;

	public Reason(final Tristate state, final String reason) {
		this.state = state;
		this.reason = reason;
	}

	public Tristate getState() {
		return state;
	}

	public String getReason() {
		return reason;
	}
}
