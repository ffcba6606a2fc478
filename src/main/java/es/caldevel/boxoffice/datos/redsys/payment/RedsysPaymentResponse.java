/*
 * Wraps one payment Operaciones, null until set; the field is package-private, so same-package
 * code can bypass the accessors.
 */
package es.caldevel.boxoffice.datos.redsys.payment;

public class RedsysPaymentResponse {
	
	Operaciones Operaciones;

	public Operaciones getOperaciones() {
		return Operaciones;
	}

	public void setOperaciones(Operaciones OperacionesObject) {
		this.Operaciones = OperacionesObject;
	}

	@Override
	public String toString() {
		return "RedsysPaymentResponse [Operaciones=" + Operaciones + "]";
	}

}
