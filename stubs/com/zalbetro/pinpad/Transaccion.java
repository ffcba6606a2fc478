/*
 * Stand-in for the Zalbetro pin pad SDK: the result of a sale or refund.
 */
package com.zalbetro.pinpad;

public class Transaccion {

	private final boolean aprobada;
	private final String respuesta;
	private final String autorizacion;
	private final String tarjeta;
	private final String referencia;
	private final long fecha;

	Transaccion(boolean aprobada, String respuesta, String autorizacion, String tarjeta, String referencia, long fecha) {
		this.aprobada = aprobada;
		this.respuesta = respuesta;
		this.autorizacion = autorizacion;
		this.tarjeta = tarjeta;
		this.referencia = referencia;
		this.fecha = fecha;
	}

	public boolean isAprobada() {
		return aprobada;
	}

	public String getRespuesta() {
		return respuesta;
	}

	public String getAutorizacion() {
		return autorizacion;
	}

	/** The masked card number */
	public String getTarjeta() {
		return tarjeta;
	}

	public String getTipoTarjeta() {
		return "VISA";
	}

	public String getTitular() {
		return "TITULAR PRUEBAS";
	}

	public String getReferencia() {
		return referencia;
	}

	/** Milliseconds since the epoch */
	public long getFecha() {
		return fecha;
	}
}
