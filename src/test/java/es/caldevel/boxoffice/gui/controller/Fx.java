/*
 * Starts the JavaFX platform once and runs test code on its thread. Results and exceptions are
 * handed back to the test thread through a CompletableFuture, with a 60-second limit.
 */
package es.caldevel.boxoffice.gui.controller;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

/** Runs test code on the JavaFX thread, under Xvfb */
final class Fx {

	private static boolean iniciado;

	private Fx() {
	}

	/**
	 * Synchronized together with the flag, because Platform.startup throws if it is called a
	 * second time.
	 */
	static synchronized void inicia() {
		if (!iniciado) {
			// A locale outside the login screen's list: its texts come in English
			Locale.setDefault(new Locale("es", "AR"));
			Platform.startup(() -> { });
			iniciado = true;
		}
	}

	static <T> T en(Callable<T> accion) throws Exception {
		CompletableFuture<T> resultado = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				resultado.complete(accion.call());
			} catch (Throwable e) {
				resultado.completeExceptionally(e);
			}
		});
		// Waits at most 60 seconds; an exception from the action reaches the caller wrapped in
		// ExecutionException.
		return resultado.get(60, TimeUnit.SECONDS);
	}

	interface Accion {
		void run() throws Exception;
	}

	static void haz(Accion accion) throws Exception {
		en(() -> {
			accion.run();
			return null;
		});
	}

	/**
	 * Runs the action on the JavaFX thread, closing the error popup that it shows and waits on;
	 * returns the popup's message, or null when none showed.
	 */
	static String popup(Accion accion) throws Exception {
		// An array, so the lambda queued below can store the message for the code after the action
		// to return.
		String[] mensaje = new String[1];
		return en(() -> {
			// Queued before the action runs, so it executes as soon as the action opens a nested
			// event loop, such as a dialog's showAndWait, or after the action returns if none
			// opened, leaving null.
			Platform.runLater(() -> {
				// Copied, because closing a window changes Window.getWindows while it is being
				// iterated.
				for (Window ventana : new java.util.ArrayList<>(Window.getWindows())) {
					if (ventana instanceof Stage && "Error".equals(((Stage) ventana).getTitle())) {
						// The dialog's first node with the label style class holds its message.
						mensaje[0] = ((Label) ventana.getScene().getRoot().lookup(".label")).getText();
						((Stage) ventana).close();
					}
				}
			});
			accion.run();
			return mensaje[0];
		});
	}

	static Node busca(Scene escena, String id) {
		return escena.lookup("#" + id);
	}
}
