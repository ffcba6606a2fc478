/*
 * Runs the launch window: it compares the local version with the server's, then shows either an
 * update panel or a login panel backed by a newly built off-screen browser engine. Environments
 * from EnvironmentUtil are filtered by the development flag into a choice box, and
 * configEnvironment tracks the selection that login and kiosk read. Both paths end in
 * connectToBrowser, which probes the URL, loads it in a new browser, saves the environment and
 * mode, and swaps the stage to the MainBrowser scene. A saved mode makes the next start fire the
 * matching button by itself. Downloads run on a shared single-thread executor, and closing stops
 * the download, closes browser and engine, then exits the platform.
 */
package es.caldevel.boxoffice.gui.controller;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.event.BrowserBecameResponsive;
import com.teamdev.jxbrowser.browser.event.BrowserBecameUnresponsive;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.Language;
import com.teamdev.jxbrowser.engine.RenderingMode;

import es.nornedex.extras.pinpad.zalbetro.PinPadZalbetroTester;
import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.datos.EnvironmentData;
import es.caldevel.boxoffice.gui.Login;
import es.caldevel.boxoffice.gui.MainBrowser;
import es.caldevel.boxoffice.util.ActivityLogger;
import es.caldevel.boxoffice.util.ConstantesConfiguracionTaquilla;
import es.caldevel.boxoffice.util.DownloadVersion;
import es.caldevel.boxoffice.util.EnvironmentUtil;
import es.caldevel.boxoffice.util.LogBoxoffice;
import es.caldevel.boxoffice.util.NetworkUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Controller of took on charge to generate the login form
 */
public class LoginController {

	/**
	 * Values stored under mode_application after a successful connect and compared at start to
	 * pick which button to fire.
	 */
	private static final String MODE_BOX_OFFICE = "box_office";
	private static final String MODE_KIOSK = "kiosk";

	@FXML
	private HBox containerCenter;
	@FXML
	private ChoiceBox<EnvironmentData> cbEnvironments;
	@FXML
	private TextField tfKioskToken;

	@FXML
	private Label title;
	@FXML
	private Label version;
	@FXML
	private Label failMessage;
	@FXML
	private Label lblEnvironments;
	@FXML
	private Label lblKioskToken;
	@FXML
	private Button btnLogin;
	@FXML
	private Button btnKiosk;
	@FXML
	private Button btnKioskLogin;
	@FXML
	private Button btnClose;
	@FXML
	private ImageView closeImage;

	@FXML
	private GridPane gridPaneLogin;
	@FXML
	private GridPane gridPaneUpgrade;
	@FXML
	private GridPane gridPaneKiosk;
	@FXML
	private ProgressBar progress;
	@FXML
	private Button btnContinue;
	@FXML
	private Label lblProgress;

	@FXML
	private Button btnDownload;
	@FXML
	private Label lblUpdateVersion;
	@FXML
	private Button btnInstall;
	@FXML
	private Button btnTryAgain;

	/**
	 * Environment name read from the saved configuration when the login panel is built;
	 * connectToBrowser compares it with the chosen environment to decide whether saved properties
	 * are reset.
	 */
	private String lastEnvironment;
	/**
	 * Clicks on the version label, reset to zero each time it reaches five.
	 */
	int clickCounterEnvironment = 0;
	/**
	 * Clicks on the title, reset to zero each time it reaches three.
	 */
	int clickCounterPinPadTester = 0;
	/**
	 * Result of the last URL probe, true when the response code is below ERROR_CODE_BROWSER_400;
	 * null until connectToBrowser runs.
	 */
	Boolean logIn;
	/**
	 * Built by initLoginPanel; every browser is created from it and it is handed to MainBrowser,
	 * so it is closed only when closeBrowser is asked to.
	 */
	Engine engine;

	Browser browser;
	/**
	 * Currently chosen environment, set by paintEnvironmentsCombo, the selection listener and the
	 * saved-name lookup; null when the filtered list is empty, which login and kiosk report as an
	 * error.
	 */
	EnvironmentData configEnvironment;
	List<EnvironmentData> environments;
	Stage stage;
	/**
	 * Static, so one single thread is shared by every controller instance and downloads run one
	 * after another; stopDownload shuts it down.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	// Download and update
	private DownloadVersion downloadVersion = null;
	private String newVersion;
	// Browser
	private MainBrowser mainBrowser = null;
	/**
	 * Timeout in seconds given to loadUrlAndWait.
	 */
	private final long SECONDS_TO_LOAD_URL = 45;

	// Internacionalization
	private static final String[] availableLocalization = { "es_ES", "en_GB", "es_MX", "es_PE", "es_PR", "es_CO",
			"es_CL", "es_EC" };
	/**
	 * Loaded once by the first getTraduction call and reused afterwards, even if the default
	 * locale changes later.
	 */
	private static ResourceBundle rBundle = null;

	/**
	 * Creates the login controller
	 *
	 * @param stage Instance of stage
	 */
	public LoginController(Stage stage) {
		// The stage is kept so later methods can swap scenes, size and position on the same
		// window.
		this.stage = stage;
	}

	// CONTROLS
	/**
	 * Initialize controller and all components
	 */
	@FXML
	public void initialize() {
		// componentsParameters must run first: it hides all three grids and binds their managed
		// flag to visibility, so checkVersion then only has to make one grid visible.
		componentsParameters();
		checkVersion();
	}

	private void checkVersion() {
		// Any difference from BOXOFFICE_VERSION, ignoring case, opens the update panel; a null
		// server version also counts as different because equalsIgnoreCase(null) is false.
		String serverVersion = NetworkUtil.getVersion();

		if (!ConstantesConfiguracionTaquilla.BOXOFFICE_VERSION.equalsIgnoreCase(serverVersion)) {
			changeToUpdateWindow(serverVersion);
		} else {
			gridPaneUpgrade.setVisible(false);
			gridPaneLogin.setVisible(true);

			// The engine and environment list are built only here or later from
			// continueWithoutUpdating, never while the update panel is shown.
			initLoginPanel();
		}
	}

	/**
	 * Get Traduction.
	 * 
	 * @param key The key of value.
	 * @return The translated value.
	 */
	private static String getTraduction(String key) {
		// A locale counts only when its toString is listed, e.g. es_MX loads the es_MX bundle
		// while fr_FR falls back to Locale.UK; getString throws MissingResourceException for a key
		// the bundle lacks.
		if (rBundle != null) {
			return rBundle.getString(key);
		} else {
			Locale locale = Locale.getDefault();
			if (ArrayUtils.contains(availableLocalization, locale.toString())) {
				rBundle = ResourceBundle.getBundle("labelText", locale);
			} else {
				rBundle = ResourceBundle.getBundle("labelText", Locale.UK);
			}
			return rBundle.getString(key);
		}
	}

	/**
	 * Initialize login panel
	 */
	private void initLoginPanel() {
		ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();

		// The profile directory under the configured directory keeps browser user data between
		// runs; it is created first so the engine can write there.
		File directoryProfileChromium = new File(config.getDirectorio(), "chromium_profile");
		if (!directoryProfileChromium.exists()) {
			directoryProfileChromium.mkdirs();
		}

		// A new engine is made on every call, so returning here after the update panel also builds
		// a fresh one.
		this.engine = Engine
				.newInstance(EngineOptions.newBuilder(RenderingMode.OFF_SCREEN).language(Language.ENGLISH_US)
						.licenseKey("YOUR_JXBROWSER_LICENSE_KEY")
						.userDataDir(Paths.get(directoryProfileChromium.getAbsolutePath())).build());

		LogBoxoffice.LOGGER_BOXOFFICE.info("[LoginController.initialize]: Initialize Login. ");

		// A null or empty result sends control to the last branch, which disables every entry
		// point.
		environments = EnvironmentUtil.getJSON();

		// The Accept-Language header follows the JVM default locale, e.g. es_ES.
		this.engine.profiles().defaultProfile().network().acceptLanguage(Locale.getDefault().toString());

		LogBoxoffice.LOGGER_BOXOFFICE.info("[LoginController.initialize]: environments " + environments);
		if (environments != null && !environments.isEmpty()) {
			paintEnvironmentsCombo();

			// This listener keeps configEnvironment in step with the user's choice. The first
			// paint above runs before it is registered, so paintEnvironmentsCombo also sets the
			// field itself.
			cbEnvironments.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
				this.configEnvironment = newValue;
			});

			lastEnvironment = config.getNombreEntorno();

			// With a saved name the combo is repainted and the first item whose getLitEntorno
			// equals it exactly is chosen; when none matches, the first item selected by the
			// repaint stays.
			if (lastEnvironment != null && !lastEnvironment.isEmpty()) {
				paintEnvironmentsCombo();

				for (EnvironmentData environment : cbEnvironments.getItems()) {
					if (environment.getLitEntorno().equals(lastEnvironment)) {
						cbEnvironments.getSelectionModel().select(environment);
						configEnvironment = environment;
						break;
					}
				}
			}

			// A mode is saved only after a successful connect, so the next start repeats it.
			// runLater fires the button on a later pulse, after initialize has finished wiring the
			// controls. Any value other than box_office fires the kiosk button. When the box office
			// login does not open the main browser, the login grid shows again.
			String modeApplication = ConfiguracionTaquilla.getParametroConfig("mode_application");

			// Auto-start needs both a saved mode and a chosen environment; with no matching
			// environments configEnvironment is null and the user picks by hand.
			if (modeApplication != null && !modeApplication.isEmpty() && configEnvironment != null) {
				if (LoginController.MODE_BOX_OFFICE.equals(modeApplication)) {
					this.gridPaneLogin.setVisible(false);

					Platform.runLater(() -> {
						this.btnLogin.fire();
						this.gridPaneLogin.setVisible(this.mainBrowser == null);
					});
				} else {
					Platform.runLater(() -> this.btnKiosk.fire());
				}
			}

			LogBoxoffice.LOGGER_BOXOFFICE.info(
					"[LoginController.initialize]: btnLogin is Disable " + btnLogin.isDisable() + ", is Disabled " + btnLogin.isDisabled());

			// Five clicks on the version label toggle the development environments
			version.setOnMouseClicked(new EventHandler<MouseEvent>() {
				// Captures the environment list as it is when the handler is made.
				final List<EnvironmentData> listEnvironments = environments;

				@Override
				public void handle(MouseEvent event) {
					// Clicks are counted only while environments exist; on the fifth one the
					// development flag in the configuration flips and the combo is repainted with
					// the other set.
					if (listEnvironments != null && !listEnvironments.isEmpty()) {
						clickCounterEnvironment++;
						if (clickCounterEnvironment == 5) {
							config.setDesarrollo(!config.getDesarrollo());
							paintEnvironmentsCombo();
							clickCounterEnvironment = 0;
						}
					}
				}
			});
			// Three clicks on the title open the pin pad tester
			title.setOnMouseClicked(event -> {
				this.clickCounterPinPadTester++;
				// On the third click the counter resets before the scene is replaced, so the next
				// three clicks open the tester again.
				if (this.clickCounterPinPadTester == 3) {
					this.clickCounterPinPadTester = 0;
					this.openPinPadTester();
				}
			});
		} else {
			// Without environments nothing can be chosen, so both modes and the combo are disabled
			// and the connectivity message is shown.
			cbEnvironments.setDisable(true);
			btnLogin.setDisable(true);
			btnKiosk.setDisable(true);
			failMessage.setText(getTraduction("Check_connectivity"));
			failMessage.setManaged(true);
			failMessage.setVisible(true);
		}
	}

	/**
	 * Assign all the parameters to the components of the javafx
	 */
	private void componentsParameters() {
		// Sets sizes, hidden states and translated texts once, before any panel is chosen.
		cbEnvironments.setMaxWidth(Double.MAX_VALUE);

		closeImage.setFitHeight(14.0);
		closeImage.setFitWidth(14.0);

		btnClose.setTranslateX(-5);
		btnClose.setTranslateY(7);
		btnClose.setMaxWidth(30);
		btnClose.setMinWidth(30);

		failMessage.setManaged(false);
		failMessage.setVisible(false);

		btnInstall.setVisible(false);
		btnTryAgain.setVisible(false);
		btnContinue.setVisible(false);

		// Binding managed to visible makes a hidden grid take no layout space, so the rest of the
		// code only toggles visibility.
		gridPaneLogin.managedProperty().bind(gridPaneLogin.visibleProperty());
		gridPaneUpgrade.managedProperty().bind(gridPaneUpgrade.visibleProperty());
		gridPaneKiosk.managedProperty().bind(gridPaneKiosk.visibleProperty());

		// All grids start hidden; checkVersion, continueWithoutUpdating or kiosk decide which one
		// appears.
		gridPaneLogin.setVisible(false);
		gridPaneUpgrade.setVisible(false);
		gridPaneKiosk.setVisible(false);

		title.setText("Ticketera");

		lblEnvironments.setText(getTraduction("Environments"));
		lblKioskToken.setText(getTraduction("Kiosk_token"));
		btnLogin.setText(getTraduction("Box_office"));
		btnKiosk.setText(getTraduction("Kiosk"));
		btnKioskLogin.setText(getTraduction("Login"));

		btnLogin.setDefaultButton(true);
		btnKiosk.setDefaultButton(true);
		btnKioskLogin.setDefaultButton(true);

		failMessage.setText(getTraduction("Ok"));
		version.setText("ver. " + ConstantesConfiguracionTaquilla.BOXOFFICE_VERSION);
	}

	/**
	 * Create a list of environments located on the url of configuration-properties
	 * and paint on the combo box
	 */
	void paintEnvironmentsCombo() {
		// Keeps only environments whose development flag equals the configuration's, e.g. with the
		// flag false and entries flagged true, false, false, two are shown.
		List<EnvironmentData> comboEnvironments = new ArrayList<>();
		ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();

		boolean onlyDev = config.getDesarrollo();

		for (EnvironmentData environment : this.environments) {
			if (environment.getDesarrollo() == onlyDev) {
				comboEnvironments.add(environment);
			}
		}

		// Items are cleared first so repeated calls, such as from the version-label toggle, never
		// duplicate entries.
		cbEnvironments.getItems().clear();
		cbEnvironments.getItems().addAll(FXCollections.observableArrayList(comboEnvironments));
		cbEnvironments.getSelectionModel().selectFirst();
		// An empty filtered list leaves configEnvironment null, which makes login and kiosk show
		// Environments_is_null.
		configEnvironment = comboEnvironments.isEmpty() ? null : comboEnvironments.get(0);
	}

	/**
	 * Opens a Pin Pad Tester window.
	 */
	void openPinPadTester() {
		// Replaces the login scene on the same stage and moves the window to a fixed position.
		this.stage.setScene(new PinPadZalbetroTester().getPinPadTestScene(this.stage));
		this.stage.setX(200);
		this.stage.setY(200);
	}

	/**
	 * To create a connection from the login button in the login screen
	 *
	 * @param action Type of clik action
	 * @throws InterruptedException Exception error
	 */
	@FXML
	protected void login(ActionEvent action) throws InterruptedException {
		LogBoxoffice.LOGGER_BOXOFFICE.info("[LoginController.login]: Click to login. ");
		if (configEnvironment != null) {
			try {
				// The login path is appended directly to the environment URL with no separator
				// added.
				String urlLogin = configEnvironment.getUrlEntorno() + "login?accesoAplicacion=true";

				this.connectToBrowser(action, LoginController.MODE_BOX_OFFICE, urlLogin);
			} catch (Exception e) {
				String errorMessage = getTraduction("Error_while_trying_to_connect");

				LogBoxoffice.LOGGER_BOXOFFICE.error("[LoginController.login]: Exception to click to login. ", e);

				failMessage.setText(errorMessage);
				failMessage.setManaged(true);
				failMessage.setVisible(true);

				errorMessage(action, errorMessage);

				// The engine is kept open so a later attempt can create another browser from it.
				closeBrowser(false);
			}
		} else {
			String errorMessage = getTraduction("Environments_is_null");

			failMessage.setText(errorMessage);
			failMessage.setManaged(true);
			failMessage.setVisible(true);

			errorMessage(action, errorMessage);
		}
	}

	/**
	 * To create a connection from the kiosk button in the login screen
	 *
	 * @param action Type of clik action
	 */
	@FXML
	protected void kiosk(ActionEvent action) throws InterruptedException {
		LogBoxoffice.LOGGER_BOXOFFICE.info("[LoginController.kiosk]: Click to kiosk. ");

		if (configEnvironment != null) {
			boolean validToken = false;
			// The token typed in the field wins over the saved kiosk_token, e.g. saved A and typed
			// B gives B, and an empty field gives A.
			String kioskToken = ConfiguracionTaquilla.getParametroConfig("kiosk_token");
			String writtenKioskToken = this.tfKioskToken.getText();
			String urlKiosk = "";
			String finalToken = "";

			if (kioskToken != null && !kioskToken.isEmpty()) {
				finalToken = kioskToken;
			}
			if (writtenKioskToken != null && !writtenKioskToken.isEmpty()) {
				finalToken = writtenKioskToken;
			}

			if (!finalToken.isEmpty()) {
				// The validation address swaps every occurrence of backoffice for api2 in the
				// environment URL and then appends users/validate/ and the token.
				StringBuilder strUrl = new StringBuilder(
						configEnvironment.getUrlEntorno().replace("backoffice", "api2"));
				strUrl.append("users/validate/");
				strUrl.append(finalToken);

				int responseCode = NetworkUtil.getResponseCode(strUrl.toString());
				String errorMessage = "";
				// Only HTTP 200 makes the token valid and saves it; 400 and 401 get their own
				// messages and any other code the generic connection error.
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					validToken = true;
					urlKiosk = configEnvironment.getUrlEntorno() + "autoStartKiosk?tkn_u=" + finalToken;
					if (!finalToken.isEmpty()) {
						ConfiguracionTaquilla.setParametroConfig("kiosk_token", finalToken);
					}
					break;
				case HttpURLConnection.HTTP_BAD_REQUEST:
					errorMessage = getTraduction("Token_invalid_or_empty");

					failMessage.setText(errorMessage);
					failMessage.setManaged(true);
					failMessage.setVisible(true);

					errorMessage(action, errorMessage);
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					errorMessage = getTraduction("Token_is_expired");

					failMessage.setText(errorMessage);
					failMessage.setManaged(true);
					failMessage.setVisible(true);

					errorMessage(action, errorMessage);
					break;
				default:
					errorMessage = getTraduction("Error_while_trying_to_connect");

					failMessage.setText(errorMessage);
					failMessage.setManaged(true);
					failMessage.setVisible(true);

					errorMessage(action, errorMessage);
					break;
				}
			}

			// With no token or a rejected one, the kiosk grid replaces the login grid and shows
			// the token tried so it can be corrected.
			if (!validToken) {
				this.tfKioskToken.setText(finalToken);
				this.gridPaneLogin.setVisible(false);
				this.gridPaneKiosk.setVisible(true);
			} else {
				this.connectToBrowser(action, LoginController.MODE_KIOSK, urlKiosk);
			}
		} else {
			String errorMessage = getTraduction("Environments_is_null");

			failMessage.setText(errorMessage);
			failMessage.setManaged(true);
			failMessage.setVisible(true);

			errorMessage(action, errorMessage);
		}
	}

	/**
	 * Connects the browser to the given url and opens the main browser scene
	 *
	 * @param action          Type of clik action
	 * @param modeApplication Mode in wich will work the app.
	 * @param url             Url to connect the browser
	 * @throws InterruptedException 
	 */
	private void connectToBrowser(ActionEvent action, String modeApplication, String url) throws InterruptedException {
		ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
		// The query string may carry the kiosk token, keep it out of the logs
		String urlToLog = url != null && url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url;

		try {
			LogBoxoffice.LOGGER_BOXOFFICE.info("[LoginController." + modeApplication + "]: url to access " + urlToLog);

			// The URL is probed before any browser is made; a code at or above
			// ERROR_CODE_BROWSER_400 goes to the failure branch without creating one.
			int responseCode = NetworkUtil.getResponseCode(url);
			logIn = responseCode < ConstantesConfiguracionTaquilla.ERROR_CODE_BROWSER_400;

			LogBoxoffice.LOGGER_BOXOFFICE.info("[LoginController." + modeApplication + "]: kiosk = " + logIn);

			if (logIn != null && logIn) {
				browser = engine.newBrowser();

				LogBoxoffice.LOGGER_BOXOFFICE
						.info("[LoginController." + modeApplication + "]: a new browser create in " + browser + " mode. ");

				// join blocks until the cache clear completes, so the page is never loaded from
				// stale cached data.
				this.engine.httpCache().clear().join();

				LogBoxoffice.LOGGER_BOXOFFICE.info("[LoginController." + modeApplication + "]: Cache cleared.");

				LogBoxoffice.LOGGER_BOXOFFICE.info("[LoginController." + modeApplication + "]: browser is OK. ");

				// Blocks up to SECONDS_TO_LOAD_URL seconds; a failure here skips saving and falls
				// to the catch below.
				browser.navigation().loadUrlAndWait(url, Duration.ofSeconds(SECONDS_TO_LOAD_URL));

				// Browser event actions
				browser.on(BrowserBecameResponsive.class, event -> {
					LogBoxoffice.LOGGER_BOXOFFICE.info("[LoginController." + modeApplication + "]: " + urlToLog + " is responding");
				});
				// An unresponsive page closes browser, main browser and engine, then a new login
				// scene is built on the stage.
				browser.on(BrowserBecameUnresponsive.class, event -> {
					LogBoxoffice.LOGGER_BOXOFFICE.error("[LoginController." + modeApplication + "]: " + urlToLog + " is not responding");
					try {
						closeBrowser(true);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					LogBoxoffice.LOGGER_BOXOFFICE.info("[LoginController." + modeApplication + "]: trying to reaload " + urlToLog);
					// A new login screen makes a new engine, and its saved mode loads the page again.
					Platform.runLater(() -> {
						stage.setFullScreen(false);
						stage.setScene(new Login().getLoginScene(stage));
					});
				});

				// Reset the properties when the environment change.
				if (lastEnvironment != null && !lastEnvironment.isEmpty()
						&& !lastEnvironment.equalsIgnoreCase(this.configEnvironment.getLitEntorno())) {
					for (String property : ConstantesConfiguracionTaquilla.TAQUILLA_PROPERTIES) {
						ConfiguracionTaquilla.setParametroConfig(property, null);
					}
				}

				// Set config to save in property
				ConfiguracionTaquilla.setParametroConfig(ConstantesConfiguracionTaquilla.TAQUILLA_PROPERTIES[18],
						this.configEnvironment.getIdEntorno());
				ConfiguracionTaquilla.setParametroConfig(ConstantesConfiguracionTaquilla.TAQUILLA_PROPERTIES[6],
						this.configEnvironment.getDesarrollo().toString());
				ConfiguracionTaquilla.setParametroConfig(ConstantesConfiguracionTaquilla.TAQUILLA_PROPERTIES[23],
						this.configEnvironment.getLitEntorno());
				ConfiguracionTaquilla.setParametroConfig(ConstantesConfiguracionTaquilla.TAQUILLA_PROPERTIES[28],
						this.configEnvironment.getUrlEntorno());
				ConfiguracionTaquilla.setParametroConfig("mode_application", modeApplication);
				// Everything written above, including the mode, is persisted only at this point,
				// after the page has loaded.
				config.guardarConfiguracionTaquilla();
				LogBoxoffice.LOGGER_BOXOFFICE.info("[LoginController." + modeApplication + "]: saved configuration of boxoffice. ");

				// Setting mainBrowser lets the auto-start in initLoginPanel tell that the scene
				// was replaced and keep the login grid hidden.
				mainBrowser = new MainBrowser();
				stage.setScene(mainBrowser.getMainBrowserScene(this.engine, browser, configEnvironment.getUrlEntorno(), stage,
						configEnvironment));

				// An empty hint and NO_MATCH mean no key combination leaves full screen.
				stage.setFullScreenExitHint("");
				stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
				stage.centerOnScreen();
				stage.setX(0);
				stage.setY(0);
				stage.setFullScreen(true);

				this.gridPaneLogin.setVisible(false);
				this.gridPaneUpgrade.setVisible(false);
				this.gridPaneKiosk.setVisible(false);

				LogBoxoffice.LOGGER_BOXOFFICE.info("[LoginController." + modeApplication + "]: set parameters to stage is OK. ");
			} else {
				// The response code is appended to the translated text, e.g. 503 gives the
				// Fail_to_connect text followed by 503.
				String errorMessage = getTraduction("Fail_to_connect") + String.valueOf(responseCode);

				LogBoxoffice.LOGGER_BOXOFFICE
						.error("[LoginController." + modeApplication + "] Error while trying to connect to the URL. " + String
								.valueOf(responseCode));

				failMessage.setText(errorMessage);
				failMessage.setManaged(true);
				failMessage.setVisible(true);

				errorMessage(action, errorMessage);

				// Only the browser is closed; the engine stays so the user can try again.
				closeBrowser(false);
			}
		} catch (Exception e) {
			String errorMessage = getTraduction("Error_while_trying_to_connect");

			LogBoxoffice.LOGGER_BOXOFFICE.error(
					"[LoginController." + modeApplication + "]: Exception to click to " + modeApplication + ". ", e);

			failMessage.setText(errorMessage);
			failMessage.setManaged(true);
			failMessage.setVisible(true);

			errorMessage(action, errorMessage);

			closeBrowser(false);
		}
	}

	/**
	 * Popup of error message
	 *
	 * @param action  Type of clik action
	 * @param message Message to show
	 */
	private static void errorMessage(ActionEvent action, String message) {
		// The event source must be a Node whose window is a Stage; the popup is modal to that
		// window and showAndWait blocks the caller until OK closes it.
		Stage primaryStage = (Stage) ((Node) action.getSource()).getScene().getWindow();

		Label errorMessage = new Label(message);
		errorMessage.setStyle("-fx-text-fill: rgba(255, 255, 255, 1)");

		StackPane layoutPane = new StackPane();

		Scene errorScene = new Scene(layoutPane, 300, 100);
		Stage errorStage = new Stage();

		Button okbtn = new Button(getTraduction("Ok"));
		okbtn.setOnAction(event -> {
			errorStage.close();
		});
		okbtn.setId("red");

		VBox layout = new VBox(15);
		layout.setAlignment(Pos.CENTER);
		layout.setPadding(new Insets(10, 5, 10, 5));
		layout.getChildren().addAll(errorMessage, okbtn);

		layout.setStyle("-fx-background-color: rgba(56, 60, 71, 1);");
		layoutPane.getChildren().addAll(layout);

		errorStage.setResizable(false);
		errorStage.setTitle(getTraduction("Error_message"));
		errorStage.setScene(errorScene);
		errorStage.initModality(Modality.WINDOW_MODAL);
		errorStage.initOwner(primaryStage);
		errorStage.showAndWait();
	}

	// VERSION
	/**
	 * Paint new version in lable
	 *
	 * @param serverVersion New version
	 */
	private void changeToUpdateWindow(String serverVersion) {
		// Kept for downloadVersion, which passes it to DownloadVersion.
		this.newVersion = serverVersion;

		this.lblUpdateVersion.setText((getTraduction("New_version_available") + serverVersion));
		this.btnDownload.setText(getTraduction("Download_new_version"));
		this.btnInstall.setText(getTraduction("Install_new_version"));
		this.btnTryAgain.setText(getTraduction("Try_it_again"));
		this.btnContinue.setText(getTraduction("Continue_without_updating"));

		this.btnContinue.setVisible(true);
		this.progress.setVisible(false);

		this.gridPaneUpgrade.setVisible(true);
		this.gridPaneLogin.setVisible(false);
	}

	/**
	 * Continue with the app without updating
	 *
	 * @param event Event of mouse action
	 */
	@FXML
	private void continueWithoutUpdating(ActionEvent event) {
		// Any running download is stopped and the shared executor is shut down before the login
		// panel is built.
		this.stopDownload();

		this.btnContinue.setVisible(false);
		this.gridPaneLogin.setVisible(true);
		this.gridPaneUpgrade.setVisible(false);

		// Builds the engine and environments exactly as a matching version would.
		this.initLoginPanel();
	}

	/**
	 * Init the download with the version
	 *
	 * @param event Event of mouse action
	 */
	@FXML
	protected void downloadVersion(ActionEvent event) {
		try {
			this.btnTryAgain.setVisible(false);
			this.btnDownload.setDisable(true);
			this.btnDownload.setText(getTraduction("Downloading"));
			this.progress.setVisible(true);

			// DownloadVersion receives the install, download and try-again buttons, and its
			// progress and message properties drive the bar and label through the bindings below.
			downloadVersion = new DownloadVersion(newVersion, this.btnInstall, this.btnDownload, this.btnTryAgain);

			this.progress.progressProperty().bind(downloadVersion.progressProperty());
			this.lblProgress.textProperty().bind(downloadVersion.messageProperty());

			// Runs on the single-thread executor, leaving the FX thread free to update the bound
			// progress.
			executor.submit(downloadVersion);
		} catch (Exception e) {
			this.stopDownload();
			LogBoxoffice.LOGGER_BOXOFFICE
					.error("[LoginController.downloadVersion]: Exception. Error while trying to connect to download the version. ",
							e);
		}
	}

	/**
	 * Open the installer.
	 *
	 * @param event Event of mouse action
	 */
	@FXML
	protected void installVersion(ActionEvent event) {
		// The installer is opened first, then the application closes.
		DownloadVersion.openInstaller();
		this.closePlatform();
	}

	/**
	 * Close the browser.
	 *
	 * @param closeEngine Whether the engine is closed too
	 * @throws InterruptedException
	 */
	void closeBrowser(boolean closeEngine) throws InterruptedException {
		// The activity log and the executePosSystemInfoFunction call both happen before the
		// browser is closed, and the call gets the browser field as it is.
		ActivityLogger activityLogger = ActivityLogger.getInstance();
		activityLogger.updateLastActivityLog();

		MainBrowserController.executePosSystemInfoFunction(this.browser);

		if (this.browser != null) {
			this.browser.close();
		}
		if (this.mainBrowser != null) {
			this.mainBrowser.close();
		}
		// The engine is closed only on request, leaving it available to later browsers otherwise.
		if (this.engine != null && closeEngine) {
			this.engine.close();
		}
	}

	/**
	 * Closes and eliminates the platform and stop downloading if it is running
	 */
	void closePlatform() {
		// Stops the download, closes browser, main browser and engine, and exits the JavaFX
		// platform; an interrupted close is only printed so the exit still happens.
		this.stopDownload();

		try {
			this.closeBrowser(true);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Platform.exit();
	}

	/**
	 * Stop the download
	 */
	void stopDownload() {
		try {
			if (downloadVersion != null) {
				// The stop flag asks the running DownloadVersion to end its loop, and shutdownNow
				// interrupts the executor thread.
				downloadVersion.setStopWhile(true);
			}
			if (executor != null) {
				executor.shutdownNow();
			}
		} catch (Exception e) {
			LogBoxoffice.LOGGER_BOXOFFICE
					.error("[LoginController.stopDownload]: Exception. Error while trying to close the app. ", e);
		}
	}

	/**
	 * Close the panel and finish the execution of the program
	 *
	 * @param action Event of mouse action
	 * @throws InterruptedException Error that shows is anomally close the panel
	 */
	@FXML
	protected void closeBox(ActionEvent action) throws InterruptedException {
		// Same shutdown path used after installing.
		this.closePlatform();
	}
}
