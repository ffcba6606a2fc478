/*
 * A card payment that travels as JSON and is filled in by the pin pad drivers. Two fields have a
 * textual twin. fecha is transient, so only fechaStr, which setFecha keeps in step, goes through
 * Gson; a payment read back has a null fecha and a set fechaStr. The extras live in the extra
 * list. When that list is null, getStrExtra falls back to the raw strExtra text. When the list is
 * present, the text is rebuilt from it.
 */
package es.caldevel.datos;

import es.caldevel.util.Constantes;
import es.caldevel.util.UtilTicketing;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * El pago con tarjeta de una venta. La página lo envía y lo recibe como JSON (Gson) y los drivers
 * de pinpad lo rellenan con el resultado de la operación.
 */
public class PagoVenta {

	private Integer idVenta;
	private Integer nSeq;
	private BigDecimal importe;
	private Integer idEstadoPago;
	private String autorizacion;
	private String caducidadTarjeta;
	private String tipoTarjeta;
	private String varianteTarjeta;
	private String tarjeta;
	private String titularTarjeta;
	private String refPagoTarjeta;
	private String refPagoTarjeta2;
	private String numComercio;
	private String terminal;
	private String tipoOperacion;
	private String respuesta;
	private Boolean capturaPIN;
	private Boolean modificado;
	private Integer numCuotas;
	/** Gson no sabe escribir un DateTime de Joda: viaja como fechaStr */
	private transient DateTime fecha;
	private String fechaStr;
	private List<ClaveValor> extra;
	private String strExtra;

	public Integer getIdVenta() {
		return idVenta;
	}

	public void setIdVenta(Integer idVenta) {
		this.idVenta = idVenta;
	}

	public Integer getnSeq() {
		return nSeq;
	}

	public void setnSeq(Integer nSeq) {
		this.nSeq = nSeq;
	}

	public BigDecimal getImporte() {
		return importe;
	}

	public void setImporte(BigDecimal importe) {
		this.importe = importe;
	}

	public Integer getIdEstadoPago() {
		return idEstadoPago;
	}

	public void setIdEstadoPago(Integer idEstadoPago) {
		this.idEstadoPago = idEstadoPago;
	}

	public String getAutorizacion() {
		return autorizacion;
	}

	public void setAutorizacion(String autorizacion) {
		this.autorizacion = autorizacion;
	}

	public String getCaducidadTarjeta() {
		return caducidadTarjeta;
	}

	public void setCaducidadTarjeta(String caducidadTarjeta) {
		this.caducidadTarjeta = caducidadTarjeta;
	}

	public String getTipoTarjeta() {
		return tipoTarjeta;
	}

	public void setTipoTarjeta(String tipoTarjeta) {
		this.tipoTarjeta = tipoTarjeta;
	}

	public String getVarianteTarjeta() {
		return varianteTarjeta;
	}

	public void setVarianteTarjeta(String varianteTarjeta) {
		this.varianteTarjeta = varianteTarjeta;
	}

	public String getTarjeta() {
		return tarjeta;
	}

	public void setTarjeta(String tarjeta) {
		this.tarjeta = tarjeta;
	}

	public String getTitularTarjeta() {
		return titularTarjeta;
	}

	public void setTitularTarjeta(String titularTarjeta) {
		this.titularTarjeta = titularTarjeta;
	}

	public String getRefPagoTarjeta() {
		return refPagoTarjeta;
	}

	public void setRefPagoTarjeta(String refPagoTarjeta) {
		this.refPagoTarjeta = refPagoTarjeta;
	}

	public String getRefPagoTarjeta2() {
		return refPagoTarjeta2;
	}

	public void setRefPagoTarjeta2(String refPagoTarjeta2) {
		this.refPagoTarjeta2 = refPagoTarjeta2;
	}

	public String getNumComercio() {
		return numComercio;
	}

	public void setNumComercio(String numComercio) {
		this.numComercio = numComercio;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getTipoOperacion() {
		return tipoOperacion;
	}

	public void setTipoOperacion(String tipoOperacion) {
		this.tipoOperacion = tipoOperacion;
	}

	public String getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(String respuesta) {
		this.respuesta = respuesta;
	}

	public Boolean getCapturaPIN() {
		return capturaPIN;
	}

	public void setCapturaPIN(Boolean capturaPIN) {
		this.capturaPIN = capturaPIN;
	}

	public Boolean getModificado() {
		return modificado;
	}

	public void setModificado(Boolean modificado) {
		this.modificado = modificado;
	}

	public Integer getNumCuotas() {
		return numCuotas;
	}

	public void setNumCuotas(Integer numCuotas) {
		this.numCuotas = numCuotas;
	}

	public String getFechaStr() {
		return fechaStr;
	}

	public DateTime getFecha() {
		return fecha;
	}

	/** Mantiene fechaStr al paso, en el formato ISO que se vuelve a leer al imprimir */
	public void setFecha(DateTime fecha) {
		this.fecha = fecha;
		// Setting null clears both fields, so they never disagree.
		this.fechaStr = fecha == null ? null : Constantes.ISO_DATETIME_FORMAT.print(fecha);
	}

	public List<ClaveValor> getExtra() {
		return extra;
	}

	public void setExtra(List<ClaveValor> extra) {
		// The given list is stored as it is, so a later addExtra or cleanExtra also changes the
		// caller's list.
		this.extra = extra;
	}

	/** El valor de un dato extra, null si no está */
	public String getExtra(String nombre) {
		// A linear scan that returns the first entry whose name matches.
		if (extra != null) {
			for (ClaveValor claveValor : extra) {
				if (claveValor.getNombre().equals(nombre)) {
					return claveValor.getValor();
				}
			}
		}
		return null;
	}

	/** Añade un dato extra o reemplaza su valor */
	public void addExtra(String nombre, String valor) {
		if (extra == null) {
			extra = new ArrayList<ClaveValor>();
		}
		// An existing name keeps its position and only gets the new value. For example, adding
		// moneda=978, then moneda=840, then firma=S leaves two entries: moneda=840 and firma=S.
		for (ClaveValor claveValor : extra) {
			if (claveValor.getNombre().equals(nombre)) {
				claveValor.setValor(valor);
				return;
			}
		}
		extra.add(new ClaveValor(nombre, valor));
	}

	public void cleanExtra() {
		if (extra != null) {
			// The list is emptied but stays non-null, so getStrExtra then gives "" and no longer
			// falls back to strExtra.
			extra.clear();
		}
	}

	/** Los datos extra en forma de texto, tal como los envía la página */
	public String getStrExtra() {
		if (extra == null) {
			return strExtra;
		}
		StringBuilder sb = new StringBuilder();
		for (ClaveValor claveValor : extra) {
			// The separator goes before every pair except the first; the example above gives
			// moneda=840|firma=S. UtilTicketing.StringToClaveValor reads this form back.
			sb.append(sb.length() == 0 ? "" : UtilTicketing.SEPARADOR_EXTRAS).append(claveValor.getNombre()).append('=').append(claveValor.getValor());
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return "PagoVenta [idVenta=" + idVenta + ", nSeq=" + nSeq + ", importe=" + importe + ", idEstadoPago=" + idEstadoPago
				+ ", autorizacion=" + autorizacion + ", caducidadTarjeta=" + caducidadTarjeta + ", tipoTarjeta=" + tipoTarjeta
				+ ", varianteTarjeta=" + varianteTarjeta + ", tarjeta=" + tarjeta + ", titularTarjeta=" + titularTarjeta
				+ ", refPagoTarjeta=" + refPagoTarjeta + ", refPagoTarjeta2=" + refPagoTarjeta2 + ", numComercio=" + numComercio
				+ ", terminal=" + terminal + ", tipoOperacion=" + tipoOperacion + ", respuesta=" + respuesta + ", capturaPIN="
				+ capturaPIN + ", modificado=" + modificado + ", numCuotas=" + numCuotas + ", fechaStr=" + fechaStr
				+ ", extra=" + extra + "]";
	}
}
