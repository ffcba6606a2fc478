/*
 * A plain holder for the error part of a payment reply, a code and its description, with no checks
 * on either value.
 */
package es.caldevel.boxoffice.datos.redsys.payment;

/**
 * The error block of a payment reply: its code and description.
 */
public class Error {
	private String codigo;
	private String descripcion;
	
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	@Override
	public String toString() {
		// Both fields are printed as they stand, so an unset field shows as null.
		return "Error [codigo=" + codigo + ", descripcion=" + descripcion + "]";
	}
}
