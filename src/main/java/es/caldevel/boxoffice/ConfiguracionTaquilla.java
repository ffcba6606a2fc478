/*
 * Holds one process-wide box office configuration: a string map loaded from boxoffice.properties
 * in a given directory and mirrored into typed fields for environment, printers, PIN pad,
 * company/channel ids and currency. cargarConfiguracionTaquilla must run first, since it creates
 * the map that every other map-based method reads. It fills the map and then copies it into the
 * fields, while guardarConfiguracionTaquilla copies the fields back into the map before writing
 * the file. setParametroConfig and setConfiguracionJson write into the map and re-derive every
 * field, whereas the plain setters change only fields until the next save. The map is also
 * exported as a JSON list, a flat JSON object and a string of page script calls, and static
 * helpers test the server, pick PIN pad modes and match values against option lists.
 */
package es.caldevel.boxoffice;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import es.caldevel.boxoffice.util.ConstantesConfiguracionTaquilla;
import es.caldevel.boxoffice.util.LogBoxoffice;
import es.caldevel.datos.Currency;
import es.caldevel.datos.PagoVenta;
import es.caldevel.datos.ParametroValor;
import es.caldevel.util.Formatos;
import es.caldevel.util.entorno.Entorno;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.text.StringEscapeUtils;
import org.json.simple.JSONObject;

public class ConfiguracionTaquilla {
	
	private static final String LOG_CLASS_NAME = "ConfiguracionTaquilla";
	
	/**
	 * Lazily created by getInstance and shared by the static accessors, so every caller sees the
	 * same map and fields.
	 */
	private static ConfiguracionTaquilla instancia = null;	

	private static final String NOMBRE_FICHERO_CONFIGURACION = "boxoffice.properties";
	private static final String PAGINA_TEST_CONEXION = "acceso";

	/**
	 * Directory given to the last cargarConfiguracionTaquilla call (or setDirectorio);
	 * guardarConfiguracionTaquilla writes the file here.
	 */
	private String directorio;
	
	/**
	 * Resolved from idEntorno inside getVariablesFromParametros only when the id changes;
	 * setIdEntorno alone does not refresh it.
	 */
	private Entorno entorno;
	private String nombreEntorno="";
	private String idEntorno="";
	private String urlServidor ="";
	private Boolean desarrollo=false;
	private String modeApplication = "";
	private String kioskToken = "";
	
	private String impresoraEntradas="";
	private String tipoPapelEntradas="";
	private String idTipoPapelEntradas="";
	private Boolean impresionAutomaticaEntradas=false;
	private String impresoraRecibos="";
	private String tipoPapelRecibos="";
	private String idTipoPapelRecibos="";
	private Boolean impresionAutomaticaRecibos=false;
	private Boolean samePrinter=false;
	
	private String pinPadComercio="";	
	private String pinPadTerminal="";
	private String pinPadFirma="";
	private String pinPadTipo="";	
	private String pinPadUsuario="";	
	private String pinPadUrl="";
	private String pinPadPuerto="";
	private String pinPadVelocidad="";
	private String pinPadParidad="";
	private String pinPadBitsParo="";
	private String pinPadBitsDatos="";
	private String pinPadDireccion="";
	private String pinPadTelefono="";	
	
	private String idEmpresaTaq ="";
	private String idCanalTaq ="";

	
	/**
	 * Raw key/value store read from the properties file; it is null until
	 * cargarConfiguracionTaquilla runs, so the map-based methods require that call first. Keys
	 * with no matching field are kept here and survive a save.
	 */
	private Map<String, String> parametros;
	
	/**
	 * Derived from currencyJson by setCurrencyJson; it is not written to the map itself, only
	 * currency_json is.
	 */
	private Currency currency = null;
	private String currencyJson = null;
	
	/**
	 * Kept in memory only: neither this nor lastPaymentFormat is copied into parametros, so they
	 * are never saved to the file.
	 */
	private PagoVenta lastPaymentReceipt;
	private String lastPaymentFormat;
	
	private final ConstantesConfiguracionTaquilla constantesConfiguracionTaquilla = null;
	
	private ConfiguracionTaquilla()
	{
		
	}
	
	/**
	 * Creates the instance on first call and returns the same object afterwards; the private
	 * constructor leaves every field at its declared default.
	 */
	public static ConfiguracionTaquilla getInstance()
	{		
		if(instancia==null)
		{
			instancia = new ConfiguracionTaquilla();
		}		
		return instancia;
	}
	
	/**
	 * Returns true only when a file was found, parsed, and copied into the fields without an
	 * exception. A new empty map replaces the old one before the file is looked up, so a missing
	 * file leaves parametros empty while the fields keep their earlier values.
	 */
	public boolean cargarConfiguracionTaquilla(String directorioTaquilla)
	{
		directorio = directorioTaquilla;
		parametros = new HashMap<String, String>();
		
		Properties prop = new Properties();
		File ficheroConfiguracion = new File(directorio,NOMBRE_FICHERO_CONFIGURACION);
		LogBoxoffice.LOGGER_BOXOFFICE.info("[ConfiguracionTaquilla.cargarConfiguracionTaquilla]: Load the box-offices configuration. " + ficheroConfiguracion.getAbsolutePath());
		
		if(!ficheroConfiguracion.exists())
		{
			LogBoxoffice.LOGGER_BOXOFFICE.info("[ConfiguracionTaquilla.cargarConfiguracionTaquilla]: Not exists. Load the box-offices configuration. " + ficheroConfiguracion.getAbsolutePath());
			// Second attempt with a backslash appended to the directory; directorio itself keeps
			// the value without it.
			ficheroConfiguracion = new File(directorio + "\\",NOMBRE_FICHERO_CONFIGURACION);
		}
		
		if(ficheroConfiguracion.exists())
		{
			LogBoxoffice.LOGGER_BOXOFFICE.info("[ConfiguracionTaquilla.cargarConfiguracionTaquilla]: Config file exsit.");					

			try(FileInputStream fis = new FileInputStream(ficheroConfiguracion);)
			{
				// Properties.load from a byte stream reads ISO-8859-1 with backslash escapes, so
				// other characters must be escaped in the file.
				prop.load(fis);
				Enumeration<Object> listaParametros = prop.keys();
				while(listaParametros.hasMoreElements())
				{
					String parametro = (String)listaParametros.nextElement();
					String valor = prop.getProperty(parametro);
					parametros.put(parametro, valor);
					LogBoxoffice.LOGGER_BOXOFFICE.info("[ConfiguracionTaquilla.cargarConfiguracionTaquilla]: Add parameter " + parametro);
				}
				
				// Runs inside the try, so a failure while deriving fields (for example a
				// currency_json that Gson cannot parse) also returns false, with the map already
				// filled and some fields already assigned.
				getVariablesFromParametros();
				
				return true;

			}catch(Exception e){
				LogBoxoffice.LOGGER_BOXOFFICE.error("[ConfiguracionTaquilla.cargarConfiguracionTaquilla]: Error loading the box office settings. ", e);			
				return false;
			}
		}
		else 
		{
			LogBoxoffice.LOGGER_BOXOFFICE.error("[ConfiguracionTaquilla.cargarConfiguracionTaquilla]: There is not box office configuration file .");						
		}
		return false;
	}
	
	/**
	 * Pushes the current fields into the map first, so changes made through setters are saved;
	 * returns false if the file cannot be opened or written, after logging the exception.
	 */
	public boolean guardarConfiguracionTaquilla()
	{
		setParametrosFromVariables();
		
		// Always the plain directory path, not the backslash variant that
		// cargarConfiguracionTaquilla may have read from.
		File f = new File(directorio, NOMBRE_FICHERO_CONFIGURACION);
		try(OutputStream out = new FileOutputStream(f);)
		{
			Properties prop = new Properties();

			List<String> lKeys = new ArrayList<String>(parametros.keySet());
			Collections.sort(lKeys);
	        for(String key : lKeys)
	        {
	        	// Values are passed through Formatos.emptyStringNull before setProperty, which
	        	// rejects null values with an exception.
	        	prop.setProperty(key, Formatos.emptyStringNull(parametros.get(key)));
	        }
			
	        prop.store(out, "Box office configuration");
	        
	        return true;
			
		}catch(Exception e){
			LogBoxoffice.LOGGER_BOXOFFICE.error("[ConfiguracionTaquilla.cargarConfiguracionTaquilla] Failed to save the box office settings", e);				
		}

		return false;
	}

	/**
	 * Overwrites the known keys from the fields and leaves every other key in the map untouched.
	 */
	private void setParametrosFromVariables()
	{
		parametros.put("entorno_nombre", Formatos.emptyStringNull(nombreEntorno));
		parametros.put("entorno_id", Formatos.emptyStringNull(idEntorno));
		parametros.put("entorno_url_servidor", Formatos.emptyStringNull(urlServidor));	
		// Only desarrollo gets a null fallback; the impresionAutomatica and samePrinter Booleans
		// below have toString called on them directly, so they must be non-null when a save runs.
		parametros.put("desarrollo", (desarrollo == null) ? Boolean.FALSE.toString() : desarrollo.toString());
		parametros.put("mode_application", Formatos.emptyStringNull(modeApplication));
		parametros.put("kiosk_token", Formatos.emptyStringNull(kioskToken));

		parametros.put("impresora_entradas", Formatos.emptyStringNull(impresoraEntradas));
		parametros.put("tipo_papel_entradas", Formatos.emptyStringNull(tipoPapelEntradas));
		parametros.put("tipo_papel_entradas_id", Formatos.emptyStringNull(idTipoPapelEntradas));
		parametros.put("impresion_automatica_entradas", Formatos.emptyStringNull(impresionAutomaticaEntradas.toString()));	

		parametros.put("impresora_recibos", Formatos.emptyStringNull(impresoraRecibos));
		parametros.put("tipo_papel_recibos", Formatos.emptyStringNull(tipoPapelRecibos));
		parametros.put("tipo_papel_recibos_id", Formatos.emptyStringNull(idTipoPapelRecibos));
		parametros.put("impresion_automatica_recibos", Formatos.emptyStringNull(impresionAutomaticaRecibos.toString()));
		
		parametros.put("same_printer", Formatos.emptyStringNull(samePrinter.toString()));

		parametros.put("pinPad_comercio", Formatos.emptyStringNull(pinPadComercio));
		parametros.put("pinPad_terminal", Formatos.emptyStringNull(pinPadTerminal));
		parametros.put("pinPad_firma", Formatos.emptyStringNull(pinPadFirma));
		parametros.put("pinPad_usuario", Formatos.emptyStringNull(pinPadUsuario));		
		parametros.put("pinPad_tipo", Formatos.emptyStringNull(pinPadTipo));		
		parametros.put("pinPad_url", Formatos.emptyStringNull(pinPadUrl));
		parametros.put("pinPad_puerto", Formatos.emptyStringNull(pinPadPuerto));
		parametros.put("pinPad_velocidad", Formatos.emptyStringNull(pinPadVelocidad));
		parametros.put("pinPad_paridad", Formatos.emptyStringNull(pinPadParidad));
		parametros.put("pinPad_bits_paro", Formatos.emptyStringNull(pinPadBitsParo));
		parametros.put("pinPad_bits_datos", Formatos.emptyStringNull(pinPadBitsDatos));
		parametros.put("pinPad_direccion", Formatos.emptyStringNull(pinPadDireccion));	
		parametros.put("pinPad_telefono", Formatos.emptyStringNull(pinPadTelefono));	

		parametros.put("idEmpresaTaq", Formatos.emptyStringNull(idEmpresaTaq));	
		parametros.put("idCanalTaq", Formatos.emptyStringNull(idCanalTaq));	

		parametros.put("currency_json", Formatos.emptyStringNull(currencyJson));			
	}
	
	/**
	 * Re-derives every field from the map, so any field changed by a setter but not yet saved is
	 * replaced by the map's value whenever this runs.
	 */
	private void getVariablesFromParametros()
	{
		// Remembered so the Entorno lookup below only runs when the id actually changes between
		// calls.
		String idEntornoPrevio = idEntorno;
		
		nombreEntorno = Formatos.emptyStringNull(parametros.get("entorno_nombre"));
		idEntorno = Formatos.emptyStringNull(parametros.get("entorno_id"));
		urlServidor = Formatos.emptyStringNull(parametros.get("entorno_url_servidor"));
		if(idEntornoPrevio==null || !idEntornoPrevio.equals(idEntorno))
		{
			entorno = Entorno.getEntornoFromId(idEntorno);
		}
		// Boolean.valueOf is true only for a case-insensitive "true"; any other text, or null,
		// gives false.
		desarrollo = Boolean.valueOf(Formatos.emptyStringNull(parametros.get("desarrollo")));
		modeApplication = Formatos.emptyStringNull(parametros.get("mode_application"));
		kioskToken = Formatos.emptyStringNull(parametros.get("kiosk_token"));

		
		impresoraEntradas= Formatos.emptyStringNull(parametros.get("impresora_entradas"));
		tipoPapelEntradas= Formatos.emptyStringNull(parametros.get("tipo_papel_entradas"));
		idTipoPapelEntradas= Formatos.emptyStringNull(parametros.get("tipo_papel_entradas_id"));
		impresionAutomaticaEntradas = Boolean.valueOf(Formatos.emptyStringNull(parametros.get("impresion_automatica_entradas")));	

		impresoraRecibos= Formatos.emptyStringNull(parametros.get("impresora_recibos"));
		tipoPapelRecibos= Formatos.emptyStringNull(parametros.get("tipo_papel_recibos"));
		idTipoPapelRecibos= Formatos.emptyStringNull(parametros.get("tipo_papel_recibos_id"));
		impresionAutomaticaRecibos = Boolean.valueOf(Formatos.emptyStringNull(parametros.get("impresion_automatica_recibos")));
		
		samePrinter = Boolean.valueOf(Formatos.emptyStringNull(parametros.get("same_printer")));		

		pinPadComercio= Formatos.emptyStringNull(parametros.get("pinPad_comercio"));
		pinPadTerminal= Formatos.emptyStringNull(parametros.get("pinPad_terminal"));
		pinPadFirma= Formatos.emptyStringNull(parametros.get("pinPad_firma"));
		pinPadUsuario= Formatos.emptyStringNull(parametros.get("pinPad_usuario"));		
		pinPadTipo= Formatos.emptyStringNull(parametros.get("pinPad_tipo"));		
		pinPadUrl= Formatos.emptyStringNull(parametros.get("pinPad_url"));
		pinPadPuerto= Formatos.emptyStringNull(parametros.get("pinPad_puerto"));
		pinPadVelocidad= Formatos.emptyStringNull(parametros.get("pinPad_velocidad"));
		pinPadParidad= Formatos.emptyStringNull(parametros.get("pinPad_paridad"));
		pinPadBitsParo= Formatos.emptyStringNull(parametros.get("pinPad_bits_paro"));
		pinPadBitsDatos= Formatos.emptyStringNull(parametros.get("pinPad_bits_datos"));
		pinPadDireccion= Formatos.emptyStringNull(parametros.get("pinPad_direccion"));	
		pinPadTelefono= Formatos.emptyStringNull(parametros.get("pinPad_telefono"));	

		idEmpresaTaq= Formatos.emptyStringNull(parametros.get("idEmpresaTaq"));	
		idCanalTaq= Formatos.emptyStringNull(parametros.get("idCanalTaq"));	

		// Goes through the setter so currency is parsed as well; an empty value leaves the
		// previous currency object in place.
		setCurrencyJson(Formatos.emptyStringNull(parametros.get("currency_json")));
	}
		
	/**
	 * Reads the raw map of the shared instance; a key absent from the file gives null.
	 */
	public static String getParametroConfig(String parametro)
	{
		return getInstance().parametros.get(parametro);
	}

	/**
	 * Each map entry becomes one ParametroValor in HashMap iteration order, serialized by Gson as
	 * a JSON array.
	 */
	public String getConfiguracionJson()
	{
		List<ParametroValor> listaParametros = new ArrayList<ParametroValor>();
		for(String key : parametros.keySet())
		{
			ParametroValor parametro = new ParametroValor(key, parametros.get(key)); 
			listaParametros.add(parametro);
		}
		
		Gson gson = new Gson();
		return gson.toJson(listaParametros);		
	}
	
	/**
	 * Expects a JSON array of ParametroValor objects; Gson returns null for an empty string or a
	 * JSON null, and the loop needs a list.
	 */
	public void setConfiguracionJson(String json)
	{
		Gson gson = new GsonBuilder().create();
		
		// The anonymous Guava TypeToken subclass captures the generic List<ParametroValor> type
		// for Gson; the serialVersionUID is there because TypeToken is Serializable.
		Type listType = new TypeToken<List<ParametroValor>>(){
			private static final long serialVersionUID = 6825190685445565985L;
		}.getType();
		
		List<ParametroValor> parametros = gson.fromJson(json, listType);
		for(ParametroValor parametro : parametros)
		{
			// Each entry triggers a full re-derivation of all fields, so with N entries
			// getVariablesFromParametros runs N times.
			setParametroConfig(parametro.getParametro(), parametro.getValor());
		}
	}
	
	/**
	 * Stores the raw value and then rebuilds every field from the map, so the typed getters
	 * reflect it at once; the file changes only on the next guardarConfiguracionTaquilla.
	 */
	public static void setParametroConfig(String parametro, String valor)
	{
		ConfiguracionTaquilla config = getInstance();
		config.parametros.put(parametro, valor);
		
		config.getVariablesFromParametros();
	}

	/**
	 * Builds one setParametroConfigTaquilla(...) call per key for the page script. Each key and
	 * value is escaped for a quoted script string, and order follows HashMap iteration.
	 */
	public String cadenaConfiguracionTaquillaJavascript()
	{
		StringBuilder sb = new StringBuilder();
		
		for(String key : parametros.keySet())
		{
			// the "clave" parameter is never handed to the page script
			if("clave".equals(key))
				continue;
			// Example: key impresora_entradas with value Main's gives
			// setParametroConfigTaquilla('impresora_entradas', 'Main\'s', true); because
			// escapeEcmaScript turns the quote into \'.
			sb.append("setParametroConfigTaquilla('").append(StringEscapeUtils.escapeEcmaScript(key)).append("', '").append(StringEscapeUtils.escapeEcmaScript(Formatos.emptyStringNull(parametros.get(key)))).append("', true); ");
		}
		
		return sb.toString();
	}
	
	
	public boolean testConexionServidor()
	{
		// Without a base URL there is nothing to request, so the test fails without opening a
		// connection.
		if(urlServidor == null || urlServidor.isEmpty())
		{
			return false;
		}
		
		// Plain concatenation, so the base must end with a slash: a base ending in /app/ gives
		// .../app/acceso, while one ending in /app gives .../appacceso.
		String urlTest = urlServidor + PAGINA_TEST_CONEXION;
		HttpURLConnection connection = null;
		try{
			URL url = new URL(urlTest);
			
			connection = (HttpURLConnection) url.openConnection();
			// Both the connect and the read are bounded (5 s each).
			connection.setConnectTimeout(ConstantesConfiguracionTaquilla.TIMEOUT_MILLISECONDS);
			connection.setReadTimeout(ConstantesConfiguracionTaquilla.TIMEOUT_MILLISECONDS);
			// getResponseCode performs the request; a malformed URL, a timeout or a refused
			// connection throws and ends in the catch with false.
			connection.setRequestMethod("GET");
			
			int responseCode = connection.getResponseCode();
			
			boolean ok=false;
			// HttpURLConnection follows same-protocol redirects by default but not a switch of
			// protocol, so a 301 that it does not follow is still counted as reachable.
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
		        ok = true;
		    }
			else{
				LogBoxoffice.LOGGER_BOXOFFICE.error("[ConfiguracionTaquilla.testConexionServidor]: Error testing connection to server: " + urlTest + ", response code: " + responseCode);
			}
			
			return ok;
		    
		}catch (Exception e) {
		   LogBoxoffice.LOGGER_BOXOFFICE.error("[COnfiguracionTaquilla.testConexionServidor]: Error testing connection to server: " + urlTest);
		   return false;
		}finally {
			if (connection != null) {
				// Runs on every path, including the early returns inside the try, so the
				// connection is always released.
				connection.disconnect();
			}
		}
		
	}
	
	/**
	 * A null modo or literal matches any entry. Returns the first entry in the map's iteration
	 * order that passes both filters, otherwise the first entry visited, or null if the map is
	 * empty.
	 */
	public static Map.Entry<String, String> getModoOperacionPinPad(String modo, String literal)
	{
		Map.Entry<String, String> modoOperacionPorDefecto = null;
		for(Map.Entry<String, String> modoOperacion : ConstantesConfiguracionTaquilla.modosOperacionPinPad.entrySet())
		{
			if((modo == null || modoOperacion.getKey().equals(modo)) && (literal == null || modoOperacion.getValue().equals(literal)))
			{
				return modoOperacion;
			}
			else if(modoOperacionPorDefecto == null)
			{
				// Set only once, so the fallback is always the very first entry visited (that
				// entry either matched and was returned, or lands here).
				modoOperacionPorDefecto = modoOperacion;
			}
		}
		
		return modoOperacionPorDefecto;
	}
	
	/**
	 * Collects the literals (map values) in iteration order; an empty map yields a zero-length
	 * array, never null.
	 */
	public static String[] getLitModosPinpad()
	{
		List<String> listaLitModosPinPad = new ArrayList<String>();
		for(Map.Entry<String, String> modoOperacionPinPad : ConstantesConfiguracionTaquilla.modosOperacionPinPad.entrySet())
		{
			listaLitModosPinPad.add(modoOperacionPinPad.getValue());
		}
		
		String[] resultado = new String[listaLitModosPinPad.size()];
		if(!listaLitModosPinPad.isEmpty())
		{
			resultado = listaLitModosPinPad.toArray(resultado);
		}
		
		return resultado;
	}
	
	/**
	 * Example: ("A4", {"A5","A4"}) gives "A4"; ("Letter", {"A5","A4"}) falls back to "A5"; a null
	 * or empty list gives "". A null or empty current value also takes the first option.
	 */
	public static String seleccionaValorConfiguracion(String valorActual, String[] valoresPosibles)
	{
		String valorSeleccionado = "";
		if(valorActual != null && !valorActual.isEmpty() && valoresPosibles != null && valoresPosibles.length >0)
		{
			int posicion = Arrays.asList(valoresPosibles).indexOf(valorActual);
			if(posicion >= 0)
			{
				valorSeleccionado = valorActual;
			}
		}
		
		if(valorSeleccionado.isEmpty() && valoresPosibles != null && valoresPosibles.length >0)
		{
			valorSeleccionado = valoresPosibles[0];
		}
		
		return valorSeleccionado;			
	}
	
	/**
	 * listaDescripciones and listaIds are parallel arrays: ("B", {"A","B"}, {"1","2"}) gives "2".
	 * A duplicate description matches its first position, and an index beyond listaIds gives "".
	 */
	public static String getIdFromDescripcion(String descripcion, String[] listaDescripciones, String[] listaIds)
	{
		// Arrays.asList on a null array throws, so listaDescripciones must be non-null; listaIds
		// is read only after a match.
		int posicion = Arrays.asList(listaDescripciones).indexOf(descripcion);
		if(posicion >= 0 && posicion < listaIds.length)
		{
			return listaIds[posicion];
		}
		
		return "";
	}
	
	

	public String getDirectorio() {
		return directorio;
	}

	public void setDirectorio(String directorio) {
		this.directorio = directorio;
	}

	public String getNombreEntorno() {
		return nombreEntorno;
	}

	/**
	 * Setters change only the field; the map and file see the value after
	 * guardarConfiguracionTaquilla, and setParametroConfig before that would overwrite it from the
	 * map.
	 */
	public void setNombreEntorno(String nombreEntorno) {
		this.nombreEntorno = Formatos.emptyStringNull(nombreEntorno);
	}
	
	public Entorno getEntorno() {
		return entorno;
	}

	public void setEntorno(Entorno entorno) {
		this.entorno = entorno;
	}

	public String getIdEntorno() {
		return idEntorno;
	}

	/**
	 * Does not update entorno; call setEntorno as well if the environment object must change.
	 */
	public void setIdEntorno(String idEntorno) {
		this.idEntorno = idEntorno;
	}

	public String getUrlServidor() {
		return urlServidor;
	}

	public void setUrlServidor(String urlServidor) {
		this.urlServidor = Formatos.emptyStringNull(urlServidor);
	}

	public String getImpresoraEntradas() {
		return impresoraEntradas;
	}

	public void setImpresoraEntradas(String impresoraEntradas) {
		this.impresoraEntradas = Formatos.emptyStringNull(impresoraEntradas);
	}

	public String getImpresoraRecibos() {
		return impresoraRecibos;
	}

	public void setImpresoraRecibos(String impresoraRecibos) {
		this.impresoraRecibos = Formatos.emptyStringNull(impresoraRecibos);
	}

	public Boolean getSamePrinter() {
		return samePrinter;
	}

	public void setSamePrinter(Boolean samePrinter) {
		this.samePrinter = samePrinter;
	}

	public String getPinPadComercio() {
		return pinPadComercio;
	}

	public void setPinPadComercio(String pinPadComercio) {
		this.pinPadComercio = Formatos.emptyStringNull(pinPadComercio);
	}

	public String getPinPadTerminal() {
		return pinPadTerminal;
	}

	public void setPinPadTerminal(String pinPadTerminal) {
		this.pinPadTerminal = Formatos.emptyStringNull(pinPadTerminal);
	}

	public String getPinPadFirma() {
		return pinPadFirma;
	}

	public void setPinPadFirma(String pinPadFirma) {
		this.pinPadFirma = Formatos.emptyStringNull(pinPadFirma);
	}
	
	public String getPinPadUsuario() {
		return pinPadUsuario;
	}

	/**
	 * Unlike the setters above, this one and the other PIN pad setters below store the argument
	 * without Formatos.emptyStringNull.
	 */
	public void setPinPadUsuario(String pinPadUsuario) {
		this.pinPadUsuario = pinPadUsuario;
	}

	public String getPinPadTipo() {
		return pinPadTipo;
	}

	public void setPinPadTipo(String pinPadTipo) {
		this.pinPadTipo = pinPadTipo;
	}

	public String getPinPadUrl() {
		return pinPadUrl;
	}

	public void setPinPadUrl(String pinPadUrl) {
		this.pinPadUrl = pinPadUrl;
	}

	public String getPinPadPuerto() {
		return pinPadPuerto;
	}

	public void setPinPadPuerto(String pinPadPuerto) {
		this.pinPadPuerto = pinPadPuerto;
	}

	public String getPinPadVelocidad() {
		return pinPadVelocidad;
	}

	public void setPinPadVelocidad(String pinPadVelocidad) {
		this.pinPadVelocidad = pinPadVelocidad;
	}

	public String getPinPadParidad() {
		return pinPadParidad;
	}

	public void setPinPadParidad(String pinPadParidad) {
		this.pinPadParidad = pinPadParidad;
	}

	public String getPinPadBitsParo() {
		return pinPadBitsParo;
	}

	public void setPinPadBitsParo(String pinPadBitsParo) {
		this.pinPadBitsParo = pinPadBitsParo;
	}

	public String getPinPadBitsDatos() {
		return pinPadBitsDatos;
	}

	public void setPinPadBitsDatos(String pinPadBitsDatos) {
		this.pinPadBitsDatos = pinPadBitsDatos;
	}

	public String getPinPadDireccion() {
		return pinPadDireccion;
	}

	public void setPinPadDireccion(String pinPadDireccion) {
		this.pinPadDireccion = pinPadDireccion;
	}

	public String getPinPadTelefono() {
		return pinPadTelefono;
	}

	public void setPinPadTelefono(String pinPadTelefono) {
		this.pinPadTelefono = pinPadTelefono;
	}

	public String getTipoPapelEntradas() {
		return tipoPapelEntradas;
	}

	public void setTipoPapelEntradas(String tipoPapelEntradas) {
		this.tipoPapelEntradas = Formatos.emptyStringNull(tipoPapelEntradas);
	}

	public String getIdTipoPapelEntradas() {
		return idTipoPapelEntradas;
	}
	
	public void setIdTipoPapelEntradas(String idTipoPapelEntradas) {
		this.idTipoPapelEntradas = Formatos.emptyStringNull(idTipoPapelEntradas);
	}
	
	public String getTipoPapelRecibos() {
		return tipoPapelRecibos;
	}

	public void setTipoPapelRecibos(String tipoPapelRecibos) {
		this.tipoPapelRecibos = Formatos.emptyStringNull(tipoPapelRecibos);
	}

	public String getIdTipoPapelRecibos() {
		return idTipoPapelRecibos;
	}

	public void setIdTipoPapelRecibos(String idTipoPapelRecibos) {
		this.idTipoPapelRecibos = Formatos.emptyStringNull(idTipoPapelRecibos);
	}

	public String getKioskToken() {
		return kioskToken;
	}

	public void setKioskToken(String kioskToken) {
		this.kioskToken = Formatos.emptyStringNull(kioskToken);
	}

	public String getModeApplication() {
		return modeApplication;
	}

	public void setModeApplication(String modeApplication) {
		this.modeApplication = Formatos.emptyStringNull(modeApplication);
	}

	public Boolean getImpresionAutomaticaEntradas() {
		return impresionAutomaticaEntradas;
	}

	/**
	 * A null here is kept and makes the next guardarConfiguracionTaquilla throw inside
	 * setParametrosFromVariables.
	 */
	public void setImpresionAutomaticaEntradas(Boolean impresionAutomaticaEntradas) {
		this.impresionAutomaticaEntradas = impresionAutomaticaEntradas;
	}

	public Boolean getImpresionAutomaticaRecibos() {
		return impresionAutomaticaRecibos;
	}

	public void setImpresionAutomaticaRecibos(Boolean impresionAutomaticaRecibos) {
		this.impresionAutomaticaRecibos = impresionAutomaticaRecibos;
	}

	public ConstantesConfiguracionTaquilla getConstantesConfiguracionTaquilla() {
		return constantesConfiguracionTaquilla;
	}

	public Boolean getDesarrollo() {
		return desarrollo;
	}

	public void setDesarrollo(Boolean desarrollo) {
		this.desarrollo = desarrollo;
	}	

	public Currency getCurrency() {
		return currency;
	}

	public String getCurrencyJson() {
		return currencyJson;
	}

	/**
	 * The JSON is parsed into Currency only when non-empty; a null or empty value updates
	 * currencyJson but keeps the earlier currency object.
	 */
	public void setCurrencyJson(String currencyJson) {
		this.currencyJson = currencyJson;
		
		if(currencyJson != null && currencyJson.length() > 0)
		{
			this.currency = new Gson().fromJson(this.currencyJson, Currency.class);
		}
	}

	public void setLastPaymentReceipt(PagoVenta lastPaymentReceipt) {
		this.lastPaymentReceipt = lastPaymentReceipt;
	}
	
	public PagoVenta getLastPaymentReceipt() {
		return lastPaymentReceipt;
	}

	public String getLastPaymentFormat() {
		return lastPaymentFormat;
	}

	public void setLastPaymentFormat(String lastPaymentFormat) {
		this.lastPaymentFormat = lastPaymentFormat;
	}
	
	
	
	/**
	 * json-simple JSONObject is a raw HashMap, so the key order of the output is not fixed; cores
	 * is written as a JSON number and the other values as strings or null.
	 */
	public static String getJsonConfigHardware(String name, String nameOS, String versionOS, String architectureOS, int cores, String externalIp, String mac)
	{
		JSONObject objHardware = new JSONObject();
		objHardware.put("deviceName", name);
		objHardware.put("nameOS", nameOS);
		objHardware.put("versionOS", versionOS);
		objHardware.put("architectureOS", architectureOS);
		objHardware.put("cores", cores);
		objHardware.put("externalIp", externalIp);
		objHardware.put("mac", mac);
		
		return objHardware.toJSONString();
	}
	
	/**
	 * Includes every non-empty entry of the raw map, unlike cadenaConfiguracionTaquillaJavascript,
	 * which leaves out "clave".
	 */
	public String getJsonConfigLocal()
	{
		JSONObject objLocal = new JSONObject();
		List<String> lKeys = new ArrayList<String>(parametros.keySet());
		Collections.sort(lKeys);
        for(String key : lKeys)
        {
        	String value = parametros.get(key);
        	if(value != null && !value.isEmpty())
        	{
        		objLocal.put(key, value);
        	}
        }
        
        return objLocal.toJSONString();
	}
	
	@Override
	public String toString() {
		// Prints the fields plus the whole parametros map, so values held only in the map also
		// appear here.
		return "ConfiguracionTaquilla [directorio=" + directorio + ", entorno=" + entorno
				+ ", nombreEntorno=" + nombreEntorno + ", idEntorno=" + idEntorno + ", urlServidor="
				+ urlServidor + ", desarrollo=" + desarrollo + ", impresoraEntradas=" + impresoraEntradas
				+ ", tipoPapelEntradas=" + tipoPapelEntradas + ", idTipoPapelEntradas=" + idTipoPapelEntradas
				+ ", impresionAutomaticaEntradas=" + impresionAutomaticaEntradas + ", impresoraRecibos="
				+ impresoraRecibos + ", tipoPapelRecibos=" + tipoPapelRecibos + ", idTipoPapelRecibos="
				+ idTipoPapelRecibos + ", impresionAutomaticaRecibos=" + impresionAutomaticaRecibos
				+ ", samePrinter=" + samePrinter + ", pinPadComercio=" + pinPadComercio + ", pinPadTerminal="
				+ pinPadTerminal + ", pinPadFirma=" + pinPadFirma + ", pinPadTipo=" + pinPadTipo + ", pinPadUsuario="
				+ pinPadUsuario + ", pinPadUrl=" + pinPadUrl + ", pinPadPuerto=" + pinPadPuerto + ", pinPadVelocidad="
				+ pinPadVelocidad + ", pinPadParidad=" + pinPadParidad + ", pinPadBitsParo=" + pinPadBitsParo
				+ ", pinPadBitsDatos=" + pinPadBitsDatos + ", pinPadDireccion=" + pinPadDireccion + ", pinPadTelefono="
				+ pinPadTelefono + ", idEmpresaTaq=" + idEmpresaTaq + ", idCanalTaq=" + idCanalTaq 
				+ ", parametros=" + parametros + ", currency=" + currency + ", lastPaymentReceipt="
				+ lastPaymentReceipt + ", lastPaymentFormat=" + lastPaymentFormat 
				+", constantesConfiguracionTaquilla=" + constantesConfiguracionTaquilla + "]";
	}
	

}
