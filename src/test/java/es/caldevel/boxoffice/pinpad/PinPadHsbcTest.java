/*
 * Runs PinPadHsbc over a serial line made by socat: two linked pseudo-terminals, one at the port
 * the pin pad opens and the other read by HsbcTerminal on a daemon thread. start waits for both
 * links, starts the terminal, selects PINPAD_HSBC and its port, and initialises the singleton pin
 * pad. stop releases the pin pad before it kills socat.
 */
package es.caldevel.boxoffice.pinpad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.TestEntorno;
import es.caldevel.boxoffice.datos.RecordTypeHsbc;
import es.caldevel.datos.EstadoPago;
import es.caldevel.datos.PagoVenta;

import java.io.File;
import java.math.BigDecimal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import hsbc.HsbcTerminal;

/** PinPadHsbc against the terminal stand-in at the other end of a socat pty pair */
class PinPadHsbcTest {

	/**
	 * The path the pin pad opens, which socat creates as a link to one end of the pair.
	 */
	private static final String PUERTO = "/dev/ttyUSB9";
	private static final PinPad PINPAD = PinPad.getInstance();
	private static Process socat;
	private static ConfiguracionTaquilla config;

	@BeforeAll
	static void start() throws Exception {
		File terminal = new File(System.getProperty("java.io.tmpdir"), "hsbc-terminal-test");
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PUERTO, "pty,raw,echo=0,link=" + terminal).inheritIO().start();
		// Waits up to 50 times 100 ms, five seconds, for both links to appear.
		for (int i = 0; i < 50 && !(new File(PUERTO).exists() && terminal.exists()); i++) {
			Thread.sleep(100);
		}
		Thread dispositivo = new Thread(new HsbcTerminal(terminal.getPath()), "HsbcTerminal");
		// A daemon thread, so the terminal doesn't keep the JVM alive after the tests end.
		dispositivo.setDaemon(true);
		dispositivo.start();

		config = TestEntorno.configuracion();
		config.setPinPadTipo(PinPad.PINPAD_HSBC);
		config.setPinPadPuerto(PUERTO);
		PINPAD.startThread();
		assertTrue(PINPAD.inicializa(config));
	}

	@AfterAll
	static void stop() throws Exception {
		PINPAD.libera();
		socat.destroy();
	}

	@Test
	void saleIsApprovedRefundedAndAZeroSaleRefused() throws Exception {
		PagoVenta pago = new PagoVenta();
		pago.setImporte(new BigDecimal("12.50"));
		// A charge of 12.50 comes back approved, with response 00, a six-character authorisation,
		// a masked card and the terminal's cardholder name.
		pago = PINPAD.cobrar(pago);
		assertEquals(EstadoPago.PAYMENT_OK.getIdEstadoPago(), pago.getIdEstadoPago());
		// The scale may change on the way back, so only the numeric value is compared.
		assertEquals(new BigDecimal("12.5"), pago.getImporte().stripTrailingZeros());
		assertEquals("00", pago.getRespuesta());
		assertEquals(6, pago.getAutorizacion().length());
		assertTrue(pago.getTarjeta().startsWith("****"));
		assertEquals("TITULAR PRUEBAS", pago.getTitularTarjeta());

		String venta = pago.getRefPagoTarjeta();
		pago = PINPAD.devolver(pago);
		assertEquals(EstadoPago.ANULACION_OK.getIdEstadoPago(), pago.getIdEstadoPago());
		// The refund carries the sale's card reference as its second reference.
		assertEquals(venta, pago.getRefPagoTarjeta2());

		PagoVenta cero = new PagoVenta();
		cero.setImporte(BigDecimal.ZERO);
		// A zero amount is refused.
		assertEquals(EstadoPago.PAYMENT_KO.getIdEstadoPago(), PINPAD.cobrar(cero).getIdEstadoPago());
	}

	@Test
	void anEmptyTestMessageLeavesThePinPadFreeForTheNextSale() throws Exception {
		String directorio = config.getDirectorio();
		// An empty directory is set only for probar and restored right after; the sale of 3 that
		// follows shows the pin pad was left free.
		config.setDirectorio("");
		PINPAD.probar(config);
		config.setDirectorio(directorio);
		PagoVenta pago = new PagoVenta();
		pago.setImporte(new BigDecimal("3"));
		assertEquals(EstadoPago.PAYMENT_OK.getIdEstadoPago(), PINPAD.cobrar(pago).getIdEstadoPago());
		assertEquals("TAM500|", RecordTypeHsbc.getCommand(RecordTypeHsbc.TIP_AMOUNT, "500"));
	}
}
