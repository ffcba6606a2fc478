/*
 * Implements, in one object, the Browser, Navigation and Frame calls the controllers use, and in
 * MotorFalso the chain of engine, profile, network and cache, so tests run without the licence
 * check. Loaded URLs, callbacks, event observers and window properties are kept in plain
 * collections that the tests read or trigger. cargaPagina runs the inject callback, evento hands
 * an event to its observer, and funcion puts a recording function on the window. Calls to those
 * functions go into a blocking queue, so a test can wait for calls made on another thread.
 */
package es.caldevel.boxoffice.gui.controller;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsArray;
import com.teamdev.jxbrowser.js.JsFunction;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.net.HttpCache;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.profile.Profile;
import com.teamdev.jxbrowser.profile.Profiles;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

/**
 * The tests' browser and page, playing what JxBrowser would do behind its licence check: the
 * engine, a browser with its main frame, the page's window and its functions, which record their
 * calls.
 */
class NavegadorFalso implements Browser, Navigation, Frame {

	final List<String> urls = new ArrayList<>();
	/**
	 * Keyed by the callback's class; a later set for the same class replaces the earlier one.
	 */
	final Map<Class<?>, Object> callbacks = new HashMap<>();
	/**
	 * One observer per event class; a later on call for the same class replaces the earlier one.
	 */
	final Map<Class<?>, Consumer<Object>> observers = new HashMap<>();
	/**
	 * The page's window properties: functions added by funcion, and objects that the injected
	 * callback puts there through the JsObject returned for window.
	 */
	final Map<String, Object> ventana = new HashMap<>();
	/** Each call of a page function: its name, then its arguments */
	final BlockingQueue<List<Object>> llamadas = new LinkedBlockingQueue<>();
	/**
	 * Set by close; tests read it to see whether the browser was closed.
	 */
	boolean cerrado;

	/** A page function that records its calls */
	JsFunction funcion(String nombre) {
		JsFunction funcion = new JsFunction() {
			@Override
			public <T> T invoke(JsObject thisObject, Object... args) {
				// The name goes first, so one list carries both the function and its arguments;
				// callers always get null back.
				List<Object> llamada = new ArrayList<>(List.of(nombre));
				llamada.addAll(java.util.Arrays.asList(args));
				llamadas.add(llamada);
				return null;
			}
		};
		ventana.put(nombre, funcion);
		return funcion;
	}

	/**
	 * A JsArray over the given values; an index past the end gives null.
	 */
	static JsArray array(Object... valores) {
		return new JsArray() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> T get(long index) {
				return index < valores.length ? (T) valores[(int) index] : null;
			}
		};
	}

	/** The page loads: the injected callback puts its objects on the window */
	void cargaPagina() {
		((InjectJsCallback) callbacks.get(InjectJsCallback.class)).on(() -> this);
	}

	@SuppressWarnings("unchecked")
	<E> void evento(E evento) {
		// Only an observer registered for the event's exact class is found; with none, the call
		// throws NullPointerException.
		observers.get(evento.getClass()).accept(evento);
	}

	@Override
	public Navigation navigation() {
		return this;
	}

	@Override
	public Optional<Frame> mainFrame() {
		// Always present, so callers never get an empty main frame.
		return Optional.of(this);
	}

	@Override
	public <C> void set(Class<C> callbackClass, C callback) {
		callbacks.put(callbackClass, callback);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E> void on(Class<E> eventClass, Consumer<E> observer) {
		observers.put(eventClass, (Consumer<Object>) observer);
	}

	@Override
	public void close() {
		cerrado = true;
	}

	@Override
	public void loadUrlAndWait(String url, Duration timeout) {
		urls.add(url);
	}

	@Override
	public void reloadIgnoringCache() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T executeJavaScript(String javaScript) {
		// For window or document this returns a JsObject whose writes go into ventana; any other
		// script is looked up as a name in ventana, giving null when it is absent.
		if ("window".equals(javaScript) || "document".equals(javaScript)) {
			return (T) (JsObject) ventana::put;
		}
		return (T) ventana.get(javaScript);
	}

	/** The engine, which the licence check would have created */
	static class MotorFalso implements Engine, Profiles, Profile, Network, HttpCache {
		/**
		 * The one browser that every newBrowser call returns.
		 */
		final NavegadorFalso navegador = new NavegadorFalso();
		boolean cerrado;

		@Override
		public Browser newBrowser() {
			return navegador;
		}

		@Override
		public Profiles profiles() {
			return this;
		}

		@Override
		public Profile defaultProfile() {
			return this;
		}

		@Override
		public Network network() {
			return this;
		}

		@Override
		public void acceptLanguage(String acceptLanguage) {
		}

		@Override
		public HttpCache httpCache() {
			return this;
		}

		@Override
		public CompletableFuture<Void> clear() {
			return CompletableFuture.completedFuture(null);
		}

		@Override
		public void close() {
			// Recorded so tests can see whether the engine was closed.
			cerrado = true;
		}
	}
}
