/*
 * Holds a ResultadoOperacion, a version string and an error object, all null until set; the
 * accessors store and return the same references unchanged.
 */
package es.caldevel.boxoffice.datos.redsys.payment;

public class Operaciones {
	private ResultadoOperacion resultadoOperacion;
	private String version;
	/**
	 * The field is named like its type: Error in a type position still means the type, while the
	 * bare word in an expression means this field.
	 */
	private Error Error;
	
	public ResultadoOperacion getResultadoOperacion() {
		return resultadoOperacion;
	}
	public void setResultadoOperacion(ResultadoOperacion resultadoOperacionObject) {
		this.resultadoOperacion = resultadoOperacionObject;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public Error getError() {
		return Error;
	}
	public void setError(Error error) {
		this.Error = error;
	}
	@Override
	public String toString() {
		return "Operaciones [resultadoOperacion=" + resultadoOperacion + ", version=" + version + ", Error=" + Error
				+ "]";
	}
}
