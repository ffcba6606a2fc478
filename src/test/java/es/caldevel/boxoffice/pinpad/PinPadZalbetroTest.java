/*
 * Drives the shared PinPad singleton against the Zalbetro classes: key load, charge and refund,
 * simulated payments, and refusals for a blank password or an unusable port. The worker thread
 * starts once in @BeforeAll. Every test then calls the local inicializa, which rewrites all the
 * Zalbetro settings on the shared configuration, so the tests can run in any order.
 */
package es.caldevel.boxoffice.pinpad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.TestEntorno;
import es.caldevel.datos.EstadoPago;
import es.caldevel.datos.PagoVenta;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PinPadZalbetroTest {

	private static final PinPad PINPAD = PinPad.getInstance();
	private static ConfiguracionTaquilla config;

	@BeforeAll
	static void startWorker() throws Exception {
		config = TestEntorno.configuracion();
		PINPAD.startThread();
	}

	/**
	 * Returns whatever PinPad.inicializa returns. With the port "EMPTY", the
	 * com.zalbetro.pinpad.PinPad constructor refuses, so the result is false.
	 */
	private static boolean inicializa(String puerto, String password) throws Exception {
		config.setPinPadTipo(PinPad.PINPAD_ZALBETRO);
		config.setPinPadPuerto(puerto);
		config.setPinPadUrl("https://bank.invalid/InterredesSeguro");
		config.setPinPadComercio("7654321");
		config.setPinPadTerminal("T01");
		config.setPinPadUsuario("usuario");
		config.setPinPadFirma(password);
		return PINPAD.inicializa(config);
	}

	private static PagoVenta pago(String importe) {
		PagoVenta pago = new PagoVenta();
		pago.setIdVenta(42);
		pago.setImporte(new BigDecimal(importe));
		return pago;
	}

	@Test
	void chargeIsApprovedAndThenRefunded() throws Exception {
		assertTrue(inicializa("/dev/ttyUSB0", "secreto"));
		assertTrue(PINPAD.cargaLlave());

		PagoVenta cobro = PINPAD.cobrar(pago("12.50"));
		assertEquals(EstadoPago.PAYMENT_OK.getIdEstadoPago(), cobro.getIdEstadoPago());
		assertNotNull(cobro.getAutorizacion());
		// com.zalbetro.pinpad.PinPad.venta builds the reference as the sale id, a hyphen and the
		// time in milliseconds, which gives the "42-" prefix for sale 42.
		assertTrue(cobro.getRefPagoTarjeta().startsWith("42-"));
		assertEquals("7654321", cobro.getNumComercio());
		assertNotNull(cobro.getFechaStr());

		assertEquals(EstadoPago.ANULACION_OK.getIdEstadoPago(), PINPAD.devolver(cobro).getIdEstadoPago());
		// The first refund removes the sale from the bank's record, so the second refund finds
		// nothing and is refused.
		assertEquals(EstadoPago.ANULACION_KO.getIdEstadoPago(), PINPAD.devolver(cobro).getIdEstadoPago());

		PagoVenta desconocida = pago("5");
		// "99-1" was never charged, so this refund is refused as an unknown sale.
		desconocida.setRefPagoTarjeta("99-1");
		assertEquals(EstadoPago.ANULACION_KO.getIdEstadoPago(), PINPAD.devolver(desconocida).getIdEstadoPago());
	}

	@Test
	void simulatedPaymentFollowsTheMode() throws Exception {
		assertTrue(inicializa("/dev/ttyUSB0", "secreto"));
		PagoVenta pago = new PagoVenta();
		pago.setImporte(BigDecimal.ONE);
		assertTrue(PINPAD.simularPago(pago, false, "AUT"));
		assertEquals(EstadoPago.PAYMENT_OK.getIdEstadoPago(), pago.getIdEstadoPago());
		// Each call overwrites the state of the same PagoVenta, so the final assertion sees the
		// PAYMENT_KO left by the last call.
		assertFalse(PINPAD.simularPago(pago, false, "DEC"));
		assertFalse(PINPAD.simularPago(pago, true, "AUT"));
		assertEquals(EstadoPago.PAYMENT_KO.getIdEstadoPago(), pago.getIdEstadoPago());
	}

	@Test
	void keyLoadWithoutPasswordAndEmptyPortAreRefused() throws Exception {
		// A blank password still initialises the pin pad; only the key load is refused.
		assertTrue(inicializa("/dev/ttyUSB0", ""));
		assertFalse(PINPAD.cargaLlave());
		assertFalse(inicializa("EMPTY", "secreto"));
		// After a failed initialisation, a charge still returns a PagoVenta marked PAYMENT_KO
		// instead of throwing.
		assertEquals(EstadoPago.PAYMENT_KO.getIdEstadoPago(), PINPAD.cobrar(pago("1")).getIdEstadoPago());
	}
}
