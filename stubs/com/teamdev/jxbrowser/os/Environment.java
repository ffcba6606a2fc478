/*
 * Stand-in for the JxBrowser library, which no registry here serves: only the members that the box
 * office calls. There is no browser engine behind it; see Engine.newInstance.
 */
package com.teamdev.jxbrowser.os;

public final class Environment {

	private Environment() {
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	public static boolean isMac() {
		return System.getProperty("os.name", "").startsWith("Mac");
	}
}
