/*
 * Stand-in for the JxBrowser library, which no registry here serves: only the members that the box
 * office calls. There is no browser engine behind it; see Engine.newInstance.
 */
package com.teamdev.jxbrowser.browser.event;

/** A line that the page wrote to its console */
public final class ConsoleMessageReceived {

	private final ConsoleMessage consoleMessage;

	public ConsoleMessageReceived(ConsoleMessage consoleMessage) {
		this.consoleMessage = consoleMessage;
	}

	public ConsoleMessage consoleMessage() {
		return consoleMessage;
	}

	public static final class ConsoleMessage {
		private final String level;
		private final String message;

		public ConsoleMessage(String level, String message) {
			this.level = level;
			this.message = message;
		}

		public String level() {
			return level;
		}

		public String message() {
			return message;
		}
	}
}
