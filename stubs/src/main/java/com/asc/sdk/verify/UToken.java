// Stand-in for the ASC channel SDK, not the real one.
package com.asc.sdk.verify;

public class UToken {
	private String token;

	public UToken(String token) {
		this.token = token;
	}
}
