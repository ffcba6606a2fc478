package es.caldevel.datos;

/**
 * La moneda de la taquilla, leída del JSON que envía la página.
 */
public class Currency {

	/** Código ISO 4217 alfabético, por ejemplo EUR */
	private String codeA;
	/** Código ISO 4217 numérico, por ejemplo 978 */
	private String codeN;
	private String symbol;

	public String getCodeA() {
		return codeA;
	}

	@Override
	public String toString() {
		return "Currency [codeA=" + codeA + ", codeN=" + codeN + ", symbol=" + symbol + "]";
	}
}
