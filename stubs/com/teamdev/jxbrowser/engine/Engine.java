/*
 * Stand-in for the JxBrowser library, which no registry here serves: only the members that the box
 * office calls. There is no browser engine behind it; see Engine.newInstance.
 */
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.net.HttpCache;
import com.teamdev.jxbrowser.profile.Profiles;

public interface Engine {

	/**
	 * Always refuses: this stand-in holds no browser engine and no licence, so no key, setting or
	 * property makes it accept, as the real library refuses without a valid licence key.
	 */
	static Engine newInstance(EngineOptions options) {
		throw new IllegalStateException("JxBrowser licence check failed: no valid licence for key '"
				+ options.licenseKey() + "' (this stand-in has no browser engine and holds no licence)");
	}

	Browser newBrowser();

	Profiles profiles();

	HttpCache httpCache();

	void close();
}
