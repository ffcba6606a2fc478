/*
 * A print format read by Gson, giving the report file, the object type, the paper type and the
 * entries to print with it.
 */
package es.caldevel.datos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Un formato de impresión (informe Jasper) con las entradas que se imprimen con él.
 */
public class FormatoImpresion {

	@SerializedName("archivo")
	private String archivo;
	@SerializedName("tipo_objeto")
	private String tipoObjeto;
	@SerializedName("id_tipo_papel")
	private Integer idTipoPapel;
	/** Se asigna aparte: datos_impresion llega como objeto o como array */
	private transient List<DatosFormatoImpresion> datosImpresion;

	public String getArchivo() {
		return archivo;
	}

	public String getTipoObjeto() {
		return tipoObjeto;
	}

	public Integer getIdTipoPapel() {
		return idTipoPapel;
	}

	public void setDatosImpresion(List<DatosFormatoImpresion> datosImpresion) {
		this.datosImpresion = datosImpresion;
	}

	public DatosFormatoImpresion[] getDatosImpresionArray() {
		// setDatosImpresion must have been called first; this class never creates the list, and
		// the method fails on a null one.
		return datosImpresion.toArray(new DatosFormatoImpresion[0]);
	}
}
