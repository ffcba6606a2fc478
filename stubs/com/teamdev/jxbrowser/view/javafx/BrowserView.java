/*
 * Stand-in for the JxBrowser library, which no registry here serves: only the members that the box
 * office calls. There is no browser engine behind it; see Engine.newInstance.
 */
package com.teamdev.jxbrowser.view.javafx;

import com.teamdev.jxbrowser.browser.Browser;

import javafx.scene.layout.Region;

/** A plain JavaFX node where the browser's page would be drawn */
public final class BrowserView extends Region {

	private final Browser browser;

	private BrowserView(Browser browser) {
		this.browser = browser;
	}

	public static BrowserView newInstance(Browser browser) {
		return new BrowserView(browser);
	}
}
