/*
 * Wraps an environment id. Empty ids give no instance, and toString gives the id back.
 */
package es.caldevel.util.entorno;

/**
 * El entorno (servidor de venta) en el que trabaja la taquilla. Los informes lo reciben como el
 * parámetro "entorno".
 */
public class Entorno {

	private final String idEntorno;

	private Entorno(String idEntorno) {
		this.idEntorno = idEntorno;
	}

	/** El entorno de ese id; null para un id nulo o vacío */
	public static Entorno getEntornoFromId(String idEntorno) {
		if (idEntorno == null || idEntorno.isEmpty()) {
			return null;
		}
		return new Entorno(idEntorno);
	}

	@Override
	public String toString() {
		// The id itself, so the environment can be passed as a plain text parameter.
		return idEntorno;
	}
}
