/*
 * Builds the login scene through Login.getLoginScene on a real stage and takes it through its
 * states in a fixed order: the update panel caused by a data file at version 3.5, continuing
 * without updating, opening the pin pad tester, and closing. The order matters because the tests
 * share one stage and scene, and the last test ends the JavaFX platform, so no FX work can follow
 * it in this JVM.
 */
package es.caldevel.boxoffice.gui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.TestEntorno;
import es.caldevel.boxoffice.gui.Login;

import java.io.File;
import java.nio.file.Files;

import javafx.embed.swing.SwingNode;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The login screen as BoxOffice builds it, with a data file whose version is not 3.4 */
@TestMethodOrder(OrderAnnotation.class)
class PantallasTest {

	private static Stage stage;
	private static Scene escena;

	@BeforeAll
	static void start() throws Exception {
		ConfiguracionTaquilla config = TestEntorno.configuracion();
		// Version 3.5 differs from the running 3.4, which makes the scene open on the update
		// panel.
		Files.writeString(new File(config.getDirectorio(), "boxoffice-data.json").toPath(),
				"{\"version\":\"3.5\",\"environments\":[{\"idEntorno\":\"1\",\"litEntorno\":\"Local\","
						+ "\"urlEntorno\":\"http://localhost:1/backoffice/\",\"desarrollo\":false}]}");
		Fx.inicia();
		escena = Fx.en(() -> {
			stage = new Stage();
			Scene login = new Login().getLoginScene(stage);
			stage.setScene(login);
			stage.show();
			return login;
		});
	}

	@Test
	@Order(1)
	void loginScreenShowsTheUpdatePanel() {
		assertNotNull(escena);
		assertTrue(Fx.busca(escena, "gridPaneUpgrade").isVisible());
		assertFalse(Fx.busca(escena, "gridPaneLogin").isVisible());
		assertEquals("New version available: 3.5", ((Label) Fx.busca(escena, "lblUpdateVersion")).getText());
		assertEquals("ver. 3.4", ((Label) Fx.busca(escena, "version")).getText());
	}

	@Test
	@Order(2)
	void continuingWithoutUpdatingReachesTheLicenceRefusal() throws Exception {
		// The exception from the button handler is returned as a value, so Fx.en completes
		// normally.
		Throwable error = Fx.en(() -> {
			try {
				((Button) Fx.busca(escena, "btnContinue")).fire();
				return null;
			} catch (RuntimeException e) {
				return e;
			}
		});
		assertNotNull(error);
		// The licence refusal is the innermost cause, beneath the wrappers added as it propagated.
		while (error.getCause() != null) {
			error = error.getCause();
		}
		assertTrue(error.getMessage().contains("licence"), error.getMessage());
		// Even though starting the browser failed, the login panel has already been shown.
		assertTrue(Fx.busca(escena, "gridPaneLogin").isVisible());
	}

	@Test
	@Order(3)
	void titleOpensThePinPadTester() throws Exception {
		Scene tester = Fx.en(() -> {
			// Replaces the stage's scene with one whose root holds the tester in a SwingNode.
			new LoginController(stage).openPinPadTester();
			return stage.getScene();
		});
		assertTrue(((StackPane) tester.getRoot()).getChildren().get(0) instanceof SwingNode);
	}

	@Test
	@Order(4)
	void closeButtonEndsThePlatform() throws Exception {
		// Returns the FX thread itself, so the test can wait for it to end.
		Thread fxThread = Fx.en(() -> {
			((Button) Fx.busca(escena, "btnClose")).fire();
			return Thread.currentThread();
		});
		// Allows up to ten seconds for the close button to end the platform and its thread.
		fxThread.join(10000);
		assertFalse(fxThread.isAlive());
	}
}
