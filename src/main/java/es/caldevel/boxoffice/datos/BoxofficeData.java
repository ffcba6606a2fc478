/*
 * Holds a version string and a list of environments, which Gson maps from the JSON keys "version"
 * and "environments". Plain getters and setters expose them, and nothing is checked or defaulted,
 * so keys missing from the JSON stay null.
 */
package es.caldevel.boxoffice.datos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BoxofficeData  implements Serializable {
	private static final long serialVersionUID = 4903920423831125917L;
	@SerializedName("version") private String version;
	@SerializedName("environments") private ArrayList<EnvironmentData> environments;
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<EnvironmentData> getEnvironments() {
		return environments;
	}

	public void setEnvironments(ArrayList<EnvironmentData> environments) {
		this.environments = environments;
	}


}
