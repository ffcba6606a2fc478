/*
 * A configuration parameter name and its value, both fixed at construction since there are no
 * setters.
 */
package es.caldevel.datos;

/**
 * Un parámetro de configuración de la taquilla con su valor, tal como viaja en el JSON de la página.
 */
public class ParametroValor {

	private String parametro;
	private String valor;

	public ParametroValor(String parametro, String valor) {
		this.parametro = parametro;
		this.valor = valor;
	}

	public String getParametro() {
		return parametro;
	}

	public String getValor() {
		return valor;
	}
}
