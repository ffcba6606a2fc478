/*
 * Paper type ids, used to compare with FormatoImpresion.getIdTipoPapel.
 */
package es.caldevel.datos;

/**
 * Identificadores de los tipos de papel de impresión.
 */
public class TipoPapel {

	public static final Integer ID_TIPO_PAPEL_80_MM_CONTINUO = 3;
	public static final Integer ID_TIPO_PAPEL_58_MM_CONTINUO = 4;

	private TipoPapel() {
	}
}
