/*
 * Drives the shared PinPad singleton through charge, refund and refusal for both Redsys types and
 * for Adyen, checking the PagoVenta that each call returns. @BeforeAll builds the configuration
 * and the TicketingServer from TestEntorno and starts the pin pad's worker thread before any test
 * runs. @AfterAll stops the server once all tests have ended. Each test writes its own pinPad_*
 * parameters and calls inicializa before it charges, so no test depends on another having run
 * first.
 */
package es.caldevel.boxoffice.pinpad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.TestEntorno;
import es.caldevel.datos.EstadoPago;
import es.caldevel.datos.PagoVenta;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

import server.TicketingServer;

class PinPadRedsysAdyenTest {

	/**
	 * PinPadZalbetroTest makes the same getInstance call, so every test reinitialises this object
	 * with its own settings before it uses it.
	 */
	private static final PinPad PINPAD = PinPad.getInstance();
	private static ConfiguracionTaquilla config;
	private static TicketingServer servidor;

	@BeforeAll
	static void start() throws Exception {
		config = TestEntorno.configuracion();
		servidor = TestEntorno.servidor();
		PINPAD.startThread();
	}

	@AfterAll
	static void stop() {
		servidor.stop();
	}

	/**
	 * The amount is passed as a String so that new BigDecimal keeps its written scale: "75.20" has
	 * scale 2.
	 */
	private static PagoVenta pago(String importe) {
		PagoVenta pago = new PagoVenta();
		pago.setIdVenta(1234);
		pago.setImporte(new BigDecimal(importe));
		pago.setRefPagoTarjeta("1234n1");
		return pago;
	}

	@ParameterizedTest
	@ValueSource(strings = { PinPad.PINPAD_REDSYS, PinPad.PINPAD_REDSYS_DESATENDIDO })
	void redsysChargesRefundsAndRefuses(String tipo) throws Exception {
		// All three values are non-blank, which SerClsTpvpcLatente's initialisation requires
		// before it answers OK.
		ConfiguracionTaquilla.setParametroConfig("pinPad_tipo", tipo);
		ConfiguracionTaquilla.setParametroConfig("pinPad_comercio", "999008881");
		ConfiguracionTaquilla.setParametroConfig("pinPad_terminal", "1");
		ConfiguracionTaquilla.setParametroConfig("pinPad_firma", "firma");
		assertTrue(PINPAD.inicializa(config));

		// 75.20 is at least the 50 from which SerClsTpvpcLatente reports PIN authentication, so
		// getCapturaPIN is expected to be true.
		PagoVenta cobro = PINPAD.cobrar(pago("75.20"));
		assertEquals(EstadoPago.PAYMENT_OK.getIdEstadoPago(), cobro.getIdEstadoPago());
		assertEquals("Autorizada", cobro.getRespuesta());
		// BigDecimal.equals also compares scale, so the amount must come back as 75.2 (scale 1),
		// not as the 75.20 that was sent.
		assertEquals(new BigDecimal("75.2"), cobro.getImporte());
		assertTrue(cobro.getCapturaPIN());
		assertNotNull(cobro.getExtra("identificadorRTS"));
		assertTrue(cobro.getRefPagoTarjeta2().startsWith("1234n"));

		PagoVenta devolucion = PINPAD.devolver(cobro);
		assertEquals(EstadoPago.ANULACION_OK.getIdEstadoPago(), devolucion.getIdEstadoPago());
		assertEquals(new BigDecimal("-75.2"), devolucion.getImporte());

		// The library answers an unknown order with an error block: the charge's "Autorizada" must not count
		PagoVenta otro = PINPAD.cobrar(pago("10"));
		otro.setRefPagoTarjeta2("no-existe");
		assertEquals(EstadoPago.ANULACION_KO.getIdEstadoPago(), PINPAD.devolver(otro).getIdEstadoPago());

		// A driver's exception reaches the caller at once, instead of a null after the long wait
		PagoVenta sinVenta = pago("10");
		sinVenta.setIdVenta(null);
		assertThrows(NullPointerException.class, () -> PINPAD.cobrar(sinVenta));

		// 5000 is over SerClsTpvpcLatente's limit of 3000, so the charge comes back denied rather
		// than failing, and its reply names the lack of funds.
		PagoVenta rechazado = PINPAD.cobrar(pago("5000"));
		assertEquals(EstadoPago.PAYMENT_KO.getIdEstadoPago(), rechazado.getIdEstadoPago());
		assertEquals("Disponible insuficiente", rechazado.getRespuesta());
		// Each run of the parameterised test ends with the pin pad released, and the next run
		// starts by initialising it again.
		PINPAD.libera();
	}

	@Test
	void adyenChargesRefundsAndRejectsAWrongKey() throws Exception {
		ConfiguracionTaquilla.setParametroConfig("pinPad_tipo", PinPad.PINPAD_ADYEN);
		// The port is read from the server that start() launched, so this URL is valid only after
		// @BeforeAll has run.
		ConfiguracionTaquilla.setParametroConfig("pinPad_url", "http://localhost:" + servidor.getPort() + "/adyen/sync");
		ConfiguracionTaquilla.setParametroConfig("pinPad_firma", TestEntorno.CLAVE_ADYEN);
		ConfiguracionTaquilla.setParametroConfig("currency_json", "{\"codeA\":\"EUR\"}");
		assertTrue(PINPAD.inicializa(config));

		PagoVenta cobro = PINPAD.cobrar(pago("20"));
		assertEquals(EstadoPago.PAYMENT_OK.getIdEstadoPago(), cobro.getIdEstadoPago());
		assertEquals(6, cobro.getAutorizacion().length());
		assertEquals("EUR", cobro.getExtra("currency"));

		assertEquals(EstadoPago.ANULACION_OK.getIdEstadoPago(), PINPAD.devolver(cobro).getIdEstadoPago());
		// The second refund of the same charge is expected to fail, so a charge can be refunded
		// only once.
		assertEquals(EstadoPago.ANULACION_KO.getIdEstadoPago(), PINPAD.devolver(cobro).getIdEstadoPago());

		// inicializa still returns true with a wrong key. The key is only found to be wrong when a
		// charge is sent, and that charge returns PAYMENT_KO with the operation type "Reject"
		// instead of throwing.
		ConfiguracionTaquilla.setParametroConfig("pinPad_firma", "wrong-key");
		assertTrue(PINPAD.inicializa(config));
		PagoVenta rechazado = PINPAD.cobrar(pago("20"));
		assertEquals(EstadoPago.PAYMENT_KO.getIdEstadoPago(), rechazado.getIdEstadoPago());
		assertEquals("Reject", rechazado.getTipoOperacion());
	}
}
