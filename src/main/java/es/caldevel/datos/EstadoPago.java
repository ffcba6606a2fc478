/*
 * Card payment states, each with a fixed numeric id that PagoVenta stores in idEstadoPago.
 */
package es.caldevel.datos;

/**
 * Estados de un pago con tarjeta.
 */
public enum EstadoPago {

	/**
	 * The drivers set the KO state first and move to the OK state only when the operation is
	 * approved.
	 */
	PAYMENT_OK(1), PAYMENT_KO(2), ANULACION_OK(3), ANULACION_KO(4);

	private final Integer idEstadoPago;

	EstadoPago(Integer idEstadoPago) {
		this.idEstadoPago = idEstadoPago;
	}

	public Integer getIdEstadoPago() {
		return idEstadoPago;
	}
}
