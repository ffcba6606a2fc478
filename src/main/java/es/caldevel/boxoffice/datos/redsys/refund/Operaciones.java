/*
 * Refund counterpart of the payment Operaciones, holding a ComunicacionContable and a version,
 * both null until set; code using both classes must qualify one by package.
 */
package es.caldevel.boxoffice.datos.redsys.refund;

public class Operaciones {
	ComunicacionContable comunicacionContable;
	private String version;
	
	public ComunicacionContable getComunicacionContable() {
		return comunicacionContable;
	}

	public String getVersion() {
		return version;
	}

	public void setComunicacionContable(ComunicacionContable comunicacionContableObject) {
		this.comunicacionContable = comunicacionContableObject;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
