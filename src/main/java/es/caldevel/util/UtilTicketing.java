/*
 * Parses the textual form of payment extras, the one written by PagoVenta.getStrExtra, back into
 * ClaveValor pairs.
 */
package es.caldevel.util;

import es.caldevel.datos.ClaveValor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Utilidades de la venta de entradas.
 */
public class UtilTicketing {

	/** Separa los datos extra de un pago en su forma de texto: nombre=valor|nombre=valor */
	public static final String SEPARADOR_EXTRAS = "|";

	private UtilTicketing() {
	}

	/**
	 * Los datos extra de un pago a partir de su forma de texto; null para un texto nulo o vacío.
	 */
	public static List<ClaveValor> StringToClaveValor(String texto) {
		if (texto == null || texto.isEmpty()) {
			return null;
		}
		List<ClaveValor> lista = new ArrayList<ClaveValor>();
		// The separator is quoted because a bare | in a regex is alternation, which would split
		// the text between every character.
		for (String par : texto.split(Pattern.quote(SEPARADOR_EXTRAS))) {
			int igual = par.indexOf('=');
			// Pairs with no = or with an empty name are skipped. The split is on the first =, so
			// a=b=c gives name a and value b=c. "moneda=840|firma=S" gives two pairs.
			if (igual > 0) {
				lista.add(new ClaveValor(par.substring(0, igual), par.substring(igual + 1)));
			}
		}
		return lista;
	}
}
