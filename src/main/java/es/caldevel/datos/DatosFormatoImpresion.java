/*
 * Maps the codigo_barras JSON key onto a field that is only read here and never set.
 */
package es.caldevel.datos;

import com.google.gson.annotations.SerializedName;

/**
 * Los datos de una entrada a imprimir, leídos de un elemento datos_impresion.
 */
public class DatosFormatoImpresion {

	@SerializedName("codigo_barras")
	private String codigoBarras;

	public String getCodigoBarras() {
		return codigoBarras;
	}
}
