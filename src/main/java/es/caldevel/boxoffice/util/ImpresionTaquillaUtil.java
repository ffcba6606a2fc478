/*
 * Prints box office tickets and payment receipts through JasperReports and reports which tickets
 * failed. imprimir turns the print XML into JSON, builds one FormatoImpresion per format with its
 * data rows, finds the format's cached directory and hands each format to imprimirFormatoEntradas
 * as a single silent print job. imprimirReciboPago prints one payment receipt the same way, using
 * the configured receipt printer. Both resolve the compiled .jasper file through
 * rutaInformeCompilado, which rejects paths outside the format directory. Each successfully
 * printed "entrada" row is then added to the current PosActivity through upadateActivityLog.
 */
package es.caldevel.boxoffice.util;

import com.google.gson.Gson;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.datos.ClaveValor;
import es.caldevel.datos.DatosFormatoImpresion;
import es.caldevel.datos.FormatoImpresion;
import es.caldevel.datos.PagoVenta;
import es.caldevel.datos.PosActivity;
import es.caldevel.datos.TipoCacheArchivosTaquilla;
import es.caldevel.datos.TipoPapel;
import es.caldevel.util.Constantes;
import es.caldevel.util.UtilTicketing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanArrayDataSource;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

public class ImpresionTaquillaUtil {
    /**
     * Joined with each method's LOG_METHOD_NAME, so log lines start with
     * "[ImpresionTaquillaUtil.method]:".
     */
    private static final String LOG_CLASS_NAME = "ImpresionTaquillaUtil";
    
    /**
     * Imprime unas entradas en una impresora de tickets a partir de la cadena XML y a traves de las librerias de Jasper 
     * @param xmlFormatoEntradas
     * @param defaultLanguage 
     * @return un listado con los códigos de barras de las entradas que no han sido impresas correctamente
     */
    public static List<String> imprimir(String xmlFormatoEntradas, Locale defaultLanguage) {
        final String LOG_METHOD_NAME = "imprimir";
        LogBoxoffice.LOGGER_BOXOFFICE.debug("[" + LOG_CLASS_NAME + "." + LOG_METHOD_NAME + "]: Starting to print.");
        // Collects failed barcodes from every format processed. It is returned even when an
        // exception ends the loop early.
        List<String> codigosBarrasImpresionErronea = new ArrayList<String>();
        try {
            JSONArray jsonFormatos;

            JSONObject jsonFormatosImpresion = XML.toJSONObject(xmlFormatoEntradas);
            JSONObject jsonImpresion = jsonFormatosImpresion.getJSONObject("impresion");
            
            //Si se detecta un solo formato no hace falta trabajar con array
            jsonFormatos = new JSONArray();
            // org.json's XML conversion gives a JSONObject for a single <formato> element and a
            // JSONArray for repeated ones. getJSONObject is tried first, and its failure means an
            // array, so jsonFormatos ends up holding the formats in either case.
            try{
                JSONObject jsonFormato = jsonImpresion.getJSONObject("formato");
                jsonFormatos.put(jsonFormato);
            } catch (Exception e) {
                jsonFormatos = jsonImpresion.getJSONArray("formato");
            }
            Gson gson = new Gson();
            for (Object jsonFormatoObj : jsonFormatos) {
                JSONObject jsonFormato = (JSONObject) jsonFormatoObj;
                List<DatosFormatoImpresion> listDatosFormato = new ArrayList<DatosFormatoImpresion>();
                // Handles the same object-or-array case for datos_impresion, trying the array
                // first. If datos_impresion is missing, the fallback also throws and the outer
                // catch ends the whole call.
                try{
	                JSONArray jsonDatomImpresion = jsonFormato.getJSONArray("datos_impresion");
	                for (Object datos : jsonDatomImpresion) {
	                    JSONObject dates = (JSONObject) datos;
	                    DatosFormatoImpresion datosEntrada = gson.fromJson(dates.toString(), DatosFormatoImpresion.class);
	                    listDatosFormato.add(datosEntrada);
	                }
                }catch (Exception e) {
                	JSONObject jsonDatomImpresion = jsonFormato.getJSONObject("datos_impresion");
                	DatosFormatoImpresion datosEntrada = gson.fromJson(jsonDatomImpresion.toString(), DatosFormatoImpresion.class);
                    listDatosFormato.add(datosEntrada);
                }
                
                // Gson maps the format's own fields. The data list is set explicitly on the next
                // line, replacing whatever Gson built from datos_impresion.
                FormatoImpresion formato = gson.fromJson(jsonFormato.toString(), FormatoImpresion.class);
                LogBoxoffice.LOGGER_BOXOFFICE.debug("[" + LOG_CLASS_NAME + "." + LOG_METHOD_NAME + "]: Printing format " + formato.getArchivo());
                formato.setDatosImpresion(listDatosFormato);
                // Finds the local cache directory for the format's file. A null result marks the
                // whole format as failed without trying to print.
                String directorioFormato = ArchivosCacheUtil.cargarDatosCache(TipoCacheArchivosTaquilla.FORMATO, formato.getArchivo());
                
                // Flag for controlling success or failure for the current format
                boolean impresionCorrecta = directorioFormato != null;
                if (impresionCorrecta) {
                    impresionCorrecta = imprimirFormatoEntradas(formato, directorioFormato, defaultLanguage);
                }

                int numTicketPrinted = 0;
                // Only "entrada" formats count toward the activity log. Receipts and other types
                // are printed and checked but never counted.
                boolean isTicket = "entrada".equals(formato.getTipoObjeto());
                
                // Example: format A has 3 entrada rows and prints, format B has 2 rows and fails.
                // The list gets B's 2 barcodes, and the activity log is increased by 3 for A.
                for (DatosFormatoImpresion dfi: formato.getDatosImpresionArray()) {
                    if (impresionCorrecta) {
                        LogBoxoffice.LOGGER_BOXOFFICE.debug("[" + LOG_CLASS_NAME + "." + LOG_METHOD_NAME + "]: Ticket printing " + dfi.getCodigoBarras() + " successful");
                        // If it's a ticket then increase the number of printed tickets
                        if (isTicket) {
                            ++numTicketPrinted;
                        }
                    } else {
                        LogBoxoffice.LOGGER_BOXOFFICE.debug("[" + LOG_CLASS_NAME + "." + LOG_METHOD_NAME + "]: Wrong ticket printing " + dfi.getCodigoBarras());
                        codigosBarrasImpresionErronea.add(dfi.getCodigoBarras());
                    }
                }

                // No activity update happens when nothing was counted, which includes failed
                // formats and non-entrada formats.
                if (numTicketPrinted != 0) {
                    upadateActivityLog(numTicketPrinted);
                }
            }
        } catch (Exception e) {
            LogBoxoffice.LOGGER_BOXOFFICE.debug("[" + LOG_CLASS_NAME + "." + LOG_METHOD_NAME + "]: Exception. ", e);
            e.printStackTrace();
        }

        return codigosBarrasImpresionErronea;
    }
    
    
    
    
    /**
     * Fills the format's .jasper report with all its data rows and sends it silently to the
     * receipt or ticket printer. Returns true only when the fill and export finish without an
     * exception.
     */
    private static boolean imprimirFormatoEntradas(FormatoImpresion formato, String directorioFormato, Locale defaultLanguage) {
    	final String LOG_METHOD_NAME = "imprimirFormatoEntradas";
        LogBoxoffice.LOGGER_BOXOFFICE.debug("[" + LOG_CLASS_NAME + "." + LOG_METHOD_NAME + "]: Starting to " + LOG_METHOD_NAME + ".");
        try {

            //Cargamos el fichero con el formato a imprimir (Jasper)
            String informeCompilado = rutaInformeCompilado(directorioFormato, formato.getArchivo());

            //Cargamos los datos necesarios del objecto de configuracion
            ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
            String directorioEmpresas = config.getDirectorio()+"/empresas";
            String directorioRecintos = config.getDirectorio()+"/recintos";
            String directorioEventos = config.getDirectorio()+"/eventos";
    
            // These are the parameter names the report templates read. REPORT_LOCALE is Jasper's
            // built-in parameter for locale-aware formatting.
            Map<String, Object> parametros = new HashMap<String, Object>();
            parametros.put("directorioFormato", directorioFormato);
            parametros.put("directorioEmpresas", directorioEmpresas);
            parametros.put("directorioRecintos", directorioRecintos);
            parametros.put("directorioEventos", directorioEventos);
            parametros.put("entorno", config.getEntorno());
            parametros.put("currency", config.getCurrency());
            parametros.put("REPORT_LOCALE", defaultLanguage);
            
            //Si es un recibo en papel continuo se ignora la paginacion
            if ((formato.getIdTipoPapel().equals(TipoPapel.ID_TIPO_PAPEL_80_MM_CONTINUO) ||
           		 formato.getIdTipoPapel().equals(TipoPapel.ID_TIPO_PAPEL_58_MM_CONTINUO)) && 
           		 "recibo".equals(formato.getTipoObjeto())) {
           		parametros.put("IS_IGNORE_PAGINATION", Boolean.TRUE);
            }
        		
            String nombreImpresora = null;
            // Receipts go to the receipt printer. Every other object type, including "entrada",
            // goes to the ticket printer.
            if ("recibo".equals(formato.getTipoObjeto())) {
            	nombreImpresora = config.getImpresoraRecibos();
            } else {
            	nombreImpresora = config.getImpresoraEntradas();
            }
            
            // Each DatosFormatoImpresion becomes one report record, so a single filled report
            // holds every ticket of the format.
            JRDataSource ds = new JRBeanArrayDataSource(formato.getDatosImpresionArray());
            JasperPrint jprint = JasperFillManager.fillReport(informeCompilado, parametros, ds);
    		
            JRPrintServiceExporter exporter = new JRPrintServiceExporter();
            exporter.setExporterInput(new SimpleExporterInput(jprint));
    		
            SimplePrintServiceExporterConfiguration configuration = new SimplePrintServiceExporterConfiguration();
            PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
            configuration.setPrintRequestAttributeSet(printRequestAttributeSet);
            PrintServiceAttributeSet printServiceAttributeSet = new HashPrintServiceAttributeSet();
            // The PrinterName attribute picks the print service by name. With both dialogs off,
            // the job goes straight to that printer with no user prompt.
            printServiceAttributeSet.add(new PrinterName(nombreImpresora, null));
            configuration.setPrintServiceAttributeSet(printServiceAttributeSet);
            configuration.setDisplayPageDialog(false);
            configuration.setDisplayPrintDialog(false);
    		
            exporter.setConfiguration(configuration);
            exporter.exportReport();

            return true;
        } catch (Exception e) {
            LogBoxoffice.LOGGER_BOXOFFICE.error("[" + LOG_CLASS_NAME + "." + LOG_METHOD_NAME + "]: Exception. Error in ticket printing. " + e);
            return false;
        }

    }
    
    
    /**
     * Imprime el Recibo del pago realizado a traves de pinPad a traves de un fichero Jasper
     * @param datosPago
     * @param archivo
     * @param defaultLanguage
     * @return true si el recibo se ha impreso correctamente, false en caso contrario
     */
    public static boolean imprimirReciboPago(PagoVenta datosPago, String archivo, Locale defaultLanguage) {
    	final String LOG_METHOD_NAME = "imprimirReciboPago";
        LogBoxoffice.LOGGER_BOXOFFICE.debug("[" + LOG_CLASS_NAME + "." + LOG_METHOD_NAME + "]: Starting to " + LOG_METHOD_NAME + ".");
        // Stays true unless something in the try block throws.
        boolean resultado = true;
        try {
        	
        	//Verificamos el formato a cargar
            String directorioFormato = ArchivosCacheUtil.cargarDatosCache(TipoCacheArchivosTaquilla.FORMATO, archivo);
            //Cargamos el fichero con el formato a imprimir (Jasper)
    		String informeCompilado = rutaInformeCompilado(directorioFormato, archivo);

    		//Cargamos los datos necesarios del objecto de configuracion
    		ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
    		String directorioEmpresas = config.getDirectorio()+"/empresas";
    		String directorioRecintos = config.getDirectorio()+"/recintos";
    		String directorioEventos = config.getDirectorio()+"/eventos";
    
    		Map<String, Object> parametros = new HashMap<String, Object>();
    		parametros.put("directorioFormato", directorioFormato);
    		parametros.put("directorioEmpresas", directorioEmpresas);
    		parametros.put("directorioRecintos", directorioRecintos);
    		parametros.put("directorioEventos", directorioEventos);
    		parametros.put("entorno", config.getEntorno());
    		// Unlike ticket formats, the receipt gets the pin pad's address and phone as report
    		// parameters.
    		parametros.put("direccion",config.getPinPadDireccion());
    		parametros.put("telefono",config.getPinPadTelefono() );
    		parametros.put("REPORT_LOCALE", defaultLanguage);
    		
    		// Pagination is always ignored and the receipt printer is always used, whatever the
    		// paper type.
    		parametros.put("IS_IGNORE_PAGINATION", Boolean.TRUE);
    		String nombreImpresora = config.getImpresoraRecibos();
    		
    		//Creamos un array con los datos de impresion HAY QUE PASARLO PARA QUE HAGA BIEN EL INFORME
    		
    		if((datosPago!=null) && (datosPago.getFecha() == null) && (datosPago.getFechaStr()!=null)){
    			datosPago.setFecha(Constantes.ISO_DATETIME_FORMAT.parseDateTime(datosPago.getFechaStr()));
    		}
    		
    		// The payment is wrapped in a one-element array, so the report's fields read directly
    		// from the PagoVenta bean as its single record.
    		PagoVenta[] pagos = new PagoVenta[1];
    		pagos [0] = datosPago;
            
    		//Recorremos los datos extra del pago para añadirlos como parametros
    		if (pagos[0]!=null){
    			// If the structured key/value list is missing, it is parsed from strExtra and
    			// stored back on the payment.
    			if (pagos[0].getExtra()==null){
    				pagos[0].setExtra(UtilTicketing.StringToClaveValor(pagos[0].getStrExtra()));
    			}
	            if(pagos[0].getExtra()!=null){
		            for(ClaveValor elemento:pagos[0].getExtra()){
		            	String valor=elemento.getValor();
		            	// A null value, an empty string or the literal text "null" all become a
		            	// null parameter. For example, an extra whose value is "null" reaches the
		            	// report as absent rather than as the word.
		            	if ((valor==null) || ("null".equals(valor)) || (valor.isEmpty())) valor=null;
		            	System.out.println(elemento.getNombre() + ": " + valor );
		            	// Extras are added after the base parameters, so an extra with the same
		            	// name, such as "entorno", replaces the configured value.
		            	parametros.put(elemento.getNombre(), valor);
		            }
	            }
	            
    		}
    		
    		
    		JRDataSource ds = new JRBeanArrayDataSource(pagos);
            JasperPrint jprint = JasperFillManager.fillReport(informeCompilado, parametros, ds);
    		
            JRPrintServiceExporter exporter = new JRPrintServiceExporter();
            exporter.setExporterInput(new SimpleExporterInput(jprint));
    		
            SimplePrintServiceExporterConfiguration configuration = new SimplePrintServiceExporterConfiguration();
            PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
            configuration.setPrintRequestAttributeSet(printRequestAttributeSet);
            PrintServiceAttributeSet printServiceAttributeSet = new HashPrintServiceAttributeSet();
            printServiceAttributeSet.add(new PrinterName(nombreImpresora, null));
            configuration.setPrintServiceAttributeSet(printServiceAttributeSet);
            configuration.setDisplayPageDialog(false);
            configuration.setDisplayPrintDialog(false);
    		
            exporter.setConfiguration(configuration);
            exporter.exportReport();
        } catch (Exception e) {
            LogBoxoffice.LOGGER_BOXOFFICE.error("[" + LOG_CLASS_NAME + "." + LOG_METHOD_NAME + "]: Error in receipt printing. " + archivo + " " + e);
            resultado = false;
        }
        return resultado;
    }

    /**
     * Obtiene la ruta del fichero Jasper del formato, comprobando que queda dentro del directorio del formato
     */
    private static String rutaInformeCompilado(String directorioFormato, String archivo) throws IOException {
        // Example: directory "/cache/f1" and archivo "ticket" give "/cache/f1/ticket.jasper".
        File informe = new File(directorioFormato, archivo + ".jasper");
        File base = new File(directorioFormato, ".").getCanonicalFile();
        // Canonical paths resolve ".." and symbolic links, so archivo "../f2/ticket" becomes
        // "/cache/f2/ticket.jasper" and is rejected. Path.startsWith compares whole name elements,
        // so "/cache/f10" does not count as inside "/cache/f1".
        if (!informe.getCanonicalFile().toPath().startsWith(base.toPath())) {
            throw new IOException("Report file outside format directory: " + archivo);
        }
        // Returns the absolute path, not the canonical one, after the check passes.
        return informe.getAbsolutePath();
    }

    //--Actualizar los datos de la actividad ------------------------------
    /**
     * Update the number of printed tickets 
     * into cached PosActivity, increasing it with the given amount
     * @param printedTickets Number of print tickets now
     */
    public static void upadateActivityLog(Integer printedTickets) {
    	// Tries to get the cached PosActivity
    	ActivityLogger instance = ActivityLogger.getInstance();
    	
    	// If no activity is currently cached, the count is dropped without error.
    	if (instance.getCurrentActivity() != null) {
    		// Updates de data into PosActivity
	    	PosActivity actualActivity = instance.getCurrentActivity();	    	
	    	actualActivity.incrementPrintedTickets(printedTickets);	    	
    	}
    }
    
}
