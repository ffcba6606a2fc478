/*
 * Simulates a card terminal with no device behind it. Charges and refunds always succeed: each
 * fills the PagoVenta it receives with fixed merchant, terminal and card values plus random
 * authorization and reference numbers, then returns that same object. Setup, release, testing, key
 * loading and simulated payments do nothing and report true, so no call order is required. Receipt
 * printing goes to ImpresionTaquillaUtil, as with a real terminal.
 */
package es.caldevel.boxoffice.pinpad;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.util.ImpresionTaquillaUtil;
import es.caldevel.datos.EstadoPago;
import es.caldevel.datos.PagoVenta;

import java.util.Locale;
import java.util.Random;

public class PinPadDummy extends PinPadBase implements PinPadInterface {

	/**
	 * Shared by all instances; supplies the random authorization, reference and PIN-capture
	 * values.
	 */
	private static final Random rnd = new Random();

	@Override
	public Boolean inicializa(ConfiguracionTaquilla config) throws Exception {
		return Boolean.TRUE;
	}

	@Override
	public void libera() throws Exception {
		// Do nothing
	}

	@Override
	public PagoVenta cobrar(PagoVenta pagoVenta) throws Exception {
		// Chosen at random, so receipts both with and without PIN capture turn up.
		Boolean necesitaFirma = rnd.nextBoolean();
		
		pagoVenta.setAutorizacion(String.valueOf(rnd.nextInt()));
		pagoVenta.setCaducidadTarjeta("12/2112");
		pagoVenta.setTipoTarjeta("Pepito Perez");
		pagoVenta.setRefPagoTarjeta(String.valueOf(rnd.nextInt()));
		pagoVenta.setCapturaPIN(necesitaFirma);
		pagoVenta.setIdEstadoPago(EstadoPago.PAYMENT_OK.getIdEstadoPago());
		
		pagoVenta.setNumComercio("87654321");
		pagoVenta.setTerminal("123456");
		pagoVenta.setTipoOperacion("VENTA");
		pagoVenta.setTarjeta("340500001000004");
		pagoVenta.setTitularTarjeta("Usuario de Pruebas");
		// Replaces the card type set a few lines above, so callers see this value.
		pagoVenta.setTipoTarjeta("VISA PRUEBAS");
		
		return pagoVenta;
	}

	@Override
	public PagoVenta devolver(PagoVenta pagoVenta) throws Exception {
		Boolean necesitaFirma = rnd.nextBoolean();
		
		pagoVenta.setAutorizacion(String.valueOf(rnd.nextInt()));
		pagoVenta.setCaducidadTarjeta("12/2112");
		pagoVenta.setTipoTarjeta("Pepito Perez");
		pagoVenta.setRefPagoTarjeta(String.valueOf(rnd.nextInt()));
		pagoVenta.setCapturaPIN(necesitaFirma);
		// Refunds are always approved; the card number and holder keep whatever the caller passed
		// in.
		pagoVenta.setIdEstadoPago(EstadoPago.ANULACION_OK.getIdEstadoPago());
		
		pagoVenta.setNumComercio("87654321");
		pagoVenta.setTerminal("123456");
		pagoVenta.setTipoOperacion("ANULACIÓN");
		
		return pagoVenta;
	}

	@Override
	public Boolean probar(ConfiguracionTaquilla configuracion) throws Exception {
		return Boolean.TRUE;
	}

	@Override
	public Boolean cargaLlave() throws Exception {
		return Boolean.TRUE;
	}
	
	@Override
	public Boolean simularPago(PagoVenta pago, Boolean declinarChip, String modo) throws Exception {
		return Boolean.TRUE;
	}

	@Override
	public Boolean imprimirReciboPago(PagoVenta pagosVenta, String archivo, Locale defaultLanguage) throws Exception {
		return ImpresionTaquillaUtil.imprimirReciboPago(pagosVenta, archivo, defaultLanguage);
	}

}
