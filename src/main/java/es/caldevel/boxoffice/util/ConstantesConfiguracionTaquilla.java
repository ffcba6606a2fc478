/*
 * Holds static values that the box office reads: the window title, version and default size, a
 * network timeout, the download URLs, resource and log4j file names, the property keys for the
 * box-office configuration, and the option tables for the PinPad settings. The class has no
 * instance state, and the JAXB annotations only name its XML root element.
 */
package es.caldevel.boxoffice.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Constantes empleadas para el acceso a los datos XML
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement(name = "constantes_configuracion_taquilla")
public class ConstantesConfiguracionTaquilla implements Serializable {

	public static final String TITLE = "Box Office";
	public static final String BOXOFFICE_VERSION = "3.4";
	public static final int DEFAULT_WIDTH = 375;
	public static final int DEFAULT_HEIGHT = 275;
	public static final int TIMEOUT_MILLISECONDS = 5000; // TODO We must study is this the correct value

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible when unrelated members of the
	 * class change.
	 */
	private static final long serialVersionUID = 5811764233585561692L;

	// ERROR CODES		
	public static final int ERROR_CODE_BROWSER_400 = 400;

	// EXTERNAL URLS			
	public static final String PATH_LOGO_128_PNG = "/ico_128.png";
	public static final String BOXOFFICE_URL = "http://software.ticketing.example/boxoffice/";
	/**
	 * BOXOFFICE_URL ends in a slash, so this concatenation gives a URL ending in
	 * "/boxoffice/boxoffice-data.json". The last segment is the same name as
	 * ENVIRONMENTS_FILE_NAME.
	 */
	public static final String ENVIRONMENTS_JSON_URL = BOXOFFICE_URL + "boxoffice-data.json";

	// OTHER
	public static final String BOXOFFICE_PATH_TO_SAVE = System.getProperty("user.home") + "/Downloads/";
	/**
	 * The path starts and ends with a slash, so a file name can be appended to it directly.
	 */
	public static final String RESOURCES_DIR = "/es/caldevel/resources/";
	public static final String ENVIRONMENTS_FILE_NAME = "boxoffice-data.json";

	public static final String LOG4J_BASE_FILE_NAME = "log4j_base.properties";
	/**
	 * There are two separate log4j names, a base properties file and the regular one.
	 */
	public static final String LOG4J_FILE_NAME = "log4j.properties";

	public static final String ACTIVITY_NAME = "activity";

	/** Nombres de campos de tipo PROPERTIES */
	public static final String[] TAQUILLA_PROPERTIES = { "pinPad_comercio", "tipo_papel_recibos_id",
			"tipo_papel_entradas_id", "same_printer", "pinPad_firma", "tipo_papel_entradas",
			"desarrollo", "impresion_automatica_entradas", "impresion_automatica_recibos", "impresora_recibos",
			"pinPad_bits_paro", "guardar_clave", "pinPad_puerto", "pinPad_bits_datos", "tipo_papel_recibos",
			"pinPad_url", "pinPad_tipo", "pinPad_direccion", "entorno_id", "impresora_entradas", "pinPad_telefono",
			"usuario", "pinPad_usuario", "entorno_nombre", "pinPad_terminal", "clave", "pinPad_paridad",
			"pinPad_velocidad", "entorno_url_servidor", "idEmpresaTaq", "idCanalTaq" };

	/** Opciones de modo de operacion en el PinPad */
	public static final Map<String, String> modosOperacionPinPad;
	static {
		modosOperacionPinPad = new HashMap<String, String>();
		modosOperacionPinPad.put("PRD", "PRODUCCI\u00d3N");
		modosOperacionPinPad.put("AUT", "AUTORIZACI\u00d3N (PRUEBAS)");
		modosOperacionPinPad.put("DEC", "DENEGADA (PRUEBAS)");
		modosOperacionPinPad.put("RND", "ALEATORIO (PRUEBAS)");
	}

	/** Opciones de tipo de PinPad */
	public static final List<String> tiposPinPad;
	static {
		// Insertion order is kept, so the list reads ADYEN, ZALBETRO, DUMMY, REDSYS. "ZALBETRO"
		// and "REDSYS" are the same strings that the test console stores in tipoPinPad.
		tiposPinPad = new ArrayList<String>();
		tiposPinPad.add("ADYEN");
		tiposPinPad.add("ZALBETRO");
		tiposPinPad.add("DUMMY");
		tiposPinPad.add("REDSYS");
	}

	/** Tipo de URL de servidores PinPad */
	public static final String[] urlPinPad = { "",
			"https://via.pagosbanorte.com/InterredesSeguro",
			"https://medios.pagosbanorte.com/InterredesSeguro",
			"https://terminal-api-test.adyen.com/sync",
			"https://terminal-api-live.adyen.com/sync"
	};

	/** Si o no para declinar por chip */
	public static final String[] declinarPorChip = { "N", "Y" };

}
