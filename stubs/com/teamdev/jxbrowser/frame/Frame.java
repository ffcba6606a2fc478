/*
 * Stand-in for the JxBrowser library, which no registry here serves: only the members that the box
 * office calls. There is no browser engine behind it; see Engine.newInstance.
 */
package com.teamdev.jxbrowser.frame;

public interface Frame {

	/** The value of the expression: a JsObject, a JsFunction, a String, null... */
	<T> T executeJavaScript(String javaScript);
}
