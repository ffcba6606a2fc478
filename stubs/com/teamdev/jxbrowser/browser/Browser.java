/*
 * Stand-in for the JxBrowser library, which no registry here serves: only the members that the box
 * office calls. There is no browser engine behind it; see Engine.newInstance.
 */
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;

import java.util.Optional;
import java.util.function.Consumer;

public interface Browser {

	Navigation navigation();

	Optional<Frame> mainFrame();

	/** Installs a callback, such as InjectJsCallback */
	<C> void set(Class<C> callbackClass, C callback);

	/** Observes an event, such as ConsoleMessageReceived */
	<E> void on(Class<E> eventClass, Consumer<E> observer);

	void close();
}
