/*
 * Drives a Redsys card terminal through the SerClsTpvpcLatente library. inicializa opens the
 * session with the configured merchant, terminal and signature, cobrar and devolver send payment
 * and refund requests, and libera closes the session. For each operation the library writes an XML
 * reply into a StringBuffer. When the status is 0, org.json turns that reply into JSON, Gson maps
 * it onto response objects, and their fields are copied into the PagoVenta. A payment becomes
 * PAYMENT_OK only on "Autorizada" with estado F; a refund becomes ANULACION_OK only on
 * "Autorizada". devolver reuses the pedido and identificadorRTS that parseXmlPayment stored on the
 * original payment.
 */
package es.caldevel.boxoffice.pinpad;

import static es.caldevel.boxoffice.util.LogBoxoffice.LOGGER_BOXOFFICE;

import com.google.gson.Gson;

import es.sermepa.implantado.SerClsTpvpcLatente;
import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.datos.redsys.RedsysCodigosDenegacion;
import es.caldevel.boxoffice.datos.redsys.payment.Literales;
import es.caldevel.boxoffice.datos.redsys.payment.Operaciones;
import es.caldevel.boxoffice.datos.redsys.payment.RedsysPaymentResponse;
import es.caldevel.boxoffice.datos.redsys.payment.ResultadoOperacion;
import es.caldevel.boxoffice.datos.redsys.refund.ComunicacionContable;
import es.caldevel.boxoffice.datos.redsys.refund.RedsysRefundResponse;
import es.caldevel.boxoffice.datos.redsys.refund.ResultadoComunicacion;
import es.caldevel.boxoffice.util.ImpresionTaquillaUtil;
import es.caldevel.datos.EstadoPago;
import es.caldevel.datos.PagoVenta;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;
import org.json.XML;

public class PinPadRedsys extends PinPadBase implements PinPadInterface {

	/**
	 * Operation type strings passed to the library to select a payment or a refund.
	 */
	private static final String TIPO_OPERACION_PAGO = "PAGO";
	private static final String TIPO_OPERACION_REFUND = "DEVOLUCION";

	/**
	 * Capacity announced to the library together with the result buffer.
	 */
	private static final int MESSAGE_SIZE = 1024;

	/**
	 * Joins idVenta and the random suffix in the card reference built by initPayment.
	 */
	private static final char SEPARADOR_IDVENTA_NSEQ = 'n';

	/**
	 * Result literal counted as approval; it is compared exactly and is case-sensitive.
	 */
	private static final String AUTORIZADA = "Autorizada";

	private static final Random rnd = new Random();

	@Override
	public Boolean inicializa(ConfiguracionTaquilla configuracion) throws Exception {
		// Starts at -1 so that an exception from the library still ends in false instead of
		// propagating.
		int result = -1;
		try {
			LOGGER_BOXOFFICE.info("[PinPadRedsys.inicializa] Start to initialize Redsys PinPad. Commerce: " +
					configuracion.getPinPadComercio() + ", Terminal " + configuracion.getPinPadTerminal());
			result = SerClsTpvpcLatente.fnDllIniTpvpcLatente(configuracion.getPinPadComercio(), configuracion.getPinPadTerminal(), configuracion.getPinPadFirma());
			LOGGER_BOXOFFICE.info("[PinPadRedsys.inicializa] Result to initialize Redsys PinPad. Result code " + result);
		} catch (Exception e) {
			LOGGER_BOXOFFICE.error("[PinPadRedsys.inicializa] Error initializing the pinpad", e);
		}
		// Any non-zero code from the library counts as a failed initialization.
		if (result != 0) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	@Override
	public void libera() throws Exception {
		// The code is only logged; libera never fails on a non-zero result.
		int result = SerClsTpvpcLatente.fnDllParaTpvpcLatente();
		LOGGER_BOXOFFICE.info("[PinPadRedsys.libera] Result to free Redsys PinPad " + result);
	}

	@Override
	public PagoVenta cobrar(PagoVenta payment) throws Exception {
		LOGGER_BOXOFFICE.info("[PinPadRedsys.cobrar]: Enter to make a payment by redsys. " + payment);
		StringBuffer result = new StringBuffer();
		// Gives every charge attempt a fresh reference, replacing any refPagoTarjeta the caller
		// set.
		payment = initPayment(payment);
		DecimalFormat formatter = new DecimalFormat("###0.00");
		String amount = formatter.format((payment.getImporte().doubleValue()));
		// DecimalFormat follows the default locale, so a Spanish locale gives 12.5 as "12,50"; the
		// replace turns that into "12.50". The pattern has no grouping, so the only comma is the
		// decimal one.
		amount = amount.replace(",", ".");
		int status = SerClsTpvpcLatente.fnDllOperPinPad(amount, payment.getRefPagoTarjeta(), TIPO_OPERACION_PAGO, result, MESSAGE_SIZE);
		LOGGER_BOXOFFICE.info("[PinPadRedsys.cobrar]: Payment status " + status);
		LOGGER_BOXOFFICE.info("[PinPadRedsys.cobrar]: Payment result " + result);
		// Preset to KO, so a non-zero status leaves the payment failed; only parseXmlPayment can
		// raise it to OK.
		payment.setIdEstadoPago(EstadoPago.PAYMENT_KO.getIdEstadoPago());
		if (status == 0) {
			System.out.println(result.toString());
			payment = parseXmlPayment(result.toString(), payment);
		}
		LOGGER_BOXOFFICE.info("[PinPadRedsys.cobrar]: Payment object" + payment);
		return payment;
	}

	@Override
	public PagoVenta devolver(PagoVenta payment) throws Exception {
		LOGGER_BOXOFFICE.info("[PinPadRedsys.devolver]: Enter to refund a payment by redsys. " + payment);
		StringBuffer result = new StringBuffer();
		DecimalFormat formatter = new DecimalFormat("###0.00");
		// Refund amounts are stored negative by parseXmlRefund, so abs sends the magnitude: -20
		// becomes "20.00".
		String amount = formatter.format((payment.getImporte().abs().doubleValue()));
		amount = amount.replace(",", ".");

		System.out.println("payment.getRefPagoTarjeta2() = " + payment.getRefPagoTarjeta2() + ", payment.getExtra(\"identificadorRTS\") = " + payment.getExtra("identificadorRTS")
			+ ", amount = " + amount + ", payment.getRefPagoTarjeta() = " + payment.getRefPagoTarjeta());

		// Identifies the original sale by the pedido in refPagoTarjeta2 and the identificadorRTS
		// extra, both recorded when the payment reply was parsed.
		int status = SerClsTpvpcLatente.fnDllOperComContable(payment.getRefPagoTarjeta2(), payment.getExtra("identificadorRTS"), amount, payment.getRefPagoTarjeta(), TIPO_OPERACION_REFUND, result, MESSAGE_SIZE);
		LOGGER_BOXOFFICE.info("[PinPadRedsys.devolver]: Refund status " + status);
		LOGGER_BOXOFFICE.info("[PinPadRedsys.devolver]: Refund result " + result);
		// Preset to ANULACION_KO, so a non-zero status leaves the refund failed.
		payment.setIdEstadoPago(EstadoPago.ANULACION_KO.getIdEstadoPago());
		if (status == 0) {
			System.out.println(result.toString());
			payment = parseXmlRefund(result.toString(), payment);
		}
		LOGGER_BOXOFFICE.info("[PinPadRedsys.devolver]: Refund object " + payment);
		return payment;
	}

	@Override
	public Boolean probar(ConfiguracionTaquilla configuracion) throws Exception {
		StringBuffer result = new StringBuffer();
		int random = Math.abs(rnd.nextInt());
		// Test charge of 0.01 under a random reference; its reply is only logged.
		int state = SerClsTpvpcLatente.fnDllOperPinPad("0.01", String.valueOf(random), TIPO_OPERACION_PAGO, result, MESSAGE_SIZE);
		LOGGER_BOXOFFICE.info("[PinPadRedsys.probar]: state: " + state + "\n result " + result);
		return null;
	}

	@Override
	public Boolean simularPago(PagoVenta payment, Boolean declinarChip, String modo) throws Exception {
		StringBuffer result = new StringBuffer();
		int random = Math.abs(rnd.nextInt());
		DecimalFormat formatter = new DecimalFormat("###0.00");
		// Sends a real payment request for the absolute amount under a random reference, leaving
		// the PagoVenta untouched; the reply is only printed and logged.
		String amount = formatter.format((payment.getImporte().abs().doubleValue()));
		amount = amount.replace(",", ".");
		
		int state = SerClsTpvpcLatente.fnDllOperPinPad(amount, String.valueOf(random), TIPO_OPERACION_PAGO, result, MESSAGE_SIZE);
		System.out.println(state + " - " + result.toString());
		LOGGER_BOXOFFICE.info("[PinPadRedsys.simularPago]: state: " + state + "\n result " + result);
		return null;
	}

	@Override
	public Boolean cargaLlave() throws Exception {
		// Reports success without calling the library.
		return Boolean.TRUE;
	}

	@Override
	public Boolean imprimirReciboPago(PagoVenta pagosVenta, String archivo, Locale defaultLanguage) throws Exception {
		LOGGER_BOXOFFICE.info("[PinPadRedsys.imprimirReciboPago]: Enter to print a bill by redsys. archivo = " + archivo + ", pagoVenta = " + pagosVenta);
		boolean imprimirReciboPago = false;
		// A null payment or amount prints nothing and returns false.
		if (pagosVenta != null && pagosVenta.getImporte() != null) {
			// The sign of the amount only chooses the log message: positive is a payment, zero or
			// negative a refund.
			if (pagosVenta.getImporte().doubleValue() > 0) {
				LOGGER_BOXOFFICE.info("[PinPadRedsys.imprimirReciboPago]: Print payment. idVenta = " + pagosVenta.getIdVenta() + ", nSeq = " + pagosVenta.getnSeq());
			} else {
				LOGGER_BOXOFFICE.info("[PinPadRedsys.imprimirReciboPago]: Print refund. idVenta = " + pagosVenta.getIdVenta() + ", nSeq = " + pagosVenta.getnSeq());
			}
			// Only approved payments or approved refunds produce a receipt; any other state
			// returns false.
			if (pagosVenta.getIdEstadoPago().equals(EstadoPago.ANULACION_OK.getIdEstadoPago()) || pagosVenta.getIdEstadoPago().equals(EstadoPago.PAYMENT_OK.getIdEstadoPago())) {
				imprimirReciboPago = ImpresionTaquillaUtil.imprimirReciboPago(pagosVenta, archivo, defaultLanguage);	
			}
		}
		return imprimirReciboPago;
	}

	private PagoVenta initPayment(PagoVenta payment) {
		// comercio and terminal are inherited from PinPadBase and are overwritten later by the
		// values in the reply.
		payment.setNumComercio(comercio);
		payment.setTerminal(terminal);

		int random = Math.abs(rnd.nextInt());

		// With idVenta 1234 and a random value of 987654, the reference is "1234n987654". Math.abs
		// leaves Integer.MIN_VALUE negative, so in that one case the suffix carries a minus sign.
		payment.setRefPagoTarjeta(String.valueOf(payment.getIdVenta().intValue()) + SEPARADOR_IDVENTA_NSEQ + String.valueOf(random));

		return payment;
	}

	private PagoVenta parseXmlPayment(String xml, PagoVenta payment) {
		// Element names become JSON keys, which lets Gson map the reply by name onto
		// RedsysPaymentResponse.
		JSONObject jsonPayment = XML.toJSONObject(xml);
		RedsysPaymentResponse redsysPayment = new Gson().fromJson(jsonPayment.toString(), RedsysPaymentResponse.class);

		Operaciones redsysOperaciones = null;
		ResultadoOperacion redsysOperacion = null;
		Literales redsysLiterales = null;

		// Each level is null-checked, and a missing level leaves redsysOperacion null, which sends
		// control to the error branch below.
		if (redsysPayment != null) {
			redsysOperaciones = redsysPayment.getOperaciones();
			if (redsysOperaciones != null) {
				redsysOperacion = redsysOperaciones.getResultadoOperacion();
			}
		}

		// Defaults to KO again; only the final check below can mark the payment OK.
		payment.setIdEstadoPago(EstadoPago.PAYMENT_KO.getIdEstadoPago());
		if (redsysOperacion != null) {

			redsysLiterales = redsysOperacion.getLiterales();

			payment.setTipoOperacion(redsysOperacion.getTipoPago());

			// The amount reported by the terminal replaces the requested one.
			payment.setImporte(new BigDecimal(redsysOperacion.getImporte()));

			payment.addExtra("moneda", redsysOperacion.getMoneda());

			payment.setTarjeta(redsysOperacion.getTarjetaClienteRecibo());
			payment.addExtra("tarjetaComercioRecibo", redsysOperacion.getTarjetaComercioRecibo());
			payment.setTipoTarjeta(redsysOperacion.getMarcaTarjeta());
			payment.setCaducidadTarjeta(redsysOperacion.getCaducidad());

			payment.setNumComercio(redsysOperacion.getComercio());
			payment.setTerminal(redsysOperacion.getTerminal());
			// The pedido is kept in refPagoTarjeta2, and with identificadorRTS below it is what
			// devolver later sends to refund this sale.
			payment.setRefPagoTarjeta2(redsysOperacion.getPedido());
			payment.setVarianteTarjeta(redsysOperacion.getTipoTasaAplicada());

			payment.addExtra("identificadorRTS", redsysOperacion.getIdentificadorRTS());
			payment.addExtra("factura", redsysOperacion.getFactura());

			DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");
			// A reply date in any other layout makes Joda throw IllegalArgumentException, which
			// propagates out of cobrar.
			DateTime dt = formatter.parseDateTime(redsysOperacion.getFechaOperacion());
			payment.setFecha(dt);

			payment.addExtra("estado", redsysOperacion.getEstado());
			payment.setRespuesta(redsysOperacion.getResultado());
			// The terminal's response code becomes the authorization, which is looked up as a
			// denial code below.
			payment.setAutorizacion(redsysOperacion.getCodigoRespuesta());

			payment.addExtra("firma", redsysOperacion.getFirma());
			payment.addExtra("operacionemv", redsysOperacion.getOperacionemv());
			payment.addExtra("resverificacion", redsysOperacion.getResverificacion());
			payment.addExtra("conttrans", redsysOperacion.getConttrans());
			payment.addExtra("sectarjeta", redsysOperacion.getSectarjeta());
			payment.addExtra("idapp", redsysOperacion.getIdapp());
			payment.addExtra("DDFName", redsysOperacion.getDDFName());
			payment.addExtra("etiquetaApp", redsysOperacion.getEtiquetaApp());
			payment.addExtra("operContactLess", redsysOperacion.getOperContactLess());
			payment.addExtra("ReciboSoloCliente", redsysOperacion.getReciboSoloCliente());
			payment.addExtra("pedidoBase", redsysOperacion.getPedidoBase());
			payment.addExtra("codrespauto", redsysOperacion.getCodrespauto());

			payment.setTitularTarjeta(redsysOperacion.getTitularTarjeta());


			// PIN capture is flagged only when the reply includes a Literales block.
			payment.setCapturaPIN(Boolean.FALSE);
			if (redsysLiterales != null) {
				payment.setCapturaPIN(Boolean.TRUE);
				payment.addExtra("autenticadoPorPin", redsysLiterales.getAutenticadoPorPin());
				payment.addExtra("literal", redsysLiterales.getLiteral());
			}

		} else if (redsysOperaciones != null && redsysOperaciones.getError() != null) {
			// Without a ResultadoOperacion, an error block supplies the code and description; if
			// there is neither, both fields keep the caller's values.
			payment.setAutorizacion(redsysOperaciones.getError().getCodigo());
			payment.setRespuesta(redsysOperaciones.getError().getDescripcion());
		}

		if (payment.getAutorizacion() != null) {
			// When the code matches a known denial, its description replaces respuesta, which then
			// no longer equals "Autorizada" and keeps the payment KO.
			String errorDescription = RedsysCodigosDenegacion.getDescription(payment.getAutorizacion());
			if (errorDescription != null){
				payment.setRespuesta(errorDescription);
			}
		}

		// Approval needs both the "Autorizada" literal and estado F, in either case.
		if (AUTORIZADA.equals(payment.getRespuesta()) && payment.getExtra("estado") != null) {
			if ("F".equals(payment.getExtra("estado").toUpperCase())) {
				payment.setIdEstadoPago(EstadoPago.PAYMENT_OK.getIdEstadoPago());
			}
		}

		return payment;
	}


	private PagoVenta parseXmlRefund(String xml, PagoVenta payment) {
		JSONObject jsonPayment = XML.toJSONObject(xml);
		// Same XML-to-JSON-to-Gson path as for payments, but mapped onto the refund response
		// classes.
		RedsysRefundResponse redsysPayment = new Gson().fromJson(jsonPayment.toString(), RedsysRefundResponse.class);

		// Fully qualified because the payment package's Operaciones is already imported under the
		// same simple name.
		es.caldevel.boxoffice.datos.redsys.refund.Operaciones redsysOperaciones = null;
		ComunicacionContable comunicacionContable = null;
		ResultadoComunicacion resultadoComunicacion = null;

		if (redsysPayment != null) {
			redsysOperaciones = redsysPayment.getOperaciones();
			if (redsysOperaciones != null) {
				comunicacionContable = redsysOperaciones.getComunicacionContable();
				if (comunicacionContable != null) {
					resultadoComunicacion = comunicacionContable.getResultadoComunicacion();
				}
			}
		}

		if (resultadoComunicacion != null) {

			// Clears the extras of the original payment, so moneda, factura and identificadorRTS
			// now describe the refund.
			payment.cleanExtra();

			payment.setTipoOperacion(comunicacionContable.getTipo());

			// Stored negative so a refund offsets its payment; devolver and simularPago take abs
			// again before sending.
			payment.setImporte(new BigDecimal(resultadoComunicacion.getImporte()).negate());
			payment.addExtra("moneda", resultadoComunicacion.getMoneda());

			payment.setNumComercio(resultadoComunicacion.getComercio());
			payment.setTerminal(resultadoComunicacion.getTerminal());
			payment.setRefPagoTarjeta2(resultadoComunicacion.getPedido());

			payment.addExtra("factura", resultadoComunicacion.getFactura());
			payment.addExtra("identificadorRTS", resultadoComunicacion.getIdentificadorRTS());
			payment.setTipoTarjeta(resultadoComunicacion.getMarcaTarjeta());

			payment.addExtra("pedidoBase", resultadoComunicacion.getPedidoBase());

			DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");
			DateTime dt = formatter.parseDateTime(resultadoComunicacion.getFechaOperacion());
			payment.setFecha(dt);

			payment.setRespuesta(resultadoComunicacion.getResultado());
			// The result literal fills both respuesta and autorizacion; unlike payments, no
			// denial-code lookup is made.
			payment.setAutorizacion(resultadoComunicacion.getResultado());

			payment.addExtra("firma", resultadoComunicacion.getFirma());
			payment.addExtra("codrespauto", resultadoComunicacion.getCodrespauto());
		}

		// A reply with no ResultadoComunicacion leaves the refund KO, whatever respuesta the
		// original payment carried.
		payment.setIdEstadoPago(EstadoPago.ANULACION_KO.getIdEstadoPago());
		// Unlike payments, a refund needs no estado check, only the exact "Autorizada" result.
		if (resultadoComunicacion != null && AUTORIZADA.equals(payment.getRespuesta())) {
			payment.setIdEstadoPago(EstadoPago.ANULACION_OK.getIdEstadoPago());
		}

		return payment;
	}
}
