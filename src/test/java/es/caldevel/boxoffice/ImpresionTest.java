/*
 * Drives BoxOfficeMethods' printing calls end to end. It points the configuration at the ticketing
 * server started by TestEntorno and sends tickets and receipts to the CUPS printer named PDF,
 * where a new file in ~/PDF shows that a job printed. All tests share one BoxOfficeMethods and the
 * singleton configuration, so the printer settings made once in start hold for every test. The
 * last test checks that event files are downloaded off the caller's thread and that a second call
 * within the cache period does not fetch them again.
 */
package es.caldevel.boxoffice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.caldevel.boxoffice.pinpad.PinPad;
import es.caldevel.boxoffice.util.ActivityLogger;
import es.caldevel.boxoffice.util.PinPadUtil;
import es.caldevel.datos.PosActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.TicketingServer;

/** Printing on the CUPS printer "PDF" with the formats that the server stand-in serves */
class ImpresionTest {

	/**
	 * Where the PDF printer writes its output. Counting its entries is how the tests see that a
	 * job finished, since the file appears some time after the print call returns.
	 */
	private static final File PDFS = new File(System.getenv("HOME"), "PDF");
	private static final BoxOfficeMethods PAGINA = new BoxOfficeMethods();
	private static TicketingServer servidor;
	private static ConfiguracionTaquilla config;

	@BeforeAll
	static void start() throws Exception {
		// The server must run before the URL is set, because its port is chosen when it starts and
		// goes into entorno_url_servidor.
		servidor = TestEntorno.servidor();
		config = TestEntorno.configuracion();
		ConfiguracionTaquilla.setParametroConfig("entorno_url_servidor", "http://localhost:" + servidor.getPort() + "/backoffice/");
		PAGINA.setParamConfig("impresora_entradas", "PDF");
		PAGINA.setParamConfig("impresora_recibos", "PDF");
	}

	@AfterAll
	static void stop() {
		servidor.stop();
	}

	private static int pdfs() {
		// A missing directory counts as zero, so a first job is still seen when the folder appears
		// with it.
		return PDFS.exists() ? Objects.requireNonNull(PDFS.list()).length : 0;
	}

	private static void esperaPdf(int antes) throws InterruptedException {
		// Polls up to 60 times at 500 ms, about 30 seconds, until the count exceeds the snapshot
		// taken before printing.
		for (int i = 0; i < 60 && pdfs() <= antes; i++) {
			Thread.sleep(500);
		}
		assertTrue(pdfs() > antes, "no PDF appeared in " + PDFS);
	}

	@Test
	void ticketsOfAKnownFormatPrintAndAnUnknownFormatsBarcodesComeBack() throws Exception {
		PosActivity actividad = ActivityLogger.getInstance().getPosActivity(5);
		// Snapshot taken before printing, so PDFs left by earlier jobs don't satisfy the wait.
		int antes = pdfs();
		String xml = "<impresion>"
				+ "<formato><archivo>entrada_termica</archivo><tipo_objeto>entrada</tipo_objeto><id_tipo_papel>1</id_tipo_papel>"
				+ "<datos_impresion><codigo_barras>A0001</codigo_barras></datos_impresion>"
				+ "<datos_impresion><codigo_barras>A0002</codigo_barras></datos_impresion></formato>"
				+ "<formato><archivo>no_existe</archivo><tipo_objeto>entrada</tipo_objeto><id_tipo_papel>1</id_tipo_papel>"
				+ "<datos_impresion><codigo_barras>B0001</codigo_barras></datos_impresion></formato>"
				+ "</impresion>";

		// The format no_existe can't be printed, so B0001 is the only barcode returned, while the
		// two entrada_termica tickets print.
		assertArrayEquals(new String[] { "B0001" }, PAGINA.print(xml));
		esperaPdf(antes);
		// Printed tickets reach the pending activity only after updateLastActivityLog; before that
		// call the list is still the empty JSON array.
		assertTrue(ActivityLogger.getPendingActivityJson().equals("[]"));
		ActivityLogger.getInstance().updateLastActivityLog();
		// Two tickets of the known format printed, so printedTickets is 2; the activity object is
		// included in the failure message.
		assertTrue(ActivityLogger.getPendingActivityJson().contains("\"printedTickets\":2"), actividad.toString());
	}

	@Test
	void aReceiptPrintsAndCanBeReprinted() throws Exception {
		// The pin pad worker thread is started and the DUMMY type selected before initPinpad, so
		// the init uses that type.
		PinPad.getInstance().startThread();
		ConfiguracionTaquilla.setParametroConfig("pinPad_tipo", PinPad.PINPAD_DUMMY);
		assertTrue(PAGINA.initPinpad());
		int antes = pdfs();
		String pago = "{\"idVenta\":77,\"importe\":15.00,\"idEstadoPago\":1,\"autorizacion\":\"123456\",\"tarjeta\":\"****1111\","
				+ "\"tipoOperacion\":\"VENTA\",\"fechaStr\":\"2026-12-15T10:30:00.000Z\",\"strExtra\":\"moneda=978\"}";

		assertTrue(PAGINA.printBill(pago, "80mm_recibo_pinpad"));
		esperaPdf(antes);
		// An unknown format makes printBill answer false instead of printing.
		assertFalse(PAGINA.printBill(pago, "no_existe"));

		// Reprinting reads the last receipt and format from the configuration, so both are set
		// here; getEsReimpresion then matches on the sale id, true for 77 and false for 78.
		config.setLastPaymentReceipt(PinPadUtil.jsonToPagoVenta(pago, config));
		config.setLastPaymentFormat("80mm_recibo_pinpad");
		assertTrue(PAGINA.getEsReimpresion(77));
		assertFalse(PAGINA.getEsReimpresion(78));
		// New snapshot, so the receipt printed above doesn't count as the reprint.
		antes = pdfs();
		assertTrue(PAGINA.rePrintBill());
		esperaPdf(antes);
	}

	@Test
	void theDefaultPrinterIsListed() {
		assertEquals("PDF", PAGINA.getDefualtPrinter());
		assertTrue(PAGINA.getAllPrinters().contains("PDF"));
	}

	@Test
	void eventFilesAreCachedForThirtyMinutes() throws Exception {
		List<String> hilos = Collections.synchronizedList(new ArrayList<>());
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				// Keeps only ArchivosCacheUtil messages and records the name of the thread that
				// logged each one.
				if (String.valueOf(event.getMessage()).startsWith("[ArchivosCacheUtil")) {
					hilos.add(event.getThreadName());
				}
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		});
		// The ids 0, 3 and 4 end up as the empresas, recintos and eventos folders under the
		// configuration directory.
		PAGINA.loadEventInfo(0.0, 3.0, 4.0);
		File zip = new File(config.getDirectorio(), "empresas/0.zip");
		File[] archivos = { new File(config.getDirectorio(), "empresas/0/empresa.properties"),
				new File(config.getDirectorio(), "recintos/3/recinto.properties"), new File(config.getDirectorio(), "eventos/4/evento.properties") };
		for (File archivo : archivos) {
			// Waits up to 100 times 100 ms, ten seconds, for each file.
			for (int i = 0; i < 100 && !archivo.exists(); i++) {
				Thread.sleep(100);
			}
			assertTrue(archivo.exists(), archivo.getPath());
		}
		// The download runs in the background, not on the page's calling thread
		assertFalse(hilos.isEmpty());
		assertFalse(hilos.contains(Thread.currentThread().getName()));
		// Lets the background download finish writing the zip before its modification time is
		// read.
		Thread.sleep(500);
		long descargado = zip.lastModified();

		// Over a second later, so a new download would change lastModified even on file systems
		// with one-second timestamps.
		Thread.sleep(1100);
		PAGINA.loadEventInfo(0.0, 3.0, 4.0);
		// Same timestamp, so the second call within the cache period reused the zip.
		assertEquals(descargado, zip.lastModified());
	}
}
