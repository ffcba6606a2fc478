/*
 * Exposes box-office operations to JavaScript running in a JxBrowser page. It covers configuration
 * reads and writes through the ConfiguracionTaquilla singleton, ticket and receipt printing,
 * pinpad setup, charge and refund through the PinPad singleton, activity tracking and shutdown.
 * Simple queries answer directly. Longer operations go through executesAsynchronousFunction, which
 * runs them on a daemon thread and hands the result to a JavaScript callback named by the caller.
 * Shared state lives in the configuration: printBill records the last receipt format and the async
 * "payment" case records the last charged receipt, and rePrintBill and getEsReimpresion read both
 * back later. Anything that touches the browser, engine or controller needs the three-argument
 * constructor.
 */
package es.caldevel.boxoffice;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsArray;
import com.teamdev.jxbrowser.js.JsFunction;
import com.teamdev.jxbrowser.js.JsObject;

import es.caldevel.boxoffice.gui.controller.MainBrowserController;
import es.caldevel.boxoffice.pinpad.PinPad;
import es.caldevel.boxoffice.util.ActivityLogger;
import es.caldevel.boxoffice.util.ArchivosCacheUtil;
import es.caldevel.boxoffice.util.ConstantesConfiguracionTaquilla;
import es.caldevel.boxoffice.util.ImpresionTaquillaUtil;
import es.caldevel.boxoffice.util.LogBoxoffice;
import es.caldevel.boxoffice.util.PinPadUtil;
import es.caldevel.boxoffice.util.PuertosUtil;
import es.caldevel.datos.PagoVenta;
import es.caldevel.datos.PosActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javafx.application.Platform;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * With the class annotated, JavaScript in the page can call its public methods once an instance
 * has been injected into the page.
 */
@JsAccessible
public class BoxOfficeMethods {

	/**
	 * Used only to prefix the log lines written by executesAsynchronousFunction.
	 */
	private static final String LOG_CLASS_NAME = "BoxOfficeMethods";

	/**
	 * The browser, engine and controller are set only by the three-argument constructor, and exit,
	 * registerPosSystemInfo, exitRegister and the async runner all dereference them.
	 */
	private Browser mainBrowser;
	private Engine engine;
	
	private MainBrowserController mainBrowserController;

	public BoxOfficeMethods(Engine engine, Browser browser, MainBrowserController mainBrowserController) {
		this.engine = engine;
		this.mainBrowser = browser;
		this.mainBrowserController = mainBrowserController;
	}

	/**
	 * Leaves mainBrowser, engine and mainBrowserController null, so only the configuration,
	 * printing and pinpad methods that never touch them are usable on such an instance.
	 */
	public BoxOfficeMethods() {
		super();
	}
	
	
	/**
	 * Get the boxoffice version
	 * @return boxoffice version
	 */
	@JsAccessible
	public String getVersion() {
		return ConstantesConfiguracionTaquilla.BOXOFFICE_VERSION;
	}


	/**
	 * Get the if there is a printer configured for tickets
	 * @return true, to indicate that there is a ticket printer configured, false, to indicate that there is no
	 */
	@JsAccessible
	public boolean hasTicketPrinting() {
		
		// Both the printer name and the paper type must be non-null and non-empty; for example, a
		// printer set with paper type "" gives false.
		ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
		if (config.getImpresoraEntradas() != null && !config.getImpresoraEntradas().isEmpty() && 
				config.getIdTipoPapelEntradas() != null && !config.getIdTipoPapelEntradas().isEmpty()) {
			return true;
		}
		return false;
	}

	
	/**
	 * Get the if there is a printer configured for bills
	 * @return true, to indicate that there is a receipt printer configured, false, to indicate that there is no
	 */
	@JsAccessible
	public boolean hasBillPrinting() {
		ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
		if (config.getImpresoraRecibos() != null && !config.getImpresoraRecibos().isEmpty() && 
				config.getIdTipoPapelRecibos() != null && !config.getIdTipoPapelRecibos().isEmpty()) {
			return true;
		} 
		return false;
	}

	/**
	 * Get th id of the paper ticket
	 * @return id of paper ticket
	 */
	@JsAccessible
	public String getTicketType() {
		return ConfiguracionTaquilla.getInstance().getIdTipoPapelEntradas();
	}

	/**
	 * Get bill type
	 * @return the id of the bill type
	 */
	@JsAccessible
	public String getBillType() {
		return ConfiguracionTaquilla.getInstance().getIdTipoPapelRecibos();
	}

	/**
	 * Get if credit payment is available (pinpad port configured or dummy pinpad)
	 * @return true if the payment method is enabled
	 */
	@JsAccessible
	public boolean hasCreditPayment() {
		ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
		// Credit is available with a non-empty port or with the type exactly "DUMMY"
		// (case-sensitive). A DUMMY pinpad with no port therefore gives true here but false from
		// hasPagoMovil, which checks only the port.
		if ((config.getPinPadPuerto() != null && !config.getPinPadPuerto().isEmpty()) || "DUMMY".equals(config.getPinPadTipo())) {
			return true;
		}
		return false;
	}


	/**
	 * Get if mobile payment is available (pinpad port configured)
	 * @return true if the payment method is enabled
	 */
	@JsAccessible
	public boolean hasPagoMovil() {
		ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
		if (config.getPinPadPuerto() != null && !config.getPinPadPuerto().isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Get the pinpad type
	 * @return the configured pinpad type
	 */
	@JsAccessible
	public String pinpadType() {
		ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
		return config.getPinPadTipo();
	}

	/**
	 * Print payment or refund invoice 
	 *  
	 * @param jsonPaymentData Payment received (Json)
	 * @param jasperreportFileFormat Source receipt to print
	 * @return true it the impression was correct, false otherwise
	 */
	@JsAccessible
	public boolean printBill(String jsonPaymentData, String jasperreportFileFormat) {
		// Boolean.FALSE is auto-unboxed to the primitive return value.
		if ( jsonPaymentData == null || jasperreportFileFormat == null) {
			return Boolean.FALSE;
		}
		
		try {
			// Conversion del JSON a PagoVenta
			PagoVenta datosPago = PinPadUtil.jsonToPagoVenta(jsonPaymentData, ConfiguracionTaquilla.getInstance());
			PinPad pinPad = PinPad.getInstance();
			
			// Se actualiza última impresión de recibo de pago
			ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
			// The format is recorded before printing, so rePrintBill reuses it even when this
			// print then fails. The receipt itself is not recorded here; the async "payment" case
			// stores it.
			config.setLastPaymentFormat(jasperreportFileFormat);

			return pinPad.imprimirReciboPago(datosPago, jasperreportFileFormat, Locale.getDefault());
		} catch (Exception e) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeMethods.printBill]: Exception. Error printing the payment receipt ", e);
		}
		return Boolean.FALSE;
	}

	/**
	 * Re-Print the last payment invoice 
	 *  
	 * @return true it the impression was correct, false otherwise
	 */
	@JsAccessible
	public boolean rePrintBill() {
		try {
			ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
			// Pairs the receipt stored by the last async "payment" with the format stored by the
			// last printBill. Any exception from the lookups or the print is logged and turned
			// into false.
			PagoVenta datosPago = config.getLastPaymentReceipt();
			String archivo = config.getLastPaymentFormat();
			PinPad pinPad = PinPad.getInstance();
			
			return pinPad.imprimirReciboPago(datosPago, archivo, Locale.getDefault());
			
		} catch (Exception e) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeMethods.printBill]: Exception. Error printing the payment receipt ", e);
		}
		return Boolean.FALSE;
	}

	/**
	 * Get if the last payment receipt belongs to the given sale
	 * @param idVenta idVenta  
	 * @return true if the last payment receipt has the same sale id
	 */
	@JsAccessible
	public boolean getEsReimpresion(Integer idVenta) {
		try {
			ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
			PagoVenta datosPago = config.getLastPaymentReceipt();
			
			if (datosPago != null) {
				// Comparing intValue avoids Integer identity comparison. A null idVenta, or a
				// receipt with no sale id, throws inside the try and yields false.
				if (datosPago.getIdVenta().intValue() == idVenta.intValue()) {
					return Boolean.TRUE;
				}
			}
		} catch (Exception e) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeMethods.printBill]: Exception. Error printing the payment receipt ", e);
		}
		return Boolean.FALSE;
	}

	
	/**
	 * Store a configuration variable if the value parameter is null, 
	 * does nothing
	 * @param param Name of the configuration parameter
	 * @param value Value of the configuration parameter
	 */
	@JsAccessible
	public void setParamConfig(String param, String value) {
		if (param != null && value != null) {
			// Setting and saving happen only together, so a null value skips both and nothing is
			// written.
			ConfiguracionTaquilla.setParametroConfig(param, value);
			ConfiguracionTaquilla.getInstance().guardarConfiguracionTaquilla();
		}
	}

	/**
	 * Get a configuration variable
	 * @param param Name of the configuration parameter
	 * @return The corresponding value
	 */
	@JsAccessible
	public String getParamConf(String param) {
		if (param != null) {
			return ConfiguracionTaquilla.getParametroConfig(param);
		}
		return null;
	}

	/**
	 * Get the entire Json containing the configuration of the boxoffice
	 * @return the Json string
	 */
	@JsAccessible
	public String getCompleteConf() {
		return ConfiguracionTaquilla.getInstance().getConfiguracionJson();
	}

	/**
	 * Update the entire configuration file with the received one 
	 * @param json JSON string with configuration
	 */
	@JsAccessible
	public void setCompleteConf(String json) {
		ConfiguracionTaquilla.getInstance().setConfiguracionJson(json);
	}

	/**
	 * Print the tickets
	 * @param xmlFormat the tickets in xml format
	 * @return an array with the barcode of unprinted tickets
	 */
	@JsAccessible
	public String[] print(String xmlFormat) {
		// Null or empty input returns null, which is the same value a fully successful print
		// returns.
		if (xmlFormat == null || "".equalsIgnoreCase(xmlFormat)) {
			return null;
		}
		String[] arrayCodigosBarrasImpresionErronea = null;

		LogBoxoffice.LOGGER_BOXOFFICE.info("[BoxOfficeMethods.print]: Imprimiendo entradas");
		List<String> codigosBarrasImpresionErronea = ImpresionTaquillaUtil.imprimir(xmlFormat, Locale.getDefault());

		// The array is built only when at least one barcode failed; on full success the still-null
		// variable is returned.
		if (codigosBarrasImpresionErronea != null && !codigosBarrasImpresionErronea.isEmpty()) {
			arrayCodigosBarrasImpresionErronea = new String[codigosBarrasImpresionErronea.size()];
			arrayCodigosBarrasImpresionErronea = codigosBarrasImpresionErronea.toArray(arrayCodigosBarrasImpresionErronea);
			LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeMethods.print]: Error al imprimir las entradas con código de barras: " + Arrays.toString(arrayCodigosBarrasImpresionErronea));
			return arrayCodigosBarrasImpresionErronea;
		}
		LogBoxoffice.LOGGER_BOXOFFICE.info("[BoxOfficeMethods.print]: Fin impresión ");
		
		return arrayCodigosBarrasImpresionErronea;
	}

	/**
	 * Initialize/Connect to the pinpad with the default configuration
	 */
	@JsAccessible
	public boolean initPinpad() {
		// Catching Throwable means even an Error during pinpad start-up reaches JavaScript as
		// false rather than as an exception.
		boolean init = false;
		try {
			ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
			PinPad pinPad = PinPad.getInstance();
			pinPad.inicializa(config);
			init = true;
		} catch (Throwable e) {
			init = false;
			LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeMethods.initPinpad] Error inicialitation PinPad.", e);
		}
		return init;
	}

	/**
	 * Set Currency
	 * @param currency
	 */
	@JsAccessible
	public void setCurrency(String currency) {
		ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
		config.setCurrencyJson(currency);
	}

	/**
	 * Set mode application box_office 
	 * @param boxOffice identify the application is box-office
	 * @param activate identify the mode must be activated or disactivated
	 */
	@JsAccessible
	public void restartModeApplication(Boolean boxOffice, Boolean activate) {
		ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
		// Both flags must be true to set "box_office"; any other pair clears the mode. A null
		// argument throws on unboxing before anything is saved.
		if (boxOffice && activate) {
			config.setModeApplication("box_office");
		} else {
			config.setModeApplication("");
		}
		
		// The kiosk token is cleared and the configuration saved on every call. The application
		// then shuts down through exit().
		config.setKioskToken("");
		
		config.guardarConfiguracionTaquilla();
		
		exit();
	}
	
	/**
	 * Load files in cache
	 * @param idEmpresa business identifier
	 * @param idRecinto identifier of the space
	 * @param idEvento identifier of the event
	 */
	@JsAccessible
	public void loadEventInfo(Double idEmpresa, Double idRecinto, Double idEvento) {
		// JavaScript numbers arrive as Double, so all three ids are required before they are
		// rounded to int.
		if (idEmpresa == null || idRecinto == null || idEvento == null) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeMethods.loadEventInfo]: Error in call parameters: " + idEmpresa + ", " + idRecinto + ", " + idEvento);
			return;
		}
		Integer idEmpresaInt = null;
		Integer idRecintoInt = null;
		Integer idEventoInt = null;
		if (idEmpresa != null) {
			// Math.round then cast: 12.0 becomes 12 and 3.6 becomes 4. A value beyond int range
			// wraps when the long result is cast.
			idEmpresaInt = (int) Math.round(idEmpresa);
		}
		if (idRecinto != null) {
			idRecintoInt = (int) Math.round(idRecinto);
		}
		if (idEvento != null) {
			idEventoInt = (int) Math.round(idEvento);
		}
		
		LogBoxoffice.LOGGER_BOXOFFICE.info("[BoxOfficeMethods.loadEventInfo]: Loading company files " + idEmpresa + ", recinto: " + idRecinto + ", evento: " + idEvento);
		
		ArchivosCacheUtil descargaArchivos = new ArchivosCacheUtil(idEmpresaInt, idRecintoInt, idEventoInt);
		// The download runs on a new non-daemon thread, and the method returns at once without
		// reporting any result to the page.
		new Thread(descargaArchivos).start();
	}

	/**
	 * Get name default Printer from OS 
	 * @return name default Printer from OS
	 */
	@JsAccessible
	public String getDefualtPrinter() {
		PrintService defaultPrinter = PrintServiceLookup.lookupDefaultPrintService();
		// Null when the operating system reports no default printer.
		return defaultPrinter != null ? defaultPrinter.getName() : null;
	}
	
	/**
	 * Get all names printers from OS
	 * @return names printers from OS
	 */
	@JsAccessible
	public List<String> getAllPrinters() {
		ArrayList<String> allPrinters = new ArrayList<String>();
		// Null flavor and attributes ask for every print service, so the list is empty only when
		// none is installed.
		PrintService printers[] = PrintServiceLookup.lookupPrintServices(null, null);
		for (PrintService printer: printers) {
			allPrinters.add(printer.getName());
		}
		return allPrinters;
	}
	
	/**
	 * Register POS System Info
	 * @throws InterruptedException
	 */
	@JsAccessible
	public void registerPosSystemInfo() throws InterruptedException {
		MainBrowserController.executePosSystemInfoFunction(mainBrowser);
	}
	
	/**
	 * Exit + SystemInfo
	 * @throws InterruptedException
	 */
	@JsAccessible
	public void exitRegister() throws InterruptedException {
		// The activity log is updated before the system info is sent and the application closed.
		ActivityLogger activityLogger = ActivityLogger.getInstance();
		activityLogger.updateLastActivityLog();
		MainBrowserController.executePosSystemInfoFunction(mainBrowser);
		exit();
	}
	
	/**
	 * Exit the box office application
	 */
	@JsAccessible
	public void exit() {
		try {
			PinPad pinPad = PinPad.getInstance();
			// The pinpad is released only when initialized. The inner catch lets shutdown continue
			// after a failed release, and the outer one covers a failing getInstance.
			if (pinPad != null && pinPad.isInitialized()) {
				try {
					pinPad.libera();
				} catch (Throwable e) {
					LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeMethods.exit] Error to free PinPad.", e);
				}
			}
		} catch (Throwable e) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeMethods.exit] Error to free PinPad.", e);
		}
		
		System.out.println("Exit Ticketera box-office");
		LogBoxoffice.LOGGER_BOXOFFICE.info("[BoxOfficeMethos.exit]: Closing BoxOffice");
		
		// Finalizar el hilo de tareas periódicas
		mainBrowserController.closeThreadPeriodicTasks();
		
		mainBrowser.close();
		
		engine.close();
		
		Platform.exit();
	}
	
	
	/**
	 * Listar puertos serie o paralelo
	 * @return List String
	 */
	public List<String> getPorts(Integer tipo) {
		return PuertosUtil.getPuertos(tipo);
	}

	/**
	 * Devuelve la lista de tipos de PinPad.
	 * @return La lista de tipos de PinPad.
	 */
	@JsAccessible
	public List<String> getPinPadTypes() {
		return ConstantesConfiguracionTaquilla.tiposPinPad;
	}
	
	/**
	 * Devuelve la lista de posibles valores para el tipo de paridad.
	 * 
	 * @return La lista de posibles valores para el tipo de paridad.
	 */
	public static final String paridadPinPad[] = {"N", "Y"};
	/**
	 * The shared static array itself is returned, not a copy, so every caller sees the same
	 * instance.
	 */
	@Deprecated
	public String[] getParity() {
		return paridadPinPad;
	}

	/**
	 * Devuelve la lista de posibles valores para el bit de paro.
	 * @return La lista de posibles valores para para el bit de paro.
	 */
	public static final String bitParoPinPad[] = {"1"};
	@Deprecated
	public String[] getBitStop() {
		return bitParoPinPad;
	}

	/**
	 * Devuelve la lista de posibles valores para la velocidad.
	 * 
	 * @return La lista de posibles valores para la velocidad.
	 */
	public static final String velocidadesPinPad[] = {"19200"};
	@Deprecated
	public static String[] getSpeed() {
		return velocidadesPinPad;
	}

	/**
	 * Devuelve la lista de posibles valores para el número de bits de datos.
	 * @return La lista de posibles valores para el número de bits de datos.
	 */
	public static final String bitDatosPinPad[] = {"8"};
	public static String[] getBitsData() {
		return bitDatosPinPad;
	}
	
	public String[] getUrlPinPad() {
		return ConstantesConfiguracionTaquilla.urlPinPad;
	}
	
	public String[] getDeclineChip() {
		return ConstantesConfiguracionTaquilla.declinarPorChip;
	}
	
	/**
	 * Track user activity, such as passes sold and redeemed
	 * Can also be invoked to signal user logins, by passing no
	 * extra parameters 
	 * @param userId Authenticated userId
	 * @param products Products sold in the sale
	 * @param tickets Tickets sold in the sale
	 * @param amount Total amount of the sale
	 * @param printedTickets Number of tickets printed
	 */
	@JsAccessible
	public void trackPosActivity(Integer userId, Integer products, Integer tickets, Double amount, Integer printedTickets) {
		// Only users that already have a PosActivity are tracked; an unknown userId is ignored
		// silently.
		ActivityLogger activityLog = ActivityLogger.getInstance();
		if (activityLog.getPosActivity(userId) != null) {
			PosActivity activity = activityLog.getPosActivity(userId);
			// The sale counts are added only when all three are present. For example, products 2,
			// tickets 3 and a null amount add 0, 0 and 0.0, which is what a login call with no
			// extras also does.
			if (products != null && tickets != null && amount != null) {
				activity.incrementSellings(products, tickets, amount);
			} else {
				activity.incrementSellings(0, 0, 0.0);
			}
			if (printedTickets != null) {
				activity.incrementPrintedTickets(printedTickets);
			} else {
				activity.incrementPrintedTickets(0);
			}
		}
	}

	/**
	 * Executes a function returning the value asynchronously calling a callback
	 * @param nameFunction name of asynchronous function
	 * @param parameters parameter (string)
	 * @param callBack name of the JavaScript callback function
	 */
    @JsAccessible
	public void executesAsynchronousFunction(String nameFunction, JsArray parameters, String callBack) {
		final String LOG_METHOD_NAME = "executesAsynchronousFunction";
		LogBoxoffice.LOGGER_BOXOFFICE.info("[" + LOG_CLASS_NAME + "." + LOG_METHOD_NAME + "]"
				+ ": init. nameFunction: " + nameFunction + ", callBack: " + callBack);
		// A separate thread is started for each call, so the JavaScript call returns at once and
		// the result arrives only through the callback. The daemon flag keeps these threads from
		// holding the JVM open at exit.
		final Thread thread = new Thread(new ThreadAsynchronousOperation(nameFunction, parameters, callBack), "AsynchronousOperation");
		thread.setDaemon(true);
		thread.start();
	}
	
    /**
     * Class used for launching the thread and lets the user wait
     */
    @JsAccessible
    class ThreadAsynchronousOperation implements Runnable {
    	
    	// Each call keeps its own function, parameters and callback
    	private final String nameAsynchronousFunction;
    	/**
    	 * Each call's function name, parameters and callback are held in final fields of its own
    	 * runner, so concurrent calls do not overwrite one another.
    	 */
    	private final JsArray asynchronousParameters;
    	private final String callBackAsynchronousFunction;
    	
    	public ThreadAsynchronousOperation(String nameFunction, JsArray parameters, String callBack) {
    		this.nameAsynchronousFunction = nameFunction;
    		this.asynchronousParameters = parameters;
    		this.callBackAsynchronousFunction = callBack;
    	}

		public void run() {
			// With no main frame nothing runs and no callback is made, but the end line below is
			// still logged.
			mainBrowser.mainFrame().ifPresent(frame -> {
				// The document object is passed as the receiver (this) for every callback
				// invocation.
				JsObject document = frame.executeJavaScript("document");
				
				// The callback name is evaluated as a JavaScript expression. If it yields no
				// function, the operation is skipped entirely, not just the reply.
				JsFunction callBackFunction = frame.executeJavaScript(callBackAsynchronousFunction);
				if (callBackFunction == null) {
					return;
				}
				
				// A name matching no case does nothing and never calls back;
				// "registerPosSystemInfo" and "exitRegister" run but also never invoke the
				// callback.
				switch(nameAsynchronousFunction) {
					case "registerPosSystemInfo": {
						try {
							registerPosSystemInfo();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					break;
					
					case "exitRegister": {
						try {
							exitRegister();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					break;
					
					case "printBill": {
						boolean result = false;
				    	// Both the payment JSON (index 0) and the report format (index 1) are
				    	// required; otherwise the callback receives false.
				    	if (asynchronousParameters != null && asynchronousParameters.get(0L) != null && asynchronousParameters.get(1L) != null) {
				    		final String pagosVenta = asynchronousParameters.get(0L);
				    		final String archivo = asynchronousParameters.get(1L);
			    			try {
						    	// Conversion del JSON a PagoVenta
				    			PagoVenta datosPago = PinPadUtil.jsonToPagoVenta(pagosVenta, ConfiguracionTaquilla.getInstance());
				    	    	final PinPad pinPad = PinPad.getInstance();

				    	    	// Se actualiza la última impresión del recibo en la configuración de la taquilla
				    			ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
				    	    	config.setLastPaymentFormat(archivo);

				    			result = pinPad.imprimirReciboPago(datosPago, archivo, Locale.getDefault());
				    		} catch (Exception e) {
				    			LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeMethods.creditPayment]: Error printing the payment receipt. ", e);
				    		}
				    	}
				    	// llamar función
				    	if (callBackFunction != null) {
							callBackFunction.invoke(document, result);
						}
					}
					break;
					
					case "test": {
						String parameterResponse = new String();
						// 160 sleeps of 500 ms keep the thread busy for about 80 seconds, then an
						// empty string is passed to the callback.
						for (int iCont = 0; iCont < 160; iCont ++) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								LogBoxoffice.LOGGER_BOXOFFICE.error("[ThreadAsynchronousOperation.run]: InterruptedException. ", e);
								e.printStackTrace();
							}
						}
				    	if (callBackFunction != null) {
							callBackFunction.invoke(document, parameterResponse);
						}
					}
					break;
					
					case "payment": {
						String jsonPaymentResult = null;
						if (asynchronousParameters != null && asynchronousParameters.get(0L) != null) {
							final String jsonPayment = asynchronousParameters.get(0L);
							if (jsonPayment != null) {
						    	// The conversion sits outside the try, so an exception from it
						    	// ends the thread without invoking the callback.
						    	PagoVenta payment = PinPadUtil.jsonToPagoVenta(jsonPayment, ConfiguracionTaquilla.getInstance());
						    	PagoVenta resultadoPagoVenta;
					    		try {
							    	final PinPad pinPad = PinPad.getInstance();
							    	final ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
							    	resultadoPagoVenta = pinPad.cobrar(payment);
							    	// The charged result becomes the last receipt read by
							    	// rePrintBill and getEsReimpresion. If cobrar throws, the
							    	// previous receipt stays and the callback receives null.
							    	config.setLastPaymentReceipt(resultadoPagoVenta);
							    	jsonPaymentResult = PinPadUtil.pagoToJson(resultadoPagoVenta);
					    		} catch (Exception e) {
					    			LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeMethods.creditPayment]: Error to collect. ", e);
					    		}
							}
						}
						// llamar función
				    	if (callBackFunction != null) {
							callBackFunction.invoke(document, jsonPaymentResult);
						}
					}
					break;
					
					case "refund": {
						String jsonRefundResult = null;
						if (asynchronousParameters != null && asynchronousParameters.get(0L) != null) {
							final String parametrosEntrada = asynchronousParameters.get(0L);
							if (parametrosEntrada != null) {
								// As in "payment", a conversion exception escapes the try and
								// skips the callback. A refund result is never stored as the last
								// receipt.
								PagoVenta pagoVenta = PinPadUtil.jsonToPagoVenta(parametrosEntrada, ConfiguracionTaquilla.getInstance());
								try {
									PinPad pinPad = PinPad.getInstance();
									jsonRefundResult = PinPadUtil.pagoToJson(pinPad.devolver(pagoVenta));
								} catch (Exception e) {
									LogBoxoffice.LOGGER_BOXOFFICE.error("[BoxOfficeMethods.returnCredit]: Exception. Error when cancelling payment " + pagoVenta, e);
								}
							}
						}
						// llamar función
						if (callBackFunction != null) {
							callBackFunction.invoke(document, jsonRefundResult);
						}
					}
					break;

					// Does the same as initPinpad, but reports the outcome through the callback
					// instead of returning it.
					case "initPinPad": {
						// iniciar PinPad
						boolean init = false;
						try {
							ConfiguracionTaquilla config = ConfiguracionTaquilla.getInstance();
							PinPad pinPad = PinPad.getInstance();
							pinPad.inicializa(config);
							init = true;
						} catch (Throwable e) {
							init = false;
							LogBoxoffice.LOGGER_BOXOFFICE.error("[ThreadAsynchronousOperation.run] Error inicialitation PinPad. ", e);
						}
						// llamar función
						if (callBackFunction != null) {
							callBackFunction.invoke(document, init);
						}
					}
					break;
				}
			}); // end mainBrowser.mainFrame()
			
			// The early return inside the lambda leaves only the lambda, so this line is logged
			// for every run, including skipped ones.
			LogBoxoffice.LOGGER_BOXOFFICE.info("[ThreadAsynchronousOperation.run]"
					+ ": end. nameFunction: " + nameAsynchronousFunction + ", callBack: " + callBackAsynchronousFunction);
		}
    }
}
