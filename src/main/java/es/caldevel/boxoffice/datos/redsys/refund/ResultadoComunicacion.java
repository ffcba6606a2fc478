/*
 * Holds the refund result values as Strings, each with an unchecked getter and setter and all null
 * until set. Many names match fields of the payment ResultadoOperacion, but the two classes share
 * no type, so moving values between them means copying each field. No toString is declared, so
 * printing an instance shows only Object's class name and hash code.
 */
package es.caldevel.boxoffice.datos.redsys.refund;

public class ResultadoComunicacion {
	/**
	 * Text, not a number: stored exactly as passed, empty or null included.
	 */
	private String importe;
	private String moneda;
	private String comercio;
	private String terminal;
	private String pedido;
	private String factura;
	private String identificadorRTS;
	private String marcaTarjeta;
	private String pedidoBase;
	private String fechaOperacion;
	private String estado;
	private String resultado;
	private String firma;
	private String codrespauto;
	
	
	public String getImporte() {
		return importe;
	}
	public String getMoneda() {
		return moneda;
	}
	public String getComercio() {
		return comercio;
	}
	public String getTerminal() {
		return terminal;
	}
	public String getPedido() {
		return pedido;
	}
	public String getFactura() {
		return factura;
	}
	public String getIdentificadorRTS() {
		return identificadorRTS;
	}
	public String getMarcaTarjeta() {
		return marcaTarjeta;
	}
	public String getPedidoBase() {
		return pedidoBase;
	}
	public String getFechaOperacion() {
		return fechaOperacion;
	}
	public String getEstado() {
		return estado;
	}
	public String getResultado() {
		return resultado;
	}
	public String getFirma() {
		return firma;
	}
	public void setImporte(String importe) {
		this.importe = importe;
	}
	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}
	public void setComercio(String comercio) {
		this.comercio = comercio;
	}
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
	public void setPedido(String pedido) {
		this.pedido = pedido;
	}
	public void setFactura(String factura) {
		this.factura = factura;
	}
	public void setIdentificadorRTS(String identificadorRTS) {
		this.identificadorRTS = identificadorRTS;
	}
	public void setMarcaTarjeta(String marcaTarjeta) {
		this.marcaTarjeta = marcaTarjeta;
	}
	public void setPedidoBase(String pedidoBase) {
		this.pedidoBase = pedidoBase;
	}
	public void setFechaOperacion(String fechaOperacion) {
		this.fechaOperacion = fechaOperacion;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
	public void setResultado(String resultado) {
		this.resultado = resultado;
	}
	public void setFirma(String firma) {
		this.firma = firma;
	}
	public String getCodrespauto() {
		return codrespauto;
	}
	/**
	 * Plain assignment like every other setter, with no validation or change tracking, so setting
	 * a field twice keeps only the latest value.
	 */
	public void setCodrespauto(String codrespauto) {
		this.codrespauto = codrespauto;
	}
}
