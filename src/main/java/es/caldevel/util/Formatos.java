/*
 * Text helpers; emptyStringNull maps null to "" and returns any other text as it is.
 */
package es.caldevel.util;

/**
 * Utilidades de formato de textos.
 */
public class Formatos {

	private Formatos() {
	}

	/** "" para null, el mismo texto en otro caso */
	public static String emptyStringNull(String texto) {
		return texto == null ? "" : texto;
	}
}
