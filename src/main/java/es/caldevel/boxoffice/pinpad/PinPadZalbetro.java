/*
 * Drives a Zalbetro pin pad for sales, refunds, key loading and tests. inicializa must run first:
 * it copies the connection settings from the configuration and opens the device. Every operation
 * gets the device through abierto, so after a failed inicializa or a libera each operation fails
 * with a ZalbetroException and leaves its payment in a KO state. venta and devolver write the
 * transaction into the PagoVenta through rellenarPago, then show the answer on the display through
 * mostrarTexto.
 */
package es.caldevel.boxoffice.pinpad;

import static es.caldevel.boxoffice.util.LogBoxoffice.LOGGER_BOXOFFICE;

import com.zalbetro.ZalbetroException;
import com.zalbetro.pinpad.Transaccion;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.util.ImpresionTaquillaUtil;
import es.caldevel.datos.EstadoPago;
import es.caldevel.datos.PagoVenta;

import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Driver over the Zalbetro SDK: the pin pad on a serial port and the bank's service at the
 * configured URL. Each operation's outcome is shown on the pin pad's display.
 */
public class PinPadZalbetro extends PinPadBase implements PinPadInterface {

	/**
	 * Mode used for real charges; simularPago passes the caller's mode instead.
	 */
	private static final String MODO_PRODUCCION = "PRD";
	/**
	 * Display time passed with each result message; the welcome text passes 0.
	 */
	private static final long TIEMPO_TEXTO = 3000;

	/**
	 * Null until inicializa succeeds and again after libera; abierto and mostrarTexto check for
	 * that.
	 */
	private com.zalbetro.pinpad.PinPad pinpad;

	@Override
	public Boolean inicializa(ConfiguracionTaquilla config) throws Exception {
		this.url = config.getPinPadUrl();
		this.comercio = config.getPinPadComercio();
		this.terminal = config.getPinPadTerminal();
		this.usuario = config.getPinPadUsuario();
		this.pwd = config.getPinPadFirma();
		this.portName = config.getPinPadPuerto();
		LOGGER_BOXOFFICE.info("[PinPadZalbetro.inicializa] Opening the pin pad on port " + portName + ", URL " + url);
		try {
			pinpad = new com.zalbetro.pinpad.PinPad(portName, url);
		} catch (ZalbetroException e) {
			LOGGER_BOXOFFICE.error("[PinPadZalbetro.inicializa] Error opening the pin pad. " + e.getMessage());
			// Clears any device left from an earlier successful call, so a failed
			// re-initialisation does not leave the old one in use.
			pinpad = null;
			return Boolean.FALSE;
		}
		mostrarTexto("BIENVENIDO", 0);
		return Boolean.TRUE;
	}

	@Override
	public void libera() throws Exception {
		if (pinpad != null) {
			// Setting the field to null afterwards makes a second call do nothing, and later
			// operations fail in abierto.
			pinpad.cerrar();
			pinpad = null;
		}
	}

	@Override
	public PagoVenta cobrar(PagoVenta pagoVenta) throws Exception {
		// The approval flag from venta is dropped here; callers read the outcome from idEstadoPago
		// on the returned payment.
		venta(pagoVenta, Boolean.FALSE, MODO_PRODUCCION);
		return pagoVenta;
	}

	@Override
	public PagoVenta devolver(PagoVenta pagoVenta) throws Exception {
		LOGGER_BOXOFFICE.info("[PinPadZalbetro.devolver]: Refund of " + pagoVenta);
		// The state starts as KO, so it stays KO if the call throws or is not approved.
		pagoVenta.setIdEstadoPago(EstadoPago.ANULACION_KO.getIdEstadoPago());
		try {
			// abs makes the amount positive even when a refund arrives with a negative amount, for
			// example -12.50 is sent as 12.50. The payment's current reference identifies the
			// original sale; rellenarPago then overwrites it with the refund's own reference.
			Transaccion transaccion = abierto().devolucion(comercio, terminal, pagoVenta.getImporte().abs(), pagoVenta.getRefPagoTarjeta());
			rellenarPago(pagoVenta, transaccion, "DEVOLUCION");
			if (transaccion.isAprobada()) {
				pagoVenta.setIdEstadoPago(EstadoPago.ANULACION_OK.getIdEstadoPago());
			}
		} catch (ZalbetroException e) {
			LOGGER_BOXOFFICE.error("[PinPadZalbetro.devolver]: Error in the refund. " + e.getMessage());
			// Only ZalbetroException is caught here; any other exception leaves this method before
			// the display message.
			pagoVenta.setRespuesta(e.getMessage());
		}
		mostrarTexto("DEVOLUCION " + pagoVenta.getRespuesta(), TIEMPO_TEXTO);
		return pagoVenta;
	}

	@Override
	public Boolean probar(ConfiguracionTaquilla configuracion) throws Exception {
		// The && stops before the device is touched when it was never opened, which gives false.
		return pinpad != null && pinpad.probar();
	}

	@Override
	public Boolean cargaLlave() throws Exception {
		try {
			// The key is loaded with the usuario and pwd values taken from the configuration in
			// inicializa.
			abierto().cargarLlave(usuario, pwd);
			mostrarTexto("LLAVE CARGADA", TIEMPO_TEXTO);
			return Boolean.TRUE;
		} catch (ZalbetroException e) {
			LOGGER_BOXOFFICE.error("[PinPadZalbetro.cargaLlave]: Error loading the key. " + e.getMessage());
			mostrarTexto("ERROR LLAVE", TIEMPO_TEXTO);
			return Boolean.FALSE;
		}
	}

	@Override
	public Boolean simularPago(PagoVenta pago, Boolean declinarChip, String modo) throws Exception {
		// Unlike cobrar, this returns whether the sale was approved and uses the caller's mode.
		return venta(pago, declinarChip, modo);
	}

	@Override
	public Boolean imprimirReciboPago(PagoVenta pagosVenta, String archivo, Locale defaultLanguage) throws Exception {
		return ImpresionTaquillaUtil.imprimirReciboPago(pagosVenta, archivo, defaultLanguage);
	}

	/**
	 * A sale in the given operation mode; fills the payment and answers whether it was approved.
	 */
	private boolean venta(PagoVenta pagoVenta, Boolean declinarChip, String modo) {
		LOGGER_BOXOFFICE.info("[PinPadZalbetro.venta]: Sale in mode " + modo + " of " + pagoVenta);
		// As in devolver, the payment stays PAYMENT_KO unless the transaction is approved.
		pagoVenta.setIdEstadoPago(EstadoPago.PAYMENT_KO.getIdEstadoPago());
		boolean aprobada = false;
		try {
			Transaccion transaccion = abierto().venta(comercio, terminal, pagoVenta.getImporte(), pagoVenta.getIdVenta(), modo,
					Boolean.TRUE.equals(declinarChip));
			rellenarPago(pagoVenta, transaccion, "VENTA");
			aprobada = transaccion.isAprobada();
			if (aprobada) {
				pagoVenta.setIdEstadoPago(EstadoPago.PAYMENT_OK.getIdEstadoPago());
			}
		} catch (ZalbetroException e) {
			LOGGER_BOXOFFICE.error("[PinPadZalbetro.venta]: Error in the sale. " + e.getMessage());
			pagoVenta.setRespuesta(e.getMessage());
		}
		mostrarTexto("VENTA " + pagoVenta.getRespuesta(), TIEMPO_TEXTO);
		return aprobada;
	}

	/**
	 * Copies the transaction results into the payment. The shop and terminal come from the
	 * configuration, not from the transaction. setFecha also fills fechaStr, which is the field
	 * that reaches the JSON.
	 */
	private void rellenarPago(PagoVenta pagoVenta, Transaccion transaccion, String tipoOperacion) {
		pagoVenta.setAutorizacion(transaccion.getAutorizacion());
		pagoVenta.setTarjeta(transaccion.getTarjeta());
		pagoVenta.setTipoTarjeta(transaccion.getTipoTarjeta());
		pagoVenta.setTitularTarjeta(transaccion.getTitular());
		pagoVenta.setRefPagoTarjeta(transaccion.getReferencia());
		pagoVenta.setNumComercio(comercio);
		pagoVenta.setTerminal(terminal);
		pagoVenta.setFecha(new DateTime(transaccion.getFecha()));
		pagoVenta.setRespuesta(transaccion.getRespuesta());
		pagoVenta.setTipoOperacion(tipoOperacion);
		LOGGER_BOXOFFICE.info("[PinPadZalbetro.rellenarPago]: " + pagoVenta);
	}

	/**
	 * Turns a missing device into a ZalbetroException, which the callers already catch, so their
	 * failure handling also covers this case.
	 */
	private com.zalbetro.pinpad.PinPad abierto() throws ZalbetroException {
		if (pinpad == null) {
			throw new ZalbetroException("The pin pad is not initialised");
		}
		return pinpad;
	}

	private void mostrarTexto(String texto, long tiempo) {
		if (pinpad != null) {
			// The text is shown on its own thread, so the operation returns without waiting for
			// the display. With no device, nothing is shown.
			new Thread(new ThreadTextosZalbetro(texto, tiempo, pinpad), "TextosZalbetro").start();
		}
	}
}
