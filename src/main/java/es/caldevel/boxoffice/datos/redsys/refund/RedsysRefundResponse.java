/*
 * Wraps one refund Operaciones in a package-private field; it declares no toString override.
 */
package es.caldevel.boxoffice.datos.redsys.refund;

public class RedsysRefundResponse {
	Operaciones Operaciones;

	public Operaciones getOperaciones() {
		return Operaciones;
	}

	public void setOperaciones(Operaciones OperacionesObject) {
		this.Operaciones = OperacionesObject;
	}
}
