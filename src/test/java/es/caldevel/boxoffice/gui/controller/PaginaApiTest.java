/*
 * Calls BoxOfficeMethods the way page JavaScript does, with a MotorFalso engine and its browser in
 * place of JxBrowser. It checks configuration, payments through the DUMMY pin pad, activity
 * tracking and the mode restart. Asynchronous calls name a window function as their callback; the
 * recording functions respuesta and otra are registered once in start, and each answer is read
 * from the browser's call queue. The tests share one BoxOfficeMethods, the singleton configuration
 * and the singleton pin pad, so values set in one test can carry into another.
 */
package es.caldevel.boxoffice.gui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.caldevel.boxoffice.BoxOfficeMethods;
import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.TestEntorno;
import es.caldevel.boxoffice.pinpad.PinPad;
import es.caldevel.boxoffice.util.ActivityLogger;
import es.caldevel.datos.EstadoPago;
import es.caldevel.datos.PagoVenta;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

/** BoxOfficeMethods called as the page calls it, with the tests' browser playing the page */
class PaginaApiTest {

	private static ConfiguracionTaquilla config;
	private static final NavegadorFalso.MotorFalso MOTOR = new NavegadorFalso.MotorFalso();
	private static final NavegadorFalso NAVEGADOR = MOTOR.navegador;
	/**
	 * Built with the engine, its browser and a new MainBrowserController, so callbacks to the page
	 * end up in NAVEGADOR.
	 */
	private static final BoxOfficeMethods PAGINA = new BoxOfficeMethods(MOTOR, NAVEGADOR, new MainBrowserController());

	@BeforeAll
	static void start() throws Exception {
		config = TestEntorno.configuracion();
		// The pin pad worker thread runs before any test initialises the pin pad or charges
		// through it.
		PinPad.getInstance().startThread();
		NAVEGADOR.funcion("respuesta");
		NAVEGADOR.funcion("otra");
	}

	private static String guardado() throws Exception {
		// Read as text, so whole key=value lines can be matched.
		return Files.readString(new File(config.getDirectorio(), "boxoffice.properties").toPath());
	}

	/** Calls an asynchronous function and answers what the page's callback received */
	private static Object asincrona(String nombre, Object... parametros) throws Exception {
		PAGINA.executesAsynchronousFunction(nombre, NavegadorFalso.array(parametros), "respuesta");
		// Waits up to 60 seconds; on a timeout llamada is null and the next line fails.
		List<Object> llamada = NAVEGADOR.llamadas.poll(60, TimeUnit.SECONDS);
		assertEquals("respuesta", llamada.get(0));
		// Index 1 is the first argument given to the callback, which is the function's result.
		return llamada.get(1);
	}

	@Test
	void configurationIsReadAndWrittenByThePage() throws Exception {
		PAGINA.setParamConfig("impresora_entradas", "PDF");
		assertTrue(guardado().contains("impresora_entradas=PDF"));
		assertEquals("PDF", PAGINA.getParamConf("impresora_entradas"));
		// A null value leaves the saved value unchanged.
		PAGINA.setParamConfig("impresora_entradas", null);
		assertEquals("PDF", PAGINA.getParamConf("impresora_entradas"));
		// Each entry is serialised as a parametro/valor pair.
		assertTrue(PAGINA.getCompleteConf().contains("{\"parametro\":\"impresora_entradas\",\"valor\":\"PDF\"}"));

		// Replaces the whole configuration at once with paper type 1 and the DUMMY pin pad.
		PAGINA.setCompleteConf("[{\"parametro\":\"tipo_papel_entradas_id\",\"valor\":\"1\"},{\"parametro\":\"pinPad_tipo\",\"valor\":\"DUMMY\"}]");
		assertEquals("1", PAGINA.getTicketType());
		PAGINA.setCurrency("{\"codeA\":\"MXN\"}");
		assertEquals("MXN", config.getCurrency().getCodeA());

		// With only a ticket paper type set, ticket printing is on, bill printing is off and the
		// bill type is empty.
		assertTrue(PAGINA.hasTicketPrinting());
		assertFalse(PAGINA.hasBillPrinting());
		assertEquals("", PAGINA.getBillType());
		assertTrue(PAGINA.hasCreditPayment());
		assertFalse(PAGINA.hasPagoMovil());
		assertEquals("DUMMY", PAGINA.pinpadType());
		assertTrue(PAGINA.getPinPadTypes().contains("ZALBETRO"));
	}

	@Test
	void paymentsRunAsynchronouslyAndAnswerThroughTheCallback() throws Exception {
		ConfiguracionTaquilla.setParametroConfig("pinPad_tipo", "DUMMY");
		assertTrue(PAGINA.initPinpad());
		// initPinPad through the asynchronous path answers TRUE to the callback.
		assertEquals(Boolean.TRUE, asincrona("initPinPad"));

		// The sale goes in as JSON and the callback receives the resulting PagoVenta as JSON; sale
		// 9 becomes the last receipt, which makes 9 a reprint.
		PagoVenta pago = new Gson().fromJson((String) asincrona("payment", "{\"idVenta\":9,\"importe\":10.5}"), PagoVenta.class);
		assertEquals(EstadoPago.PAYMENT_OK.getIdEstadoPago(), pago.getIdEstadoPago());
		assertEquals(9, config.getLastPaymentReceipt().getIdVenta());
		assertTrue(PAGINA.getEsReimpresion(9));

		// The refund takes the approved payment back as JSON and answers with a cancellation
		// state.
		PagoVenta devolucion = new Gson().fromJson((String) asincrona("refund", new Gson().toJson(pago)), PagoVenta.class);
		assertEquals(EstadoPago.ANULACION_OK.getIdEstadoPago(), devolucion.getIdEstadoPago());

		// printBill answers FALSE, yet the format is still stored as the last payment format.
		assertEquals(Boolean.FALSE, asincrona("printBill", new Gson().toJson(pago), "80mm_recibo_pinpad"));
		assertEquals("80mm_recibo_pinpad", config.getLastPaymentFormat());

		// Two calls in quick succession: each runs its own function and answers its own callback
		PAGINA.executesAsynchronousFunction("initPinPad", NavegadorFalso.array(), "respuesta");
		PAGINA.executesAsynchronousFunction("payment", NavegadorFalso.array("{\"idVenta\":10,\"importe\":2}"), "otra");
		// The two answers may arrive in either order, so each is matched by its callback name.
		for (int i = 0; i < 2; i++) {
			List<Object> llamada = NAVEGADOR.llamadas.poll(60, TimeUnit.SECONDS);
			if ("respuesta".equals(llamada.get(0))) {
				assertEquals(Boolean.TRUE, llamada.get(1));
			} else {
				assertEquals("otra", llamada.get(0));
				assertEquals(10, new Gson().fromJson((String) llamada.get(1), PagoVenta.class).getIdVenta());
			}
		}
	}

	@Test
	void trackedActivityReachesThePendingActivity() {
		// The second call passes nulls for everything but the user, and the counts from the first
		// call must survive it.
		PAGINA.trackPosActivity(5, 2, 3, 30.0, 3);
		PAGINA.trackPosActivity(5, null, null, null, null);
		// Moves the tracked activity into the pending list.
		ActivityLogger.getInstance().updateLastActivityLog();
		String pendiente = ActivityLogger.getPendingActivityJson();
		assertTrue(pendiente.contains("\"userId\":5"), pendiente);
		assertTrue(pendiente.contains("\"soldTickets\":3"), pendiente);
		assertTrue(pendiente.contains("\"soldAmount\":30.0"), pendiente);
		assertTrue(pendiente.contains("\"printedTickets\":3"), pendiente);
		// Reading the pending activity empties it, so a second read gives an empty array.
		assertEquals("[]", ActivityLogger.getPendingActivityJson());
	}

	@Test
	void restartingTheModeSavesItAndExits() throws Exception {
		ConfiguracionTaquilla.setParametroConfig("kiosk_token", "viejo");
		// With both flags true, the saved mode returns to box_office, the kiosk token is emptied,
		// and both the browser and the engine close.
		PAGINA.restartModeApplication(true, true);
		assertTrue(guardado().contains("mode_application=box_office"));
		// An empty value is saved as the key and = followed straight by the newline.
		assertTrue(guardado().contains("kiosk_token=\n"));
		assertTrue(NAVEGADOR.cerrado);
		assertTrue(MOTOR.cerrado);
	}
}
