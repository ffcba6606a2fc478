package es.caldevel.boxoffice.datos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Bound as the XML element "entorno". FIELD access means JAXB binds the fields themselves, as
 * there are no setters, and it builds instances through the no-argument constructor.
 */
@XmlRootElement(name = "entorno")
@XmlAccessorType(XmlAccessType.FIELD)
public class EnvironmentData  implements Serializable {
	private static final long serialVersionUID = 3903920423831125917L;
	@SerializedName("idEntorno") private String idEntorno;
	@SerializedName("litEntorno") private String litEntorno;
	@SerializedName("urlEntorno") private String urlEntorno;
	@SerializedName("desarrollo") private Boolean desarrollo;
	
	public EnvironmentData() {
		super();
	}

	public EnvironmentData(String idEntorno, String litEntorno, String urlEntorno, Boolean desarrollo) {
		super();
		this.idEntorno = idEntorno;
		this.litEntorno = litEntorno;
		this.urlEntorno = urlEntorno;
		this.desarrollo = desarrollo;
	}

	public String getIdEntorno() {
		return idEntorno;
	}


	public String getLitEntorno() {
		return litEntorno;
	}

	public String getUrlEntorno() {
		return urlEntorno;
	}

	/**
	 * This is a boxed Boolean, so it may be null. Unboxing it in a condition without a null check
	 * throws NullPointerException.
	 */
	public Boolean getDesarrollo() {
		return desarrollo;
	}
	
	/**
	 * Wherever an environment is shown as text, only its literal label appears. The result is null
	 * when litEntorno is null.
	 */
	@Override
	public String toString() {
		return litEntorno;
	}

}
