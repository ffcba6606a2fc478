/*
 * Stand-in for the JxBrowser library, which no registry here serves: only the members that the box
 * office calls. There is no browser engine behind it; see Engine.newInstance.
 */
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.frame.Frame;

/** Called when a frame's page is about to run its scripts */
public interface InjectJsCallback {

	Response on(Params params);

	interface Params {
		Frame frame();
	}

	final class Response {
		private Response() {
		}

		public static Response proceed() {
			return new Response();
		}
	}
}
