/*
 * Starts the box office desktop client. main sets up a basic log4j configuration and runs the app
 * initialization, and only if that succeeds does it launch JavaFX. start then fills the primary
 * stage with the login scene as a fixed-size, undecorated window with an icon and minimum size.
 * Closing that window ends the whole process. The launch parameters are kept in a static field for
 * other code to read.
 */
package es.caldevel.boxoffice.gui;

import com.teamdev.jxbrowser.os.Environment;

import es.caldevel.boxoffice.BoxOfficeInitialization;
import es.caldevel.boxoffice.util.ConstantesConfiguracionTaquilla;
import es.caldevel.boxoffice.util.LogBoxoffice;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.BasicConfigurator;

public class BoxOffice extends Application {

	private Stage pStage;
	public static Application.Parameters appParameters;

	public void init() {
		Environment.isMac();
	}

	@Override
	public void start(Stage primaryStage) {
		
		try {

			// Stays null until start runs, so readers must run after launch.
			appParameters = getParameters();
			pStage = primaryStage;
		
			pStage.setScene(new Login().getLoginScene(pStage));
			pStage.setTitle(ConstantesConfiguracionTaquilla.TITLE);
			pStage.initStyle(StageStyle.UNDECORATED);
			pStage.setResizable(false);

			// If the logo resource is missing the stream is null and Image throws; the catch below
			// only prints it, so the window is never shown.
			Image icon2x = new Image(getClass().getResourceAsStream(ConstantesConfiguracionTaquilla.PATH_LOGO_128_PNG));
			pStage.getIcons().add(icon2x);
			
			// Set minimum dimensions
			pStage.setMinWidth(ConstantesConfiguracionTaquilla.DEFAULT_WIDTH);
			pStage.setMinHeight(ConstantesConfiguracionTaquilla.DEFAULT_HEIGHT);
	        
			// Platform.exit stops the FX toolkit, and System.exit also ends any other threads
			// still running.
			pStage.setOnCloseRequest(event -> {
				Platform.exit();
				System.exit(0);
			});

			pStage.show();
			pStage.centerOnScreen();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {

		// Start the Box Office application
		BasicConfigurator.configure();
		boolean successfulInit = BoxOfficeInitialization.initializeApp();
		
		LogBoxoffice.LOGGER_BOXOFFICE.info("[BoxOffice.main]: init is successfull = " + successfulInit);
		// When initialization fails, launch is never called, so no window opens.
		if(!successfulInit) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOffice.main]: Return error. ");
			return;
		}
		
		launch(args);
	}
	
}
