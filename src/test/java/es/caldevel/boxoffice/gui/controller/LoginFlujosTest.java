/*
 * Exercises LoginController's login and kiosk flows on a real JavaFX stage, with the ticketing
 * server from TestEntorno answering HTTP and NavegadorFalso taking the place of the JxBrowser
 * engine. Each test injects a fresh engine into the controller, so loaded URLs, recorded calls and
 * close flags belong to that test, while the stage, scene, controller and configuration are
 * shared. A log4j appender collects every rendered message in LOG so that console forwarding can
 * be checked. Error popups are closed by Fx.popup, and the text it returns is compared with the
 * expected message.
 */
package es.caldevel.boxoffice.gui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.browser.event.BrowserBecameUnresponsive;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.view.javafx.BrowserView;

import es.caldevel.boxoffice.BoxOfficeMethods;
import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.TestEntorno;
import es.caldevel.boxoffice.datos.EnvironmentData;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import server.TicketingServer;

/** LoginController and the main browser from behind the licence check, against the server stand-in */
class LoginFlujosTest {

	/**
	 * Synchronized because log4j may append from any thread.
	 */
	private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
	private static TicketingServer servidor;
	private static ConfiguracionTaquilla config;
	private static Stage stage;
	private static Scene escena;
	private static LoginController controller;
	private static EnvironmentData local;
	/**
	 * Per-test engine; its navegador records what the controller loads and calls.
	 */
	private NavegadorFalso.MotorFalso motor;

	@BeforeAll
	static void start() throws Exception {
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				LOG.add(event.getRenderedMessage());
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		});
		servidor = TestEntorno.servidor();
		config = TestEntorno.configuracion();
		// A data file whose version is not 3.4 keeps initialize on the update panel, before the engine
		Files.writeString(new File(config.getDirectorio(), "boxoffice-data.json").toPath(), "{\"version\":\"3.5\"}");
		// Environment at the running server's backoffice path, not marked as development.
		local = new EnvironmentData("1", "Local", "http://localhost:" + servidor.getPort() + "/backoffice/", false);
		Fx.inicia();
		Fx.haz(() -> {
			stage = new Stage();
			controller = new LoginController(stage);
			// The controller is set by hand rather than created by the FXML, so the test keeps the
			// instance it drives.
			FXMLLoader loader = new FXMLLoader(LoginController.class.getClassLoader().getResource("fxml/login.fxml"));
			loader.setController(controller);
			escena = new Scene((Parent) loader.load());
			stage.setScene(escena);
			stage.show();
		});
	}

	@AfterAll
	static void stop() {
		servidor.stop();
	}

	@BeforeEach
	void engine() throws Exception {
		motor = new NavegadorFalso.MotorFalso();
		// Replaced before each test, so no test sees a browser left by an earlier one.
		controller.engine = motor;
		controller.configEnvironment = local;
		// Restores the login scene, since an earlier test may have left the browser in the stage.
		Fx.haz(() -> stage.setScene(escena));
	}

	/**
	 * The button found by its id is both source and target of the event, as a real click would
	 * make it.
	 */
	private static ActionEvent click(String boton) {
		Node fuente = Fx.busca(escena, boton);
		return new ActionEvent(fuente, fuente);
	}

	private static Properties guardado() throws Exception {
		Properties propiedades = new Properties();
		// Reads the file itself, so assertions check what was saved rather than what is held in
		// memory.
		try (FileInputStream in = new FileInputStream(new File(config.getDirectorio(), "boxoffice.properties"))) {
			propiedades.load(in);
		}
		return propiedades;
	}

	@Test
	void boxOfficeLoginSavesTheEnvironmentAndRunsTheMainBrowser() throws Exception {
		// null means no error popup showed.
		assertNull(Fx.popup(() -> controller.login(click("btnLogin"))));

		Properties propiedades = guardado();
		assertEquals("1", propiedades.getProperty("entorno_id"));
		assertEquals("Local", propiedades.getProperty("entorno_nombre"));
		assertEquals(local.getUrlEntorno(), propiedades.getProperty("entorno_url_servidor"));
		assertEquals("false", propiedades.getProperty("desarrollo"));
		assertEquals("box_office", propiedades.getProperty("mode_application"));
		NavegadorFalso navegador = motor.navegador;
		// Exactly one load: the environment's login page with accesoAplicacion=true.
		assertEquals(List.of(local.getUrlEntorno() + "login?accesoAplicacion=true"), navegador.urls);
		assertTrue(((StackPane) stage.getScene().getRoot()).getChildren().stream().anyMatch(n -> n instanceof BrowserView));

		// Runs the injected callback as a page load would, which puts BoxOfficeMethods on the
		// window.
		navegador.cargaPagina();
		assertTrue(navegador.ventana.get("BoxOfficeMethods") instanceof BoxOfficeMethods);
		// Console messages reach the log with their level and text after the method tag.
		navegador.evento(new ConsoleMessageReceived(new ConsoleMessageReceived.ConsoleMessage("WARNING", "hola")));
		assertTrue(LOG.contains("[MainBrowserController.initBrowser]: Console: WARNING: hola"));

		// Registers setPosSystemInfo on the window, so executePosSystemInfoFunction finds it and
		// its call is recorded.
		navegador.funcion("setPosSystemInfo");
		MainBrowserController.executePosSystemInfoFunction(navegador);
		// take blocks until the call arrives; index 0 is the function name and 1 to 3 are its
		// arguments.
		List<Object> llamada = navegador.llamadas.take();
		assertTrue(((String) llamada.get(1)).contains("\"cores\":" + Runtime.getRuntime().availableProcessors()));
		assertTrue(((String) llamada.get(2)).contains("\"mode_application\":\"box_office\""));
		assertTrue(((String) llamada.get(3)).startsWith("["));

		// The browser leaves at least one java.util.Timer thread running, and closing it must stop
		// them all.
		assertTrue(timers() > 0);
		controller.closeBrowser(false);
		// Gives the cancelled timer threads time to end.
		Thread.sleep(500);
		assertEquals(0, timers());
		assertTrue(navegador.cerrado);
		// closeBrowser(false) closes the browser but keeps the engine.
		assertFalse(motor.cerrado);

		// A page that stops responding closes the engine and goes back to the login screen
		navegador.evento(new BrowserBecameUnresponsive());
		// An empty action drains the FX queue, so any work the event posted with runLater has run.
		Fx.haz(() -> { });
		assertTrue(motor.cerrado);
		assertTrue(Fx.busca(stage.getScene(), "gridPaneUpgrade").isVisible());
	}

	/**
	 * Counts live threads that carry java.util.Timer's default names.
	 */
	private static long timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
	}

	@Test
	void loginPopupsTellTheHttpCodeOrTheMissingEnvironment() throws Exception {
		controller.configEnvironment = new EnvironmentData("9", "Nada", "http://localhost:" + servidor.getPort() + "/nada/", false);
		// /nada/ isn't served, so the login check gets a 404 and the popup shows that code.
		assertEquals("Failed to connect. Response code: 404", Fx.popup(() -> controller.login(click("btnLogin"))));
		controller.configEnvironment = null;
		assertEquals("Please choose an environment", Fx.popup(() -> controller.login(click("btnLogin"))));
	}

	@Test
	void kioskTokenIsValidatedSavedAndOpensTheKioskPage() throws Exception {
		TextField token = (TextField) Fx.busca(escena, "tfKioskToken");
		// Each pair is a token and the popup it causes; after a refusal the token panel stays
		// visible so the token can be typed again.
		String[][] casos = { { "kiosk-expired-token", "The kiosk token has expired" }, { "unknown", "The kiosk token is invalid or empty" } };
		for (String[] caso : casos) {
			Fx.haz(() -> {
				token.setText(caso[0]);
			});
			assertEquals(caso[1], Fx.popup(() -> controller.kiosk(click("btnKiosk"))));
			assertTrue(Fx.busca(escena, "gridPaneKiosk").isVisible());
		}
		// Nothing listens on port 1, so the connection error comes before any token check.
		controller.configEnvironment = new EnvironmentData("2", "Caido", "http://localhost:1/backoffice/", false);
		assertEquals("Error while trying to connect", Fx.popup(() -> controller.kiosk(click("btnKioskLogin"))));

		controller.configEnvironment = local;
		Fx.haz(() -> {
			token.setText("kiosk-valid-token");
		});
		assertNull(Fx.popup(() -> controller.kiosk(click("btnKioskLogin"))));
		// The valid token opens autoStartKiosk with the token as tkn_u, and both the token and
		// kiosk mode are saved.
		assertEquals(List.of(local.getUrlEntorno() + "autoStartKiosk?tkn_u=kiosk-valid-token"), motor.navegador.urls);
		assertEquals("kiosk-valid-token", guardado().getProperty("kiosk_token"));
		assertEquals("kiosk", guardado().getProperty("mode_application"));
		// Closes the browser so its timers don't run into later tests.
		controller.closeBrowser(false);
	}

	@Test
	void anEmptyTokenShowsTheTokenPanel() throws Exception {
		// With no saved token and an empty field, pressing kiosk shows the token panel without any
		// popup.
		ConfiguracionTaquilla.setParametroConfig("kiosk_token", "");
		Fx.haz(() -> {
			((TextField) Fx.busca(escena, "tfKioskToken")).setText("");
			Fx.busca(escena, "gridPaneKiosk").setVisible(false);
		});
		assertNull(Fx.popup(() -> controller.kiosk(click("btnKiosk"))));
		assertTrue(Fx.busca(escena, "gridPaneKiosk").isVisible());
	}

	@Test
	void environmentListFollowsTheDevelopmentFlag() throws Exception {
		EnvironmentData desarrollo = new EnvironmentData("2", "Dev", local.getUrlEntorno(), true);
		// One normal and one development environment, both at the same URL.
		controller.environments = List.of(local, desarrollo);
		ChoiceBox<?> combo = (ChoiceBox<?>) Fx.busca(escena, "cbEnvironments");
		Fx.haz(() -> {
			config.setDesarrollo(true);
			controller.paintEnvironmentsCombo();
		});
		// With development on, only the development environment is listed and it becomes the
		// chosen one.
		assertEquals(List.of(desarrollo), combo.getItems());
		assertEquals(desarrollo, controller.configEnvironment);
		Fx.haz(() -> {
			config.setDesarrollo(false);
			controller.paintEnvironmentsCombo();
		});
		assertEquals(List.of(local), combo.getItems());
	}
}
