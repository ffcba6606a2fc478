/*
 * Drives an unattended Redsys card terminal through the static SerClsTpvpcLatente calls: start it
 * with commerce, terminal and signature, charge or refund a PagoVenta, and release it. cobrar and
 * devolver format the amount with a dot decimal and call the library with a 1024-size result
 * buffer. On status 0 they turn the XML reply into JSON with org.json, map it with Gson onto the
 * Redsys response classes, and copy the fields into the PagoVenta. The payment state is set to KO
 * first and raised to OK only when the reply text is exactly "Autorizada". A refund sends the
 * order reference and RTS identifier that parseXmlPayment stores on a payment.
 */
package es.caldevel.boxoffice.pinpad;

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
import es.caldevel.boxoffice.util.LogBoxoffice;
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

public class PinPadRedsysDesatendido extends PinPadBase implements PinPadInterface {

	private static final String TIPO_OPERACION_PAGO = "PAGO";
	private static final String TIPO_OPERACION_REFUND = "DEVOLUCION";

	private static final int MESSAGE_SIZE = 1024;

	/**
	 * Goes between the sale id and the random number in the card reference, so sale 42 and random
	 * 123 give "42n123".
	 */
	private static final char SEPARADOR_IDVENTA_NSEQ = 'n';

	private static final String AUTORIZADA = "Autorizada";


	/**
	 * One generator shared by the instance, used for every random reference suffix in this class.
	 */
	private static final Random rnd = new Random();

	// Heredados: comercio, terminal

	@Override
	public Boolean inicializa(ConfiguracionTaquilla configuracionTaquilla) throws Exception {
		// Starts at -1 so that an exception from the library, which is logged and swallowed, still
		// leaves a non-zero code and makes the method return FALSE.
		int resultado = -1;
		try {
			LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.inicializa] Start to initialize Redsys PinPad. Commerce: " + configuracionTaquilla.getPinPadComercio() +  ", Terminal " + configuracionTaquilla.getPinPadTerminal() + ", signature: ****");
			resultado = SerClsTpvpcLatente.fnDllIniTpvpcLatente (
					configuracionTaquilla.getPinPadComercio(), configuracionTaquilla.getPinPadTerminal(), configuracionTaquilla.getPinPadFirma());
			LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.inicializa] Result to initialize Redsys PinPad. Result code " + resultado);
		} catch (Exception ex) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadRedsysDesatendido.inicializa] Error initializing the pinpad", ex);
		}
		// Only a library code of 0 counts as success; any other code, including the -1 left after
		// an exception, gives FALSE.
		if (resultado != 0) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	@Override
	public void libera() throws Exception {
		// The library's result code is only logged; nothing is checked or returned.
		int resultado = SerClsTpvpcLatente.fnDllParaTpvpcLatente();
		LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.libera] Result to free Redsys PinPad " + resultado);
	}

    @Override
    public PagoVenta cobrar(PagoVenta payment) throws Exception {
    	LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.cobrar]: Enter to make a payment by redsys. " + payment);
        // Iniciar con PagoVenta
        StringBuffer resultado = new StringBuffer();

		// Must run before the library call, because it sets the reference that is sent as the
		// order id.
		payment = initPayment(payment);

		// The pattern gives at least one integer digit, exactly two decimals and no grouping, so 5
		// becomes "5.00".
		DecimalFormat df = new DecimalFormat("###0.00");
		String importe = df.format(payment.getImporte().doubleValue());
		// The default locale may use a comma as the decimal separator, e.g. "12,50"; the library
		// is given "12.50".
		importe = importe.replace(",", ".");

        int estado = SerClsTpvpcLatente.fnDllOperPinPad (importe, payment.getRefPagoTarjeta(), TIPO_OPERACION_PAGO, resultado, MESSAGE_SIZE);
        LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.cobrar]: Payment status " + estado);
        LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.cobrar]: Payment result " + resultado);
        // Set before looking at the status, so a non-zero status returns the payment as KO without
        // any parsing.
        payment.setIdEstadoPago(EstadoPago.PAYMENT_KO.getIdEstadoPago());
        if (estado == 0) {
        	System.out.println(resultado.toString());
        	payment = parseXmlPayment(resultado.toString(), payment);
        }

        LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.cobrar]: Payment object" + payment);
        return payment;
    }

    @Override
    public PagoVenta devolver(PagoVenta payment) throws Exception {
    	LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.devolver]: Enter to refund a payment by redsys. " + payment);
    	// Iniciar con PagoVenta
    	StringBuffer resultado = new StringBuffer ();
		DecimalFormat df = new DecimalFormat("###0.00");
		// The absolute value is sent, so an amount stored as -12.50 (as parseXmlRefund stores
		// refunds) goes out as "12.50".
		String importe = df.format(payment.getImporte().abs().doubleValue());
		importe = importe.replace(",", ".");

    	System.out.println("payment.getRefPagoTarjeta2() = " + payment.getRefPagoTarjeta2() + ", payment.getExtra(\"identificadorRTS\") = " + payment.getExtra("identificadorRTS") + ", amount = " + importe + ", payment.getRefPagoTarjeta() = " + payment.getRefPagoTarjeta());
    	// Sends the values that parseXmlPayment stores in RefPagoTarjeta2 and the
    	// "identificadorRTS" extra, together with the original card reference.
    	int estado = SerClsTpvpcLatente.fnDllOperComContable (payment.getRefPagoTarjeta2(), payment.getExtra("identificadorRTS"), importe,
    			payment.getRefPagoTarjeta(),
    			TIPO_OPERACION_REFUND,
    			resultado, MESSAGE_SIZE);
        LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.devolver]: Refund status " + estado);
        LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.devolver]: Refund result " + resultado);
        // Starts as KO; only a status of 0 followed by an authorised reply in parseXmlRefund
        // changes it.
        payment.setIdEstadoPago(EstadoPago.ANULACION_KO.getIdEstadoPago());
        if (estado == 0) {
        	System.out.println(resultado.toString());
        	payment = parseXmlRefund(resultado.toString(), payment);
        }
        LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.devolver]: Refund object " + payment);
        return payment;

    }

    @Override
    public Boolean probar(ConfiguracionTaquilla configuracionTaquilla) throws Exception {
    	StringBuffer resultado = new StringBuffer ();
		int randomNumber = Math.abs(rnd.nextInt());
		// Test charge of 0.01 under a random reference; the state and reply are only logged.
		int estado = SerClsTpvpcLatente.fnDllOperPinPad ("0.01", String.valueOf(randomNumber), TIPO_OPERACION_PAGO, resultado, MESSAGE_SIZE);
		LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.probar]: state: " + estado + "\n result " + resultado);

        // Returns null whatever the library reports, so callers get no success flag from this
        // test.
        return null;
    }

    @Override
    public Boolean simularPago(PagoVenta payment, Boolean declinarChip, String modo) throws Exception {
    	StringBuffer resultado = new StringBuffer ();
		int randomNumber = Math.abs(rnd.nextInt());
		DecimalFormat df = new DecimalFormat("###0.00");
		String importe = df.format(payment.getImporte().abs().doubleValue());
		importe = importe.replace(",", ".");
		// Charges the payment's absolute amount under a random reference that is not tied to the
		// sale id, and only logs the outcome.
		int estado = SerClsTpvpcLatente.fnDllOperPinPad (importe, String.valueOf(randomNumber), TIPO_OPERACION_PAGO, resultado, MESSAGE_SIZE);

        System.out.println(estado + " - " + resultado.toString());
		LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.simularPago]: state: " + estado + "\n result " + resultado);
        return null;
    }

    @Override
    public Boolean cargaLlave() throws Exception {
        // Always TRUE: nothing is loaded.
        return Boolean.TRUE;
    }

	@Override
	public Boolean imprimirReciboPago(PagoVenta pagosVenta, String archivo, Locale defaultLanguage) throws Exception {
		LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.imprimirReciboPago]: Enter to print a bill by redsys. archivo = " + archivo + ", pagoVenta = " + pagosVenta);
  		boolean imprimirReciboPago = false;
  		if ((pagosVenta != null) && (pagosVenta.getImporte() != null)) {
 			// A positive amount is logged as a payment, zero or negative as a refund; this choice
 			// only affects the log line.
 			if (pagosVenta.getImporte().doubleValue() > 0) {
 	  			LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.imprimirReciboPago]: Print payment. "
 						+ "idVenta = " + pagosVenta.getIdVenta() + ", nSeq = " + pagosVenta.getnSeq());
 			} else {
 				LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadRedsysDesatendido.imprimirReciboPago]: Print refund. "
 						+ "idVenta = " + pagosVenta.getIdVenta() + ", nSeq = " + pagosVenta.getnSeq());
 			}
			// A receipt is printed only for PAYMENT_OK or ANULACION_OK; any other state returns
			// false without printing.
			if (pagosVenta.getIdEstadoPago().equals(EstadoPago.ANULACION_OK.getIdEstadoPago()) ||
					pagosVenta.getIdEstadoPago().equals(EstadoPago.PAYMENT_OK.getIdEstadoPago())){
				imprimirReciboPago = ImpresionTaquillaUtil.imprimirReciboPago(pagosVenta, archivo, defaultLanguage);
			}  			
  		}
		return imprimirReciboPago;
	}

    private PagoVenta initPayment(PagoVenta payment) {
    	payment.setNumComercio(comercio);
    	payment.setTerminal(terminal);

		int randomNumber = Math.abs(rnd.nextInt());

		payment.setRefPagoTarjeta(String.valueOf(payment.getIdVenta().intValue()) + SEPARADOR_IDVENTA_NSEQ + String.valueOf(randomNumber));

    	return payment;
    }

    private PagoVenta parseXmlPayment(String xml, PagoVenta payment) {

		// Nested XML elements become nested JSON objects. Gson leaves a level null when it is
		// missing, which is why each level is checked below.
		JSONObject jsonPayment =  XML.toJSONObject(xml);

		Gson gson = new Gson();
		RedsysPaymentResponse redsysPayment = gson.fromJson(jsonPayment.toString(), RedsysPaymentResponse.class);
		Operaciones redsysOperaciones = null;
		ResultadoOperacion redsysOperacion = null;
		Literales redsysLiterales = null;

		if (redsysPayment != null) {
			redsysOperaciones = redsysPayment.getOperaciones();
			if (redsysOperaciones != null) {
				redsysOperacion = redsysOperaciones.getResultadoOperacion();
			} 
		}

		// KO unless the checks at the end of the method prove the payment authorised and finished.
		payment.setIdEstadoPago(EstadoPago.PAYMENT_KO.getIdEstadoPago());

		if (redsysOperacion != null) {

			redsysLiterales = redsysOperacion.getLiterales();
			payment.setTipoOperacion(redsysOperacion.getTipoPago());
			payment.setImporte(new BigDecimal(redsysOperacion.getImporte()));
			payment.addExtra("moneda", redsysOperacion.getMoneda());
			payment.setTarjeta(redsysOperacion.getTarjetaClienteRecibo());
			payment.addExtra("tarjetaComercioRecibo", redsysOperacion.getTarjetaComercioRecibo());
			payment.setTipoTarjeta(redsysOperacion.getMarcaTarjeta());
			payment.setCaducidadTarjeta(redsysOperacion.getCaducidad());
			payment.setNumComercio(redsysOperacion.getComercio());
			payment.setTerminal(redsysOperacion.getTerminal());
			payment.setRefPagoTarjeta2(redsysOperacion.getPedido());
			payment.setVarianteTarjeta(redsysOperacion.getTipoTasaAplicada());
			payment.addExtra("identificadorRTS", redsysOperacion.getIdentificadorRTS());
			payment.addExtra("factura", redsysOperacion.getFactura());

			// The operation time must match this pattern with milliseconds; text in another form
			// makes parseDateTime throw IllegalArgumentException, which leaves cobrar.
			DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");
			DateTime dt = formatter.parseDateTime(redsysOperacion.getFechaOperacion());
			payment.setFecha(dt);

			payment.addExtra("estado", redsysOperacion.getEstado());
			payment.setRespuesta(redsysOperacion.getResultado());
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

			// PIN capture is recorded as true only when the reply carries a literals block.
			payment.setCapturaPIN(Boolean.FALSE);
			if (redsysLiterales != null) {
				payment.setCapturaPIN(Boolean.TRUE);
				payment.addExtra("autenticadoPorPin", redsysLiterales.getAutenticadoPorPin());
				payment.addExtra("literal", redsysLiterales.getLiteral());
			}

		} else if (redsysOperaciones != null){
			if (redsysOperaciones.getError() != null) {
				payment.setAutorizacion(redsysOperaciones.getError().getCodigo());
				payment.setRespuesta(redsysOperaciones.getError().getDescripcion());
			}
		}
		// When the denial table knows the code, its description replaces the response text that
		// the "Autorizada" check below compares.
		if (payment.getAutorizacion() != null) {
			String descriptionError = RedsysCodigosDenegacion.getDescription(payment.getAutorizacion());
			if (descriptionError != null ) {
				payment.setRespuesta(descriptionError);
			}
		}
		// Both conditions are needed: a response of exactly "Autorizada" and an "estado" of "F" in
		// any case, such as "f". An authorised reply with another state stays KO.
		if (AUTORIZADA.equals(payment.getRespuesta())) {
			if (payment.getExtra("estado") != null && "F".equals(payment.getExtra("estado").toUpperCase())) {
				payment.setIdEstadoPago(EstadoPago.PAYMENT_OK.getIdEstadoPago());
			}
		}

		return payment;
	}

    private PagoVenta parseXmlRefund(String xml, PagoVenta payment) {

		JSONObject jsonPayment =  XML.toJSONObject(xml);

		Gson gson = new Gson();
		RedsysRefundResponse redsysPayment = gson.fromJson(jsonPayment.toString(), RedsysRefundResponse.class);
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

			// Called before the refund extras are added, so the extras written below come from the
			// refund reply.
			payment.cleanExtra();
			payment.setTipoOperacion(comunicacionContable.getTipo());
			// Refunds are stored negative, so a reply amount of 12.50 becomes -12.50.
			payment.setImporte((new BigDecimal(resultadoComunicacion.getImporte())).negate());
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
			// The refund reply has no separate authorisation code, so its result text fills both
			// fields.
			payment.setAutorizacion(resultadoComunicacion.getResultado());

			payment.addExtra("firma", resultadoComunicacion.getFirma());

			payment.addExtra("codrespauto", resultadoComunicacion.getCodrespauto());

		}

		// Set after the copy, so a reply without a result block always leaves the refund as
		// ANULACION_KO.
		payment.setIdEstadoPago(EstadoPago.ANULACION_KO.getIdEstadoPago());

		if (resultadoComunicacion != null && payment.getRespuesta() != null) {
			// A refund is OK only when its result block says "Autorizada" exactly.
			if (AUTORIZADA.equals(payment.getRespuesta())) {
				payment.setIdEstadoPago(EstadoPago.ANULACION_OK.getIdEstadoPago());
			}
		}
		return payment;
	}
}
