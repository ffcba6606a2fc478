package es.caldevel.boxoffice.pinpad;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.util.LogBoxoffice;
import es.caldevel.datos.PagoVenta;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton that hands each pinpad operation to the worker thread started by startThread. The
 * caller blocks by polling until the worker finishes or the wait runs out.
 */
public class PinPad {
	
	private static final String LOG_CLASS_NAME = "PinPad";
	
	private static PinPad instancia;
	
	private PinPadInterface pinpad;
	
	public static final String PINPAD_ZALBETRO 				= "ZALBETRO";
	public static final String PINPAD_REDSYS 				= "REDSYS";
	public static final String PINPAD_REDSYS_DESATENDIDO 	= "REDSYS_DESATENDIDO";
	public static final String PINPAD_ADYEN 				= "ADYEN";
	public static final String PINPAD_DUMMY 				= "DUMMY";
	public static final String PINPAD_HSBC 					= "HSBC";
	
	// Número de esperas de 10 ms
	private static final int MAX_TIMEOUT_THREAD				= 12000;		// 120 segundos

	
	// Variables para la compunicación con el Thread
	private volatile String method;						// property method to excecute
	private volatile Object[] inputParameters; 			// property for the input parameters
	private volatile Object outputParameter;				// output parameter from the override method
	private volatile Exception exception;				// exception thrown by the override method
	/**
	 * 0 = idle, 1 = requested, 3 = picked up by the worker, 2 = done.
	 */
	private final AtomicInteger status = new AtomicInteger(0);	// status  of method thead executed
	private static final int OPERATION_INITIATED 	= 1;	// operation requested
	private static final int OPERATION_COMPLETED 	= 2;	// operation completed
	private static final int OPERATION_IN_PROGRESS 	= 3;	// operation in process	
	
	//Constructor
	private PinPad() {
		
	}
	
	//Singleton
	public static PinPad getInstance() {
		if (instancia == null) {
			instancia = new PinPad();
		}
		return instancia;
	}
	
	/**
	 * 
	 * @param config
	 * @return
	 * @throws Exception
	 */
	public Boolean inicializa(ConfiguracionTaquilla config) throws Exception {
		
		// For an unknown type it returns false and leaves any previous pinpad in place.
		if(PINPAD_ZALBETRO.equals(config.getPinPadTipo())) {
			this.pinpad = new PinPadZalbetro();
		}else if(PINPAD_REDSYS.equals(config.getPinPadTipo())) {
			this.pinpad = new PinPadRedsys();
		}else if(PINPAD_ADYEN.equals(config.getPinPadTipo())) {
			this.pinpad = new PinPadAdyen();
		}else if(PINPAD_DUMMY.equals(config.getPinPadTipo())) {
			this.pinpad = new PinPadDummy();
		}else if(PINPAD_REDSYS_DESATENDIDO.equals(config.getPinPadTipo())) {
			this.pinpad = new PinPadRedsysDesatendido();
		}else if(PINPAD_HSBC.equals(config.getPinPadTipo())) {
			this.pinpad = new PinPadHsbc();
		}else {
			return false;
		}
	
		Object[] inputParameters = {config};
		
		// Needs the worker from startThread running; otherwise this waits 120 s and returns null.
		return (Boolean) startProcess("inicializa",inputParameters);

	}
	
	/**
	 * 
	 * @throws Exception
	 */
	public void libera() throws Exception {
		
		// The worker's libera case reads no parameters, so null is passed.
		Object[] inputParameters = null;
		startProcess("libera", inputParameters);

	}
	
	/**
	 * 
	 * @param pagoVenta
	 * @return
	 * @throws Exception
	 */
	public PagoVenta cobrar(PagoVenta pagoVenta) throws Exception {
		
		Object[] inputParameters = { pagoVenta };	
		return (PagoVenta) startProcess("cobrar",inputParameters);

	}
	
	/**
	 * 
	 * @param pagoVenta
	 * @return
	 * @throws Exception
	 */
	public PagoVenta devolver(PagoVenta pagoVenta) throws Exception {

		Object[] inputParameters = {pagoVenta};
		return (PagoVenta) startProcess("devolver",inputParameters);
	}
	/**
	 * 
	 * @param config
	 * @return
	 * @throws Exception
	 */
	public Boolean probar(ConfiguracionTaquilla config) throws Exception {
		
		Object[] inputParameters = {config};
		
		return (Boolean) startProcess("probar",inputParameters);

	}
	
	/**
	 * 
	 * @param pago
	 * @param declinarChip
	 * @param modo
	 * @return
	 * @throws Exception
	 */
	public Boolean simularPago(PagoVenta pago, Boolean declinarChip, String modo) throws Exception {

		Object[] inputParameters = {pago, declinarChip, modo};
		return (Boolean) startProcess("simularPago",inputParameters);

	}
	
	/**
	 * 
	 * @return
	 * @throws Exception
	 */
	public Boolean cargaLlave() throws Exception {
		
		Object[] inputParameters = null;
		return (Boolean) startProcess("cargaLlave",inputParameters);

	}
	
	/**
	 * Print in the PinPad the payment receipt
	 * 
	 * @param pagosVenta
	 * @param archivo
	 * @param defaultLanguage
	 * @return
	 */
	public Boolean imprimirReciboPago(PagoVenta pagosVenta, String archivo, Locale defaultLanguage) {
		// Stays false only when startProcess throws. A timed-out call makes ok null.
		Boolean ok = false;
		
		try {
			Object[] inputParameters = {pagosVenta, archivo, defaultLanguage};
			ok = (Boolean) startProcess("imprimirReciboPago",inputParameters);
		}catch(Exception e) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPad.imprimirReciboPago]: Error printing the pinpad receipt: " + archivo + "\n    " + pagosVenta.toString());
			e.printStackTrace();
		}
		
		return ok;
	}
	
	public void startThread() {
		
		final Thread dt = new Thread(new ThreadPinPad(), "PinPad");
		// Daemon, so a running worker does not keep the JVM alive.
		dt.setDaemon(true);
		dt.start();
        
	}
	
	// One operation at a time: a second caller waits here until the first one returns.
	public synchronized Object startProcess(String method, Object[] inputParameters) throws Exception {
		
		LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPad.startProcess]: method " + method);
		
		this.method = method;
		this.inputParameters = inputParameters;
		this.status.set(OPERATION_INITIATED);
		
		int timeout = MAX_TIMEOUT_THREAD;
		do {
			// Checked before decrementing, so the caller gives up after 12000 sleeps. The worker
			// may still finish the request later, but that no longer marks a newer request done.
			if(timeout <= 0) {
				LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPad.startProcess]: Error to process " + method);
				return null;
			}
			--timeout;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (status.get() != OPERATION_COMPLETED);	
		
		// timeout is the remaining count. For example, 11990 means about 10 sleeps, or roughly 100
		// ms.
		LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPad.startProcess]: Operatión " + method + " completed. in timeout " + timeout);
		
		// Back to idle before returning. An exception of the operation reaches the caller.
		this.status.set(0);
		if (this.exception != null) {
			throw this.exception;
		}
		return this.outputParameter ;	
	}
	
	class ThreadPinPad implements Runnable {
		
	    @Override
		public void run() {
	    	
	    	boolean finalizar = false;
	    	
			LogBoxoffice.LOGGER_BOXOFFICE.debug("[PinPad.run]: Launches de maintenance tasks of BBDD");
	    	
	   		while (!finalizar) {
	        try {
	        	
	            // The worker checks every 100 ms, so each request can wait up to about 100 ms
	            // before it starts.
	            Thread.sleep(100);	
	            
	        } catch (InterruptedException e) {
	        	
	            LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPad.run]: InterruptedException. " + e);
	            
	            // After an interrupt the worker ends, and every later startProcess call times out.
	            finalizar = true;
	            Thread.currentThread().interrupt(); // very important
	            return;
	        }
	        
	        try {

		        // Marked in progress before dispatch so the same request is not run twice.
		        if (method != null && status.compareAndSet(OPERATION_INITIATED, OPERATION_IN_PROGRESS)) {		        
		        	
		        	exception = null;
		        	
		        	LogBoxoffice.LOGGER_BOXOFFICE.info("[ThreadPinPad.run]: Operation " + method + " input parameter " + inputParameters);
		        	        	
					// A method name matching no case still ends as completed, returning whatever
					// outputParameter already held.
					switch (method) {
				/**
				 * 
				 * inicializa 	-  inicia la conexión con el pinpad.
				 *
				 */
						case "inicializa": {
							
							ConfiguracionTaquilla config = (ConfiguracionTaquilla) inputParameters[0];
							outputParameter = PinPad.getInstance().pinpad.inicializa(config);
							
							break;
						}
				/**
				 * 
				 * libera 	-  libera la conexión con el pinpad.
				 *
				 */
						case "libera": {
							
							
							PinPad.getInstance().pinpad.libera();
							
							break;
						}	
				/**
				 * 
				 * cobrar	- Pide la cantidad para el cobro y retorna el 
				 * 			  resultado en un objeto PagoVenta.
				 */
						case "cobrar": {
							PagoVenta payment = (PagoVenta) inputParameters[0];
							outputParameter = PinPad.getInstance().pinpad.cobrar(payment);
							break;
						}
				/**
				 * 
				 * devolver	- Pide la cantidad para devolver y retorna el resultado 
				 * 				en un objeto PagoVenta.
				 */
						case "devolver": {

							PagoVenta refund = (PagoVenta) inputParameters[0];
							outputParameter = PinPad.getInstance().pinpad.devolver(refund);
							break;
						}
				/**
				 * 
				 * probar	- Realiza una prueba del pinpad y retorna el resultado.
				 */
						case "probar": {
							
							ConfiguracionTaquilla configTest = (ConfiguracionTaquilla) inputParameters[0];
							outputParameter = PinPad.getInstance().pinpad.probar(configTest);			
							break;
						}
				/**
				 * 
				 * simularPago	- Hace una simulación del pago devolviendo el resultado del proceso.
				 */
						case "simularPago": {
							
							PagoVenta paymentTest = (PagoVenta) inputParameters[0];
							Boolean declinarChip = (Boolean) inputParameters[1];
							String mode = (String) inputParameters[2];
							outputParameter = PinPad.getInstance().pinpad.simularPago(paymentTest, declinarChip, mode);			
							break;
						}
				/**
				 * 
				 * cargaLlave	- Carga llave en el pinpad y retorna el resultado.
				 */
						case "cargaLlave": {
							
							outputParameter = PinPad.getInstance().pinpad.cargaLlave();			
							break;
						}
				/**
				 * 
				 * imprimirReciboPago	- Imprime el recibo de pago en el mismo PinPad.
				 */
						case "imprimirReciboPago": {

							PagoVenta paymentPrint = (PagoVenta) inputParameters[0];
							String file = (String) inputParameters[1];
							Locale defaultLanguage = (Locale) inputParameters[2];
							outputParameter = PinPad.getInstance().pinpad.imprimirReciboPago(paymentPrint, file, defaultLanguage);			
							break;
						}
					}
					// A request made after this one timed out stays requested, for the next pass.
					status.compareAndSet(OPERATION_IN_PROGRESS, OPERATION_COMPLETED);
	        	}
	        } catch (Exception e) {
	        	LogBoxoffice.LOGGER_BOXOFFICE.error("[ThreadPinPad.run]: Exception to process method " + method, e);
	        	exception = e;
	        	status.compareAndSet(OPERATION_IN_PROGRESS, OPERATION_COMPLETED);
				} 
		    }
	    }
	    
	}
	
	/**
	 *Check if the interface exist to connect with the Pinpad
	 * 
	 * @return
	 */
	public Boolean isInitialized() {
		// True once inicializa picked a type, even if the device's own inicializa returned false
		// or timed out.
		if (this.pinpad != null) {
			return true;
		}else {
			return false;
		}
			
	}

}
