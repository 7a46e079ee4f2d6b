// Stand-in for the ASC channel SDK, not the real one.
package com.asc.sdk.plugin;

public class ASCUser {
	private static ASCUser instance;

	private ASCUser() {
	}

	public static ASCUser getInstance() {
		if (instance == null) {
			instance = new ASCUser();
		}
		return instance;
	}

	/** Only "exit" is supported. */
	public boolean isSupport(String method) {
		return "exit".equals(method);
	}
}
