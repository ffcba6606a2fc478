/*
 * Holds two String values, autenticadoPorPin and literal, through plain getters and setters with
 * no checks; both start null, and toString shows null for any unset value.
 */
package es.caldevel.boxoffice.datos.redsys.payment;

public class Literales {
	private String autenticadoPorPin;
	private String literal;
	
	public String getAutenticadoPorPin() {
		return autenticadoPorPin;
	}
	public void setAutenticadoPorPin(String autenticadoPorPin) {
		this.autenticadoPorPin = autenticadoPorPin;
	}
	public String getLiteral() {
		return literal;
	}
	public void setLiteral(String literal) {
		this.literal = literal;
	}
	@Override
	public String toString() {
		return "Literales [autenticadoPorPin=" + autenticadoPorPin + ", literal=" + literal + "]";
	}
}
