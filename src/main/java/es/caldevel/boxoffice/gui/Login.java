/*
 * Builds the login scene from login.fxml on the class path, with a LoginController bound to the
 * given stage. Any failure while loading is logged and turns into a null return rather than an
 * exception.
 */
package es.caldevel.boxoffice.gui;

import es.caldevel.boxoffice.gui.controller.LoginController;
import es.caldevel.boxoffice.util.LogBoxoffice;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Login {

	/**
	 * Returns null if the FXML fails to load (the controller's initialize throws when the browser
	 * engine cannot be created), so callers must handle a missing scene.
	 */
	public Scene getLoginScene(Stage stage) {
		try {
			FXMLLoader loader = new FXMLLoader();
			// The path is resolved from the class path root. If the file is not found, the
			// location is null and load fails into the catch below.
			loader.setLocation(getClass().getClassLoader().getResource("fxml/login.fxml"));

			// The controller is set before load so the @FXML fields are injected into it.
			loader.setController(new LoginController(stage));
			Parent root = loader.load();

			return new Scene(root);

		} catch (Exception e) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[Login.getLoginScene]: Error loading the login screen. ", e);
		}
		return null;
	}
}
