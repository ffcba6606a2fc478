/*
 * Integration tests for the box office start-up, configuration storage, the payment JSON round
 * trip, file download and unzip, and the local environment data. Several tests write into real
 * directories: the first writes under the user's home folder, and the others use the directory
 * from TestEntorno.configuracion. The download test runs a throwaway HTTP server on the loopback
 * address.
 */
package es.caldevel.boxoffice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import es.caldevel.boxoffice.datos.EnvironmentData;
import es.caldevel.boxoffice.util.EnvironmentUtil;
import es.caldevel.boxoffice.util.GeoIpUtil;
import es.caldevel.boxoffice.util.NetworkUtil;
import es.caldevel.boxoffice.util.PinPadUtil;
import es.caldevel.datos.PagoVenta;
import es.caldevel.util.FilesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

class ConfiguracionYDatosTest {

	@Test
	void startUpMakesTheDirectoriesLoadsTheConfigurationAndStartsThePinPad() throws Exception {
		File programa = new File(System.getProperty("user.home"), ".palco4v3");
		programa.mkdirs();
		// The DUMMY pin pad type lets start-up initialise a pin pad with no device attached.
		Files.writeString(new File(programa, "boxoffice.properties").toPath(), "pinPad_tipo=DUMMY\n");

		assertTrue(BoxOfficeInitialization.initializeApp());

		assertTrue(new File(programa, "logs/boxoffice.log").exists());
		assertEquals(programa.getPath(), ConfiguracionTaquilla.getInstance().getDirectorio());
		assertEquals("DUMMY", ConfiguracionTaquilla.getInstance().getPinPadTipo());
		assertTrue(es.caldevel.boxoffice.pinpad.PinPad.getInstance().isInitialized());
	}

	@Test
	void configurationIsSavedAndLoadedBack() throws Exception {
		ConfiguracionTaquilla config = TestEntorno.configuracion();
		ConfiguracionTaquilla.setParametroConfig("impresora_entradas", "PDF");
		config.setCurrencyJson("{\"codeA\":\"EUR\",\"codeN\":\"978\",\"symbol\":\"€\"}");
		assertTrue(config.guardarConfiguracionTaquilla());

		// Blanking the value before reloading proves that PDF comes back from the saved file, not
		// from memory.
		config.setImpresoraEntradas("");
		assertTrue(config.cargarConfiguracionTaquilla(config.getDirectorio()));
		assertEquals("PDF", config.getImpresoraEntradas());
		assertEquals("EUR", config.getCurrency().getCodeA());
		assertTrue(config.getJsonConfigLocal().contains("\"impresora_entradas\":\"PDF\""));

		// A quote in a value stays inside the page script's quoted string
		ConfiguracionTaquilla.setParametroConfig("impresora_recibos", "Caja's");
		assertTrue(config.cadenaConfiguracionTaquillaJavascript().contains("setParametroConfigTaquilla('impresora_recibos', 'Caja\\'s', true);"));
	}

	@Test
	void paymentGoesToJsonAndBackWithDateAndExtras() {
		PagoVenta pago = new PagoVenta();
		pago.setIdVenta(7);
		pago.setImporte(new BigDecimal("12.50"));
		DateTime fecha = new DateTime(2026, 12, 15, 10, 30);
		pago.setFecha(fecha);
		pago.addExtra("moneda", "978");
		// The second moneda replaces the first, so only two extras remain.
		pago.addExtra("moneda", "840");
		pago.addExtra("firma", "S");

		PagoVenta vuelta = PinPadUtil.jsonToPagoVenta(PinPadUtil.pagoToJson(pago), null);

		assertEquals(new BigDecimal("12.50"), vuelta.getImporte());
		// fecha is transient, so it does not survive JSON; the instant comes back only through
		// fechaStr.
		assertNull(vuelta.getFecha());
		assertEquals(fecha.getMillis(), es.caldevel.util.Constantes.ISO_DATETIME_FORMAT.parseDateTime(vuelta.getFechaStr()).getMillis());
		assertEquals("840", vuelta.getExtra("moneda"));
		assertEquals(2, vuelta.getExtra().size());
		assertNull(vuelta.getExtra("nada"));
		assertEquals("moneda=840|firma=S", vuelta.getStrExtra());
		assertEquals("S", es.caldevel.util.UtilTicketing.StringToClaveValor(vuelta.getStrExtra()).get(1).getValor());
	}

	@Test
	void downloadUnzipsAndFailedDownloadKeepsEarlierFile() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("sub/dato.txt"));
			out.write("hola".getBytes(StandardCharsets.UTF_8));
		}
		// Port 0 takes a free ephemeral port, read back below with getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/a.zip", e -> {
			e.sendResponseHeaders(200, zip.size());
			e.getResponseBody().write(zip.toByteArray());
			e.close();
		});
		http.start();
		try {
			File dir = Files.createTempDirectory("files").toFile();
			String base = "http://localhost:" + http.getAddress().getPort();
			assertTrue(FilesUtil.descargaArchivo(base + "/a.zip", dir.getPath(), "a.zip"));
			assertTrue(FilesUtil.unZip(new File(dir, "a.zip"), new File(dir, "a")));
			assertEquals("hola", Files.readString(new File(dir, "a/sub/dato.txt").toPath()));

			// No context is registered for /missing.zip, so the server answers 404. The earlier
			// a.zip must keep its size.
			assertFalse(FilesUtil.descargaArchivo(base + "/missing.zip", dir.getPath(), "a.zip"));
			assertEquals(zip.size(), new File(dir, "a.zip").length());
		} finally {
			http.stop(0);
		}
	}

	@Test
	void environmentsAndVersionComeFromTheLocalDataFile() throws Exception {
		ConfiguracionTaquilla config = TestEntorno.configuracion();
		Files.writeString(new File(config.getDirectorio(), "boxoffice-data.json").toPath(),
				"{\"version\":\"3.5\",\"environments\":[{\"idEntorno\":\"1\",\"litEntorno\":\"Local\","
						+ "\"urlEntorno\":\"http://localhost:8089/backoffice/\",\"desarrollo\":false}]}");

		List<EnvironmentData> entornos = EnvironmentUtil.getJSON();

		assertEquals(1, entornos.size());
		assertEquals("http://localhost:8089/backoffice/", entornos.get(0).getUrlEntorno());
		assertEquals("3.5", NetworkUtil.getVersion());

		// Without the GeoIP database on the class path the lookup gives no country, and no exception
		GeoIpUtil.getInstance();
		assertNull(GeoIpUtil.getIsoCode());
	}
}
