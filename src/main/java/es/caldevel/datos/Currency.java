/*
 * Holds the box office currency as read from JSON. codeA has no setter, so it stays null until
 * deserialisation fills it.
 */
package es.caldevel.datos;

/**
 * La moneda de la taquilla, leída del JSON que envía la página.
 */
public class Currency {

	/** Código ISO 4217 alfabético, por ejemplo EUR */
	private String codeA;

	public String getCodeA() {
		return codeA;
	}

	@Override
	public String toString() {
		return "Currency [codeA=" + codeA + "]";
	}
}
