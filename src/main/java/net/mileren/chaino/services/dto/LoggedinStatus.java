/*
 * Holds a single logged-in flag, false until set.
 */
package net.mileren.chaino.services.dto;

public class LoggedinStatus {
	private boolean isLoggedin;

	public boolean isLoggedin() { return isLoggedin; }
	public void setLoggedin(boolean value) { isLoggedin = value; }
}
