/*
 * Prepares a per-user working directory under the home folder, sends all log4j output to a
 * daily-rolling file inside it, loads the settings or saves defaults, and optionally starts the
 * card terminal. initializeApp runs these steps in a fixed order: logging is reset before later
 * messages so they reach the new file, and settings are loaded before the pin-pad type is read. It
 * returns false only when the directory is unusable or default settings cannot be saved; pin-pad
 * failures are logged and still yield true.
 */
package es.caldevel.boxoffice;

import es.caldevel.boxoffice.pinpad.PinPad;
import es.caldevel.boxoffice.util.LogBoxoffice;

import java.io.File;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class BoxOfficeInitialization {

	public static boolean initializeApp () {
		
		// These messages are logged before the root logger is reset, so they go to whatever
		// appenders exist at that point, not to the new file.
		LogBoxoffice.LOGGER_BOXOFFICE.info("[BoxOfficeInitialization.initializeApp]: Starting Palco4 box-office ");
		LogBoxoffice.LOGGER_BOXOFFICE.info("[BoxOfficeInitialization.initializeApp]: java version " + System.getProperty("java.version"));

		// For example, a home of /home/user gives /home/user/.palco4v3.
		String strProgramDirectory = System.getProperty("user.home") + File.separator + ".palco4v3";
		File programDirectory = new File (strProgramDirectory);
		boolean createdDirectory = false;
		if (!programDirectory.exists()) {
			createdDirectory = true;
			programDirectory.mkdirs(); // creamos el directorio si no existe
		}

		// A plain file with the same name also fails this check and leads to the error branch.
		if (programDirectory.exists() && programDirectory.isDirectory()) {
			
			//create logs directory if doesn't exists
			File logsDirectory = new File (programDirectory, "logs");
			if(!logsDirectory.exists())
				logsDirectory.mkdirs();
			
			// Resetting removes every previously configured appender, so only the file appender
			// added below receives output afterwards.
			Logger root = Logger.getRootLogger();
			// reset logger configuration
			root.getLoggerRepository().resetConfiguration();
			// create file appender
			DailyRollingFileAppender fa = new DailyRollingFileAppender();
			fa.setName("BoxofficeLogger");
			// log file path
			String strLoggerPath = new File (logsDirectory.getAbsolutePath(), "boxoffice.log").getAbsolutePath();
			fa.setFile(strLoggerPath);
			// format
			fa.setLayout(new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %-5p - %m\n"));
			// level
			fa.setThreshold(Level.INFO);
	        fa.setImmediateFlush(true);
	        fa.setAppend(true);
	        // The file rolls daily, and the previous day's log gets a ".yyyy-MM-dd" suffix.
	        fa.setDatePattern("'.'yyyy-MM-dd");
	        // add file appender
	        fa.activateOptions();
	        root.addAppender(fa);
	        root.setLevel(Level.INFO);
			
			LogBoxoffice.LOGGER_BOXOFFICE.info("[BoxOfficeInitialization.initializeApp] Initializing app in directory: " + strProgramDirectory + (createdDirectory?" (new)":""));
			LogBoxoffice.LOGGER_BOXOFFICE.info("[BoxOfficeInitialization.initializeApp] Java version " + System.getProperty("java.version"));

			// cargamos la configuración
			boolean configurationLoadedOk = ConfiguracionTaquilla.getInstance().cargarConfiguracionTaquilla (strProgramDirectory);
			// si no se ha podido cargar, guardamos la configuración por defecto
			if (!configurationLoadedOk) {
				LogBoxoffice.LOGGER_BOXOFFICE.info("[BoxOfficeInitialization.initializeApp] Storing default configuration");
					boolean configStored = ConfiguracionTaquilla.getInstance().guardarConfiguracionTaquilla();
					if (!configStored) {
						LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeInitialization.initializeApp] Error storing default configuration" );
						return false;
					}
				}
			else {
					LogBoxoffice.LOGGER_BOXOFFICE.info("[BoxOfficeInitialization.initializeApp] Configuration loaded");
				}
				// Inicializar el PinPad
				ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
				boolean hayPinPad = false;
				try {
					// Only these four type strings enable the terminal; any other value, including
					// null, leaves it off.
					hayPinPad = "ZALBETRO".equals(config.getPinPadTipo()) || "DUMMY".equals(config.getPinPadTipo()) || "ADYEN".equals(config.getPinPadTipo()) || "REDSYS".equals(config.getPinPadTipo());
				} catch (Throwable e) {
					LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeInitialization.initializeApp] Error inicialitation PinPad. ", e);
					hayPinPad = false;
				}
				if (hayPinPad) {
					try {
						// startThread runs before inicializa, and any error here is logged without
						// failing startup.
						PinPad pinPad = PinPad.getInstance();
						pinPad.startThread();
						pinPad.inicializa(config);
					} catch (Throwable e) {
						LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeInitialization.initializeApp] Error inicialitation PinPad. ", e);
					}
				}
			return true;
		}
		else {
			// This branch is reached when the directory is still missing or is not a directory, so
			// the message also goes to stderr.
			LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeInitialization.initializeApp]: Directory not found: " + strProgramDirectory);
			System.err.println("Directory not found: " + strProgramDirectory);
			return false;
		}
	}
}
