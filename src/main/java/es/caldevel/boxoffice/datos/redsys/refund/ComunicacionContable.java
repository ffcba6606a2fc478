/*
 * Pairs a ResultadoComunicacion with a tipo string, both null until set; it declares no toString.
 */
package es.caldevel.boxoffice.datos.redsys.refund;

public class ComunicacionContable {
	
	/**
	 * Package-private, so same-package code can set it without the setter.
	 */
	ResultadoComunicacion resultadoComunicacion;
	private String tipo;
	
	public ResultadoComunicacion getResultadoComunicacion() {
		return resultadoComunicacion;
	}

	public String getTipo() {
		return tipo;
	}

	public void setResultadoComunicacion(ResultadoComunicacion resultadoComunicacionObject) {
		this.resultadoComunicacion = resultadoComunicacionObject;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	
}
