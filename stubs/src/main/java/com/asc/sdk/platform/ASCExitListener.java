// Stand-in for the ASC channel SDK, not the real one.
package com.asc.sdk.platform;

public interface ASCExitListener {
	void onGameExit();
}
