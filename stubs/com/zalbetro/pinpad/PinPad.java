/*
 * Stand-in for the Zalbetro pin pad SDK, which no registry here serves. It plays the device on the
 * serial port (its display is standard output) and the bank's service at the URL (the sales it
 * approved, kept for as long as the program runs). Answers are computed from what it is sent.
 */
package com.zalbetro.pinpad;

import com.zalbetro.ZalbetroException;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class PinPad {

	/** The bank's record of approved sales not refunded yet, by reference */
	private static final Map<String, BigDecimal> VENTAS = new ConcurrentHashMap<>();
	private static final Random RND = new Random();

	private final String puerto;
	private boolean abierto;

	/** Opens the pin pad on the serial port, working against the bank at url */
	public PinPad(String puerto, String url) throws ZalbetroException {
		if (isBlank(puerto) || "EMPTY".equals(puerto)) {
			throw new ZalbetroException("No serial port for the pin pad");
		}
		if (isBlank(url)) {
			throw new ZalbetroException("No URL for the bank service");
		}
		this.puerto = puerto;
		this.abierto = true;
	}

	/** Shows a text on the display; a closed pin pad shows nothing */
	public void desplegarTexto(String texto) throws ZalbetroException {
		if (abierto) {
			System.out.println("[Zalbetro " + puerto + " display] " + texto);
		}
	}

	public void cargarLlave(String usuario, String password) throws ZalbetroException {
		comprobarAbierto();
		if (isBlank(password)) {
			throw new ZalbetroException("Key load refused: a password is required");
		}
	}

	/**
	 * A sale. Mode PRD approves a positive amount, AUT approves, DEC declines, RND does either; a
	 * chip decline declines.
	 */
	public Transaccion venta(String comercio, String terminal, BigDecimal importe, Integer idVenta, String modo,
			boolean declinarChip) throws ZalbetroException {
		comprobarAbierto();
		long ahora = System.currentTimeMillis();
		String referencia = (idVenta == null ? "0" : idVenta.toString()) + "-" + ahora;
		boolean aprobada;
		String respuesta;
		if (importe == null || (importe.signum() <= 0 && !"AUT".equals(modo))) {
			aprobada = false;
			respuesta = "IMPORTE INVALIDO";
		} else if (declinarChip) {
			aprobada = false;
			respuesta = "DECLINADA POR CHIP";
		} else if ("DEC".equals(modo) || ("RND".equals(modo) && !RND.nextBoolean())) {
			aprobada = false;
			respuesta = "DECLINADA";
		} else {
			aprobada = true;
			respuesta = "APROBADA";
		}
		String autorizacion = aprobada ? codigo(comercio + terminal + importe + referencia, 6) : null;
		if (aprobada) {
			VENTAS.put(referencia, importe);
		}
		return new Transaccion(aprobada, respuesta, autorizacion, tarjetaEnmascarada(referencia), referencia, ahora);
	}

	/** A refund of a sale that was approved and not refunded yet */
	public Transaccion devolucion(String comercio, String terminal, BigDecimal importe, String referenciaVenta)
			throws ZalbetroException {
		comprobarAbierto();
		long ahora = System.currentTimeMillis();
		boolean aprobada = referenciaVenta != null && VENTAS.remove(referenciaVenta) != null;
		String respuesta = aprobada ? "APROBADA" : "VENTA DESCONOCIDA";
		String autorizacion = aprobada ? codigo(comercio + terminal + importe + referenciaVenta + ahora, 6) : null;
		return new Transaccion(aprobada, respuesta, autorizacion, tarjetaEnmascarada(String.valueOf(referenciaVenta)),
				referenciaVenta, ahora);
	}

	/** Whether the device answers */
	public boolean probar() {
		return abierto;
	}

	public void cerrar() {
		abierto = false;
	}

	private void comprobarAbierto() throws ZalbetroException {
		if (!abierto) {
			throw new ZalbetroException("The pin pad on " + puerto + " is closed");
		}
	}

	private static String tarjetaEnmascarada(String referencia) {
		return "************" + codigo(referencia, 4);
	}

	private static String codigo(String texto, int digitos) {
		String numero = String.valueOf(Math.abs((long) texto.hashCode()) % (long) Math.pow(10, digitos));
		return "0".repeat(digitos - numero.length()) + numero;
	}

	private static boolean isBlank(String texto) {
		return texto == null || texto.trim().isEmpty();
	}
}
