/*
 * Checked exception that carries only a message, for callers to throw and catch.
 */
package net.cytenix.minjus.io.exceptions;

public class OfflineException extends Exception {
	private static final long serialVersionUID = 3263738138499051560L;

	public OfflineException(String msg) {
		super(msg);
	}
}
