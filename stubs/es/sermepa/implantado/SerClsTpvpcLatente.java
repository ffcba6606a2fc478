/*
 * Stand-in for the Redsys TPV-PC library (a device), which no registry here serves: the four calls
 * that the Redsys drivers make. Replies are the XML that the drivers parse, computed from what
 * they are sent; charges are kept for as long as the program runs so that they can be refunded.
 */
package es.sermepa.implantado;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SerClsTpvpcLatente {

	private static final int OK = 0;
	private static final int SIN_INICIALIZAR = 1;
	private static final int DATOS_INCORRECTOS = 2;
	/** Above this amount the card has no funds left (denial 116) */
	private static final BigDecimal LIMITE_DISPONIBLE = new BigDecimal("3000");
	/** From this amount up the PIN is asked for */
	private static final BigDecimal LIMITE_SIN_PIN = new BigDecimal("50");

	private static String comercio;
	private static String terminal;
	/** Charged orders: pedido to {identificadorRTS, amount left to refund} */
	private static final Map<String, Object[]> PEDIDOS = new ConcurrentHashMap<>();

	public static int fnDllIniTpvpcLatente(String comercioIni, String terminalIni, String firma) {
		if (vacio(comercioIni) || vacio(terminalIni) || vacio(firma)) {
			return DATOS_INCORRECTOS;
		}
		comercio = comercioIni;
		terminal = terminalIni;
		return OK;
	}

	public static int fnDllParaTpvpcLatente() {
		comercio = null;
		terminal = null;
		return OK;
	}

	public static int fnDllOperPinPad(String importe, String referencia, String tipo, StringBuffer result, int size) {
		if (comercio == null) {
			return SIN_INICIALIZAR;
		}
		BigDecimal cantidad;
		try {
			cantidad = new BigDecimal(importe);
		} catch (RuntimeException e) {
			return escribir(result, size, "<Operaciones version=\"1.0\"><Error><codigo>1003</codigo><descripcion>Importe no num\u00e9rico: "
					+ importe + "</descripcion></Error></Operaciones>");
		}
		String codigo = cantidad.signum() <= 0 ? "110" : cantidad.compareTo(LIMITE_DISPONIBLE) > 0 ? "116" : "0";
		boolean autorizada = "0".equals(codigo);
		String fecha = fecha();
		String rts = String.valueOf(Math.abs((long) (referencia + fecha).hashCode()));
		String tarjeta = "************" + String.format("%04d", Math.abs(referencia.hashCode()) % 10000);
		if (autorizada) {
			PEDIDOS.put(referencia, new Object[] { rts, cantidad });
		}
		String literales = autorizada && cantidad.compareTo(LIMITE_SIN_PIN) >= 0
				? "<Literales><autenticadoPorPin>S</autenticadoPorPin><literal>OPERACION AUTENTICADA POR PIN</literal></Literales>" : "";
		return escribir(result, size, "<Operaciones version=\"1.0\"><resultadoOperacion><tipoPago>" + tipo + "</tipoPago><importe>"
				+ importe + "</importe><moneda>978</moneda><tarjetaClienteRecibo>" + tarjeta + "</tarjetaClienteRecibo><tarjetaComercioRecibo>"
				+ tarjeta + "</tarjetaComercioRecibo><marcaTarjeta>VISA</marcaTarjeta><caducidad>****</caducidad><comercio>" + comercio
				+ "</comercio><terminal>" + terminal + "</terminal><pedido>" + referencia + "</pedido><tipoTasaAplicada>D</tipoTasaAplicada><identificadorRTS>"
				+ rts + "</identificadorRTS><factura>" + referencia + "</factura><fechaOperacion>" + fecha + "</fechaOperacion><estado>F</estado><resultado>"
				+ (autorizada ? "Autorizada" : "Denegada") + "</resultado><codigoRespuesta>" + codigo + "</codigoRespuesta><titularTarjeta>TITULAR PRUEBAS</titularTarjeta>"
				+ literales + "</resultadoOperacion></Operaciones>");
	}

	public static int fnDllOperComContable(String pedido, String identificadorRTS, String importe, String referencia, String tipo,
			StringBuffer result, int size) {
		if (comercio == null) {
			return SIN_INICIALIZAR;
		}
		Object[] cargo = pedido == null ? null : PEDIDOS.get(pedido);
		if (cargo == null) {
			return escribir(result, size, "<Operaciones version=\"1.0\"><Error><codigo>9915</codigo><descripcion>Pedido no encontrado: "
					+ pedido + "</descripcion></Error></Operaciones>");
		}
		BigDecimal cantidad;
		try {
			cantidad = new BigDecimal(importe);
		} catch (RuntimeException e) {
			cantidad = BigDecimal.ZERO;
		}
		boolean autorizada = cargo[0].equals(identificadorRTS) && cantidad.signum() > 0
				&& cantidad.compareTo((BigDecimal) cargo[1]) <= 0;
		if (autorizada) {
			PEDIDOS.put(pedido, new Object[] { cargo[0], ((BigDecimal) cargo[1]).subtract(cantidad) });
		}
		return escribir(result, size, "<Operaciones version=\"1.0\"><comunicacionContable><tipo>" + tipo + "</tipo><resultadoComunicacion><importe>"
				+ importe + "</importe><moneda>978</moneda><comercio>" + comercio + "</comercio><terminal>" + terminal + "</terminal><pedido>"
				+ referencia + "</pedido><factura>" + referencia + "</factura><identificadorRTS>" + identificadorRTS
				+ "</identificadorRTS><marcaTarjeta>VISA</marcaTarjeta><pedidoBase>" + pedido + "</pedidoBase><fechaOperacion>" + fecha()
				+ "</fechaOperacion><estado>F</estado><resultado>" + (autorizada ? "Autorizada" : "Denegada")
				+ "</resultado></resultadoComunicacion></comunicacionContable></Operaciones>");
	}

	private static int escribir(StringBuffer result, int size, String xml) {
		result.append(xml, 0, Math.min(size, xml.length()));
		return OK;
	}

	private static String fecha() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	private static boolean vacio(String texto) {
		return texto == null || texto.trim().isEmpty();
	}
}
