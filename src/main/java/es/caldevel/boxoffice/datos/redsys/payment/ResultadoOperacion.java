/*
 * Carries the flat set of payment result values with a getter and setter for each, plus a toString
 * that joins them. Every value is a String except the nested Literales. No constructor is
 * declared, so an instance starts with all fields null and is filled one setter at a time; no
 * setter checks, trims or parses its input. Getters hand back the stored reference, so changing
 * the Literales object obtained from getLiterales also changes the one held here. It sits below
 * payment Operaciones, which holds it next to a version and an error object.
 */
package es.caldevel.boxoffice.datos.redsys.payment;

public class ResultadoOperacion {
		
	private String tipoPago;
	/**
	 * Kept as text, not a number: nothing here parses it, so any format, an empty string or null
	 * is stored as given, and callers that need arithmetic must convert it themselves.
	 */
	private String importe;
	private String moneda;
	private String tarjetaClienteRecibo;
	private String tarjetaComercioRecibo;
	private String marcaTarjeta;
	private String caducidad;
	private String comercio;
	private String terminal;
	private String pedido;
	private String tipoTasaAplicada;
	private String identificadorRTS;
	private String factura;
	private String fechaOperacion;
	private String estado;
	private String resultado;
	private String codigoRespuesta;
	private String firma;
	private String operacionemv;
	private String resverificacion;
	private String conttrans;
	private String sectarjeta;
	private String idapp;
	/**
	 * Spelled in capitals; setDDFName assigns it without this, which works because the parameter
	 * name dDFName differs in case.
	 */
	private String DDFName;
	private String etiquetaApp;
	private String operContactLess;
	/**
	 * Shares its name with its type, as in Operaciones; the getter and setter still use Literales
	 * as the type, while the bare name in their bodies is this field.
	 */
	private Literales Literales;
	/**
	 * Starts with a capital letter, so setReciboSoloCliente can assign it without this, because
	 * the parameter reciboSoloCliente is a different name.
	 */
	private String ReciboSoloCliente;
	/**
	 * Has a getter and setter but is left out of toString, so it never appears in that text.
	 */
	private String titularTarjeta;
	private String codrespauto;
	/**
	 * Its getter and setter sit apart from the others, between setReciboSoloCliente and
	 * setCodrespauto; it is the last value toString prints.
	 */
	private String pedidoBase;
	
	public String getTipoPago() {
		return tipoPago;
	}
	public String getImporte() {
		return importe;
	}
	public String getMoneda() {
		return moneda;
	}
	public String getTarjetaClienteRecibo() {
		return tarjetaClienteRecibo;
	}
	public String getTarjetaComercioRecibo() {
		return tarjetaComercioRecibo;
	}
	public String getMarcaTarjeta() {
		return marcaTarjeta;
	}
	public String getCaducidad() {
		return caducidad;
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
	public String getTipoTasaAplicada() {
		return tipoTasaAplicada;
	}
	public String getIdentificadorRTS() {
		return identificadorRTS;
	}
	public String getFactura() {
		return factura;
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
	public String getCodigoRespuesta() {
		return codigoRespuesta;
	}
	public String getFirma() {
		return firma;
	}
	public String getOperacionemv() {
		return operacionemv;
	}
	public String getResverificacion() {
		return resverificacion;
	}
	public String getConttrans() {
		return conttrans;
	}
	public String getSectarjeta() {
		return sectarjeta;
	}
	public String getIdapp() {
		return idapp;
	}
	public String getDDFName() {
		return DDFName;
	}
	public String getEtiquetaApp() {
		return etiquetaApp;
	}
	public String getOperContactLess() {
		return operContactLess;
	}
	public Literales getLiterales() {
		return Literales;
	}
	public String getReciboSoloCliente() {
		return ReciboSoloCliente;
	}
	public String getCodrespauto() {
		return codrespauto;
	}
	public String getTitularTarjeta() {
		return titularTarjeta;
	}
	public void setTipoPago(String tipoPago) {
		this.tipoPago = tipoPago;
	}
	public void setImporte(String importe) {
		this.importe = importe;
	}
	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}
	public void setTarjetaClienteRecibo(String tarjetaClienteRecibo) {
		this.tarjetaClienteRecibo = tarjetaClienteRecibo;
	}
	public void setTarjetaComercioRecibo(String tarjetaComercioRecibo) {
		this.tarjetaComercioRecibo = tarjetaComercioRecibo;
	}
	public void setMarcaTarjeta(String marcaTarjeta) {
		this.marcaTarjeta = marcaTarjeta;
	}
	public void setCaducidad(String caducidad) {
		this.caducidad = caducidad;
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
	public void setTipoTasaAplicada(String tipoTasaAplicada) {
		this.tipoTasaAplicada = tipoTasaAplicada;
	}
	public void setIdentificadorRTS(String identificadorRTS) {
		this.identificadorRTS = identificadorRTS;
	}
	public void setFactura(String factura) {
		this.factura = factura;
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
	public void setCodigoRespuesta(String codigoRespuesta) {
		this.codigoRespuesta = codigoRespuesta;
	}
	public void setFirma(String firma) {
		this.firma = firma;
	}
	public void setOperacionemv(String operacionemv) {
		this.operacionemv = operacionemv;
	}
	public void setResverificacion(String resverificacion) {
		this.resverificacion = resverificacion;
	}
	public void setConttrans(String conttrans) {
		this.conttrans = conttrans;
	}
	public void setSectarjeta(String sectarjeta) {
		this.sectarjeta = sectarjeta;
	}
	public void setIdapp(String idapp) {
		this.idapp = idapp;
	}
	public void setDDFName(String dDFName) {
		DDFName = dDFName;
	}
	public void setEtiquetaApp(String etiquetaApp) {
		this.etiquetaApp = etiquetaApp;
	}
	public void setOperContactLess(String operContactLess) {
		this.operContactLess = operContactLess;
	}
	/**
	 * Stores the given object, null included, without copying it, so later changes to the passed
	 * Literales show through getLiterales.
	 */
	public void setLiterales(Literales LiteralesObject) {
		this.Literales = LiteralesObject;
	}
	public void setReciboSoloCliente(String reciboSoloCliente) {
		ReciboSoloCliente = reciboSoloCliente;
	}
	public String getPedidoBase() {
		return pedidoBase;
	}
	public void setPedidoBase(String pedidoBase) {
		this.pedidoBase = pedidoBase;
	}
	public void setCodrespauto(String codrespauto) {
		this.codrespauto = codrespauto;
	}
	public void setTitularTarjeta(String titularTarjeta) {
		this.titularTarjeta = titularTarjeta;
	}
	@Override
	public String toString() {
		// Builds the text by plain concatenation in field order, printing the nested Literales
		// through its own toString and unset fields as null; a field added to the class appears
		// here only if it is also added to this chain.
		return "ResultadoOperacion [tipoPago=" + tipoPago + ", importe=" + importe + ", moneda=" + moneda
				+ ", tarjetaClienteRecibo=" + tarjetaClienteRecibo + ", tarjetaComercioRecibo="
				+ tarjetaComercioRecibo + ", marcaTarjeta=" + marcaTarjeta + ", caducidad=" + caducidad + ", comercio="
				+ comercio + ", terminal=" + terminal + ", pedido=" + pedido + ", tipoTasaAplicada=" + tipoTasaAplicada
				+ ", identificadorRTS=" + identificadorRTS + ", factura=" + factura + ", fechaOperacion="
				+ fechaOperacion + ", estado=" + estado + ", resultado=" + resultado + ", codigoRespuesta="
				+ codigoRespuesta + ", firma=" + firma + ", operacionemv=" + operacionemv + ", resverificacion="
				+ resverificacion + ", conttrans=" + conttrans + ", sectarjeta=" + sectarjeta + ", idapp=" + idapp
				+ ", DDFName=" + DDFName + ", etiquetaApp=" + etiquetaApp + ", operContactLess=" + operContactLess
				+ ", Literales=" + Literales + ", ReciboSoloCliente=" + ReciboSoloCliente + ", codrespauto=" + codrespauto
				+ ", pedidoBase=" + pedidoBase + "]";
	}
	
}
