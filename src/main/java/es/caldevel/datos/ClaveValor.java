/*
 * A name and value pair. The name is fixed at construction, and PagoVenta's extras find and
 * replace entries by that name.
 */
package es.caldevel.datos;

import java.io.Serializable;

/**
 * Un par nombre/valor, como los datos extra de un pago.
 */
public class ClaveValor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nombre;
	private String valor;

	public ClaveValor(String nombre, String valor) {
		this.nombre = nombre;
		this.valor = valor;
	}

	public String getNombre() {
		return nombre;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	@Override
	public String toString() {
		// This is the same name=value form that getStrExtra writes.
		return nombre + "=" + valor;
	}
}
