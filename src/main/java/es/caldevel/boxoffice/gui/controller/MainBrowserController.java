package es.caldevel.boxoffice.gui.controller;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsFunction;
import com.teamdev.jxbrowser.js.JsObject;

import es.nornedex.licensecontrol.client.util.systeminfo.SystemInfoUtil;
import es.caldevel.boxoffice.BoxOfficeMethods;
import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.datos.EnvironmentData;
import es.caldevel.boxoffice.gui.Login;
import es.caldevel.boxoffice.util.ActivityLogger;
import es.caldevel.boxoffice.util.Hostname;
import es.caldevel.boxoffice.util.LogBoxoffice;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCombination;
import javafx.stage.Stage;

/**
 * Wires the page to the Java side, forwards console output to the log and pushes system info every
 * 10 minutes.
 */
public class MainBrowserController {

	// Time in ms
	private static final long INTERVAL_SEND_LOG_DATA = 600000;	//10 min 

	@FXML
	private Button btnClose;

	private Browser mainBrowser;
	private Engine engine;
	private Stage stage;

	private Timer periodicTasksTimer = null;
	private TimerTask posSystemTask = null;

	public void initBrowser(Engine engine, Browser browser, final String url, Stage stage,
			EnvironmentData configEnvironment) {
		
		this.engine = engine;
		this.mainBrowser = browser;
		this.stage = stage;

		// Set params to components JavaFX in GUI
		componentsParameters();

		final BoxOfficeMethods boxOfficeMethods = new BoxOfficeMethods(engine, mainBrowser, this);

		LogBoxoffice.LOGGER_BOXOFFICE.info("[MainBrowserController.initBrowser]: Connecting to server: "
				+ configEnvironment.getLitEntorno() + " / " + configEnvironment.getUrlEntorno());

		
		//
		// Mandamos el objeto BoxOfficeMethods al navegador
		//
		mainBrowser.set(InjectJsCallback.class, params -> {
			JsObject window = params.frame().executeJavaScript("window");
			window.putProperty("BoxOfficeMethods", boxOfficeMethods);
			return InjectJsCallback.Response.proceed();
		});

		//
		// Consola de la web en nuestro log
		//
		mainBrowser.on(ConsoleMessageReceived.class, event -> {

			// Logged as "LEVEL: text".
			String msg = event.consoleMessage().level().toString() + ": " + event.consoleMessage().message();

			System.out.println(msg);

			LogBoxoffice.LOGGER_BOXOFFICE.info("[MainBrowserController.initBrowser]: Console: " + msg);

		});
		
		//
		// Recargamos la página
		//
		mainBrowser.navigation().reloadIgnoringCache();
		
		
		//
		// Lanzamos la tarea periodica pcSystem
		//
		periodicTasksTimer = new Timer();
		
		posSystemTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread, not on the JavaFX thread.
				try {
					executePosSystemInfoFunction(browser);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		periodicTasksTimer.schedule(posSystemTask, INTERVAL_SEND_LOG_DATA, INTERVAL_SEND_LOG_DATA);

	}

	/**
	 * Does nothing when there is no main frame or the page has no setPosSystemInfo. Any exception
	 * raised inside accept is swallowed by the outer catch.
	 */
	public static void executePosSystemInfoFunction(Browser browser) throws InterruptedException {

		try {

			browser.mainFrame().ifPresent(new Consumer<Frame>() {
				@Override
				public void accept(Frame frame) {

					// Search for the Function object at the window object by name 'setPosSystemInfo'.
					JsFunction setPosSystemInfoFunction = frame.executeJavaScript("setPosSystemInfo");
					
					// A page without this function receives nothing.
					if(setPosSystemInfoFunction == null) {
						return;
					}
			
					// Vamos a mandar un objeto json con todos los datos

					// Command to check the type OS
					String comandNameOS = "os.name";
					String comandVersionOS = "os.version";
					String comandArchitectureOS = "os.arch";

					// Extract params
					String deviceName = Hostname.getHostname();
					String nameOS = System.getProperty(comandNameOS);
					String version = System.getProperty(comandVersionOS);
					String arch = System.getProperty(comandArchitectureOS);
					int cores = Runtime.getRuntime().availableProcessors();
					String ip = null;
					String mac = null;
					// If the lookup throws, ip and/or mac stay null and are still sent.
					try {
						ip = SystemInfoUtil.getExternalIpAddress();
						mac = SystemInfoUtil.getMacAddress(SystemInfoUtil.getNetworkInterface());
					} catch (IOException e) {
						e.printStackTrace();
					}

					String pendingActivity = ActivityLogger.getPendingActivityJson();

					// Invoke the function with the parameter
					setPosSystemInfoFunction.invoke(
							null,
							ConfiguracionTaquilla.getJsonConfigHardware(deviceName, nameOS, version, arch, cores, ip, mac), 
							ConfiguracionTaquilla.getInstance().getJsonConfigLocal(), pendingActivity);
				}
			});

		} catch (Exception e1) {
			//Nothing
		}

	}
	
	
	/**
	 * Set params to components JavaFX in GUI.
	 */
	private void componentsParameters() {
		
		//Hide the button Close
		btnClose.setManaged(false);
		btnClose.setVisible(false);
				
	}

	void changeToLoginStage() {
		// The login scene replaces the browser before the browser is closed. Full screen is left
		// with its hint and exit key cleared, and the periodic task ends with the browser.
		closeThreadPeriodicTasks();
		stage.setScene(new Login().getLoginScene(stage));
		stage.setFullScreenExitHint("");
		stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
		stage.setFullScreen(false);

		mainBrowser.close();
	}

	@FXML
	protected void closeBox(ActionEvent action) throws InterruptedException {

		ActivityLogger activityLogger = ActivityLogger.getInstance();
		activityLogger.updateLastActivityLog();

		// Mandamos los datos del sistema al navegador
		executePosSystemInfoFunction(mainBrowser);

		if (mainBrowser != null) {
			mainBrowser.close();
		}

		closeThreadPeriodicTasks();
		
		Platform.exit();

	}

	/**
	 * Can be called more than once: the timer is nulled, and cancelling a TimerTask again has no
	 * effect.
	 */
	public void closeThreadPeriodicTasks() {

		if (posSystemTask != null) {
			posSystemTask.cancel();
		}

		if (periodicTasksTimer != null) {
			periodicTasksTimer.cancel();
			periodicTasksTimer = null;
		}

	}
	
}
