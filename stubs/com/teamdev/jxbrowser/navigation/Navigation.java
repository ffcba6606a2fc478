/*
 * Stand-in for the JxBrowser library, which no registry here serves: only the members that the box
 * office calls. There is no browser engine behind it; see Engine.newInstance.
 */
package com.teamdev.jxbrowser.navigation;

import java.time.Duration;

public interface Navigation {

	void loadUrlAndWait(String url, Duration timeout);

	void reloadIgnoringCache();
}
