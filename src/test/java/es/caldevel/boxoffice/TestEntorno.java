/*
 * Shared set-up for the tests: a new configuration directory under the user's home, and a
 * TicketingServer on a port it picks itself, serving the data in the directory named by the
 * stubs.data system property.
 */
package es.caldevel.boxoffice;

import java.io.File;
import java.nio.file.Files;

import server.TicketingServer;

/**
 * What the tests share: a fresh box office configuration directory, and the ticketing server
 * stand-in started on a free port.
 */
public final class TestEntorno {

	public static final String CLAVE_ADYEN = "adyen-test-key";

	private TestEntorno() {
	}

	/** Loads the configuration from a new directory, as the program does at start-up */
	public static ConfiguracionTaquilla configuracion() throws Exception {
		// The home directory is created if missing; createTempDirectory gives each run its own
		// directory starting with palco.
		File directorio = Files.createTempDirectory(Files.createDirectories(new File(System.getProperty("user.home")).toPath()), "palco").toFile();
		ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
		config.cargarConfiguracionTaquilla(directorio.getAbsolutePath());
		// Saving right after loading writes boxoffice.properties, which the tests read back.
		config.guardarConfiguracionTaquilla();
		return config;
	}

	public static TicketingServer servidor() throws Exception {
		// Port 0 lets the server take a free port, which callers read back through getPort.
		TicketingServer servidor = new TicketingServer(0, CLAVE_ADYEN, new File(System.getProperty("stubs.data")));
		servidor.start();
		return servidor;
	}
}
