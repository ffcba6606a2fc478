/*
 * Builds the main browser scene. It loads a StackPane from FXML with a fresh MainBrowserController
 * and puts a JxBrowser view over it. It then passes the engine, browser and URL to the controller,
 * sizes the scene to the primary screen and reloads the page. The controller starts periodic tasks
 * in initBrowser, and close() cancels them through the controller kept from the last build. Any
 * FXML load failure yields null instead of a scene.
 */
package es.caldevel.boxoffice.gui;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.view.javafx.BrowserView;

import es.caldevel.boxoffice.datos.EnvironmentData;
import es.caldevel.boxoffice.gui.controller.MainBrowserController;
import es.caldevel.boxoffice.util.LogBoxoffice;

import java.io.IOException;

import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.apache.log4j.Level;

public class MainBrowser {

	private MainBrowserController controller = null;

	public Scene getMainBrowserScene(Engine engine, Browser browser, final String url, Stage stage,
			EnvironmentData configEnvironment) {
		try {

			LogBoxoffice.LOGGER_BOXOFFICE.log(Level.DEBUG, "[MainBrowser.getMainBrowserScene]: Starting Main browser");
			
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(getClass().getClassLoader().getResource("fxml/main_browser.fxml"));

			// Set before load, so the loader injects the @FXML fields into this instance and
			// getController below returns it.
			loader.setController(new MainBrowserController());
			StackPane stackPane = loader.load();
			BrowserView browserView = BrowserView.newInstance(browser);
			// Added after the FXML children, so the browser view is drawn on top of them.
			stackPane.getChildren().add(browserView);

			controller = loader.getController();
			controller.initBrowser(engine, browser, url, stage, configEnvironment);
			
			// Take over the screen
			Screen primaryScreen = Screen.getPrimary();
			// Uses the full screen bounds, not the visual bounds, so the scene covers the whole
			// primary screen.
			Scene scene = new Scene(stackPane, primaryScreen.getBounds().getWidth(), primaryScreen.getBounds().getHeight());

			scene.getStylesheets().add(getClass().getClassLoader().getResource("css/mainbrowser.css").toExternalForm());

			scene.setFill(Color.TRANSPARENT);
			browser.navigation().reloadIgnoringCache();

			LogBoxoffice.LOGGER_BOXOFFICE.log(Level.DEBUG, "[MainBrowser.getMainBrowserScene]: Main browser is started.");

			return scene;

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Callers get null when the FXML or its resources cannot be loaded.
		return null;
	}

	private static void sendBack(StackPane stackPane) {
		LogBoxoffice.LOGGER_BOXOFFICE.log(Level.DEBUG, "[MainBrowser.sendBack]: Come in.");
		ObservableList<Node> childs = stackPane.getChildren();
		// Works on the last child, which the StackPane draws top-most. With fewer than two
		// children nothing changes.
		if (childs.size() > 1) {
			Node topNode = childs.get(childs.size() - 1);
			topNode.toFront();
		}
	}

	public void close() {
		// Null when no scene was built, or when loading failed before the controller was taken.
		if(controller != null) {
			controller.closeThreadPeriodicTasks();
		}
	}
}
