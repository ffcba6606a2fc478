package es.caldevel.boxoffice.pinpad;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.datos.RecordTypeHsbc;
import es.caldevel.boxoffice.util.LogBoxoffice;
import es.caldevel.boxoffice.util.PuertosUtil;
import es.caldevel.datos.EstadoPago;
import es.caldevel.datos.PagoVenta;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * Implementaci&oacute;n del interfaz PinPadInterface para el PinPad HSBC
 * conectado por puerto serie
 * 
 */
public class PinPadHsbc extends PinPadBase implements PinPadInterface {

	private static final byte STX = 2;

	private static final String PROTOCOL_VERSION = "04";

	private static final byte ETX = 3;

	private static final byte ACK = 6;

	private static final byte NAK = 0x15;

	/* Variable para el identificador del puerto */
	private CommPortIdentifier portIdentifier = null;

	/* Variables asociadas al puerto y su comunicación */
	private static CommPort commPort = null;

	private static SerialPort serialPort = null;

	private static InputStream in = null;

	private static OutputStream out = null;

	private static boolean pinpadWorking = false;

	private static final String TRANSACTION_PLAN_TERMINAL_STATUS = "00";

	private static final String TRANSACTION_PLAN_SALE_TRANSACTION = "01";

	private static final String TRANSACTION_PLAN_VOID_TRANSACTION = "02";

	private static final String TRANSACTION_PLAN_REFUND_TRANSACTION = "03";

	private static final String TRANSACTION_PLAN_REPRINT_TRANSACTION = "04";

	private static final String TRANSACTION_PLAN_SETTLEMENT = "05";

	private static final String TRANSACTION_PLAN_TERMINAL_INFORMATION = "06";

	private static final String TRANSACTION_PLAN_SET_BITMAP_RESPONSE = "07";

	private static final String CURRENCY_MXN = "484";

	private static final String CURRENCY_USD = "840";

	private static final int MAX_SECOND_TO_READER_PINPAD = 30;

	/* Inicialización: inicializar el puerto de comunicación desde el boxoffice con
	 * el PinPad 
	 *
	 * @param config configuración del boxoffice
	 * @return Boolean resultado de la inicialización
	 * @exception Exception excepción que se produce al inicializar*/
	@Override
	public Boolean inicializa(ConfiguracionTaquilla config) throws Exception {
		// A configured port name wins. An empty one falls through to auto-detection below.
		if (config != null) {
			String puertoConf = config.getPinPadPuerto();
			if (puertoConf != null) {
				this.portName = puertoConf;
			}
		}

		if (this.portName == null || this.portName.length() == 0) {
			// Takes the first serial port that PuertosUtil.getPuertos returns, past its "EMPTY" entry.
			for (final String puertoLista : PuertosUtil.getPuertos(CommPortIdentifier.PORT_SERIAL)) {
				if ("EMPTY".equals(puertoLista)) {
					continue;
				}
				try {
					this.portName = puertoLista;
					break;
				} catch (Exception e) {
					LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.inicializa] Error recovering available ports ", e);
				}
			}
		}

		boolean abierto = false;
		if (this.portName != null) {
			this.portIdentifier = CommPortIdentifier.getPortIdentifier(this.portName);
			if (this.portIdentifier.isCurrentlyOwned()) {
				LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.inicializa] Error: Port is currently in use");
			} else {
				// The open gives up after 2000 ms.
				this.commPort = this.portIdentifier.open(this.getClass().getName(), 2000);
				if (this.commPort instanceof SerialPort) {
					// The port and its streams are static, so every instance shares the port
					// opened last.
					this.serialPort = (SerialPort) this.commPort;
					// 9600 baud, 8 data bits, 1 stop bit, no parity.
					this.serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
					// The readers below poll: a read must come back empty, not block, when no data waits.
					this.serialPort.enableReceiveTimeout(100);
					this.in = this.serialPort.getInputStream();
					this.out = this.serialPort.getOutputStream();
					abierto = true;
				} else {
					LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.inicializa] Error: Only serial ports are handled by this example.");
				}
			}
		}

		// True only when the serial port was opened with its streams: a busy or non-serial port
		// gives false.
		return abierto;
	}

	/* Liberación: liberar los recursos asociados a la comunicación entre el 
	 * PinPad y el boxoffice
	 *
	 * @exception Exception excepción que se produce al liberar */
	@Override
	public void libera() throws Exception {
		// The streams are closed before the port.
		if (this.out != null) {
			this.out.close();
		}

		if (this.in != null) {
			this.in.close();
		}

		// For a serial port, serialPort and commPort are the same object, so close is reached
		// through both references.
		if (this.serialPort != null) {
			this.serialPort.close();
		}

		if (this.commPort != null) {
			this.commPort.close();
		}

		if (this.portIdentifier != null) {
		}
	}

	/* Cobrar el pago con el PinPad
	 *
	 * @param pagoVenta PagoVenta 
	 * @exception Exception excepción que se produce al cobrar con el pinpad*/ 
	@Override
	public PagoVenta cobrar(PagoVenta pagoVenta) throws Exception {

		if (pagoVenta != null) {
			// Componemos el mensaje HSBC
			StringBuilder message = new StringBuilder();
			message.append(RecordTypeHsbc.getCommand(RecordTypeHsbc.TRANSACTION_PLAN, TRANSACTION_PLAN_SALE_TRANSACTION));
			// The amount is sent in whole cents, so 123.45 becomes "12345". Math.round gives a
			// long, and the int cast keeps amounts intact only up to 21,474,836.47.
			message.append(RecordTypeHsbc.getCommand(RecordTypeHsbc.TRANSACTION_AMOUNT, Integer.toString((int) Math.round(pagoVenta.getImporte().doubleValue() * 100))));
			// Sales are always sent with "484", which responseParser labels as MXN.
			message.append(RecordTypeHsbc.getCommand(RecordTypeHsbc.CURRENCY, CURRENCY_MXN));
			LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.cobrar]  Message send "+message.toString());
			// Solicitud de pago al PinPad
			String result = sendMessage(message.toString());
			LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.cobrar] Response"+result);
			// Parseando la respuesta del PinPad y seteando el pago
			pagoVenta = responseParser(result, pagoVenta);
			LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.cobrar] payment. "+pagoVenta.toString());

			// Chequear estatus recibido por el PinPad
			if (checkStatusOKPinPad() == false){
				// There was a communication problem
				LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.cobrar] There was a problem communicating the OK status to the PinPad.");
				// Any data arriving in the short window after the reply marks the payment KO, even
				// when the reply said "00". checkStatusOKPinPad has already sent NAK for it.
				pagoVenta.setIdEstadoPago(EstadoPago.PAYMENT_KO.getIdEstadoPago());
			}
		}

		return pagoVenta;
	}

	/* Devolver el pago con el PinPad
	 *
	 * @param pagoVenta PagoVenta 
	 * @exception Exception excepción que se produce al devolver */ 
	@Override
	public PagoVenta devolver(PagoVenta pagoVenta) throws Exception {

		if (pagoVenta != null) {
			// Preset to KO so the refund stays KO unless a refund reply with response code "00"
			// arrives.
			pagoVenta.setIdEstadoPago(EstadoPago.ANULACION_KO.getIdEstadoPago());
			// Copies the original reference into ref2 before responseParser may overwrite
			// refPagoTarjeta with the reply's TRANSACTION_IDENTIFIER. A REFERENCES field in the
			// reply replaces ref2.
			pagoVenta.setRefPagoTarjeta2(pagoVenta.getRefPagoTarjeta());
			// Componemos el mensaje HSBC
			StringBuilder message = new StringBuilder();
			message.append(RecordTypeHsbc.getCommand(RecordTypeHsbc.TRANSACTION_PLAN, TRANSACTION_PLAN_REFUND_TRANSACTION));
			message.append(RecordTypeHsbc.getCommand(RecordTypeHsbc.TRANSACTION_AMOUNT, Integer.toString((int) Math.round(pagoVenta.getImporte().doubleValue() * 100))));
			message.append(RecordTypeHsbc.getCommand(RecordTypeHsbc.TRANSACTION_IDENTIFIER, pagoVenta.getRefPagoTarjeta()));
			message.append(RecordTypeHsbc.getCommand(RecordTypeHsbc.CURRENCY, CURRENCY_MXN));
			LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.devolver]  Message send "+message.toString());
			// Solicitud de devolucion al PinPad
			String result = sendMessage(message.toString());
			// Parseando la respuesta del PinPad y seteando el pago
			pagoVenta = responseParser(result, pagoVenta);
			LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.devolver] payment. "+pagoVenta.toString());

			// Chequear estatus recibido por el PinPad
			if (checkStatusOKPinPad() == false){
				// There was a communication problem
				LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.devolver] There was a problem communicating the OK status to the PinPad.");
				// Same rule as for sales: data after the reply turns the refund KO.
				pagoVenta.setIdEstadoPago(EstadoPago.ANULACION_KO.getIdEstadoPago());
			}
		}

		return pagoVenta;
	}

	/* Probar pinpad y probar el envio de comando al puerto
	 *
	 * @param config configuración del boxoffice
	 * @return Boolean siempre TRUE
	 * @exception Exception excepción que se produce al probar con el pinpad*/ 
	@Override
	public Boolean probar(ConfiguracionTaquilla config) throws Exception {
		StringBuilder respuesta = new StringBuilder();

		byte[] messageInByte = null;
		// A configured directory value is sent as the raw message text. Without one, a terminal
		// status request is sent.
		if ((config != null) && (config.getDirectorio() != null)) {
			String message = config.getDirectorio();
			respuesta.append(sendMessage(message));
			LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.probar] Response: "+ respuesta.toString());
		} else {
			respuesta.append(sendMessage(RecordTypeHsbc.getCommand(RecordTypeHsbc.TRANSACTION_PLAN, TRANSACTION_PLAN_TERMINAL_STATUS)));
		}

		try {

			// Enviar el mensaje
			out.write(messageInByte);

			// Leer la respuesta
			respuesta.append(serialReader());
		} catch (Exception e) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.probar] Error testing payment. ", e);

		}
		return Boolean.TRUE;
	}

	/* Simulacion de pago no soportada por este PinPad
	 *
	 * @param pago Pago
	 * @param declinarChip Boolean
	 * @param modo modo
	 * @return Boolean siempre null
	 * @exception Exception excepción que se produce al simular pagos*/ 
	@Override
	public Boolean simularPago(PagoVenta pago, Boolean declinarChip, String modo) throws Exception {
		// This pinpad has no payment simulation, so callers get null rather than FALSE.
		return null;
	}

	/* Lee el puerto y muestra por consola lo recibido del PinPad
	 *
	 * @return Boolean siempre null
	 * @exception Exception excepción al cargar*/ 
	@Override
	public Boolean cargaLlave() throws Exception {
		// Blocks in serialReader for about 31 seconds when nothing arrives, then prints whatever
		// it returned.
		System.out.println(serialReader());

		return null;
	}

	/* Solicita al PinPad la reimpresion del recibo del pago pasado
	 * como parámetro y actualiza el pago con la respuesta
	 *
	 * @param pagoVenta PagoVenta
	 * @param archivo no se utiliza
	 * @param defaultLanguage no se utiliza
	 * @return Boolean resultado
	 * @exception Exception excepción que se produce al imprimir el pago*/ 
	@Override
	public Boolean imprimirReciboPago(PagoVenta pagoVenta, String archivo, Locale defaultLanguage) throws Exception {
		if (pagoVenta != null) {
			// Componemos el mensaje HSBC
			StringBuilder message = new StringBuilder();
			// The reprint plan sets neither flag in responseParser, so the payment status is left
			// unchanged. The method returns TRUE whatever the reply.
			message.append(RecordTypeHsbc.getCommand(RecordTypeHsbc.TRANSACTION_PLAN, TRANSACTION_PLAN_REPRINT_TRANSACTION));
			message.append(RecordTypeHsbc.getCommand(RecordTypeHsbc.TRANSACTION_IDENTIFIER, pagoVenta.getRefPagoTarjeta()));
			LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.imprimirReciboPago]  Message send "+message.toString());
			// Solicitud de reimpresion al PinPad
			String result = sendMessage(message.toString());
			// Parseando la respuesta del PinPad y seteando el pago
			pagoVenta = responseParser(result, pagoVenta);
			LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.imprimirReciboPago] payment. "+pagoVenta.toString());
		}

		return Boolean.TRUE;
	}

	/* Permite enviar un mensaje a el PinPad a través del puerto y esperar
	 * la respuesta del comportamiento del PinPad 
	 *
	 * @param message mensaje a enviar al PinPad 
	 * @return RESULT respuesta del PinPad
	 */ 
	private static String sendMessage(String message) {

		// emptyBuffer() runs while the log text is built, so stale input is drained on every send
		// whatever the log level. It returns only after six empty reads spaced 200 ms apart.
		LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.sendMessage] buffer " + emptyBuffer());

		LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.sendMessage] pinpad working " + pinpadWorking);
		// Bucle para evitar el envio de nuevos comandos si el PinPad está ocupado
		while (pinpadWorking){
			try {
				Thread.sleep(1000);
				LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.sendMessage] Sleeping 1 second. Pinpad is working. " + pinpadWorking);
			} catch (InterruptedException e) {
				LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.sendMessage] Error to sleeping.", e);
			}
		}

		// Cleared again in the finally below once the write and read have run.
		pinpadWorking = true;

		StringBuilder respuesta = new StringBuilder();

		if (message != null && !message.isEmpty()) {

			byte[] messageInByte = null;

			// The frame is STX, the two version bytes "04", the message, ETX and then the LRC. The
			// extra 3 bytes are STX, ETX and LRC.
			messageInByte = new byte[message.getBytes().length + PROTOCOL_VERSION.getBytes().length + 3];
			//Add STX
			messageInByte[0] = STX;
			//Add PROTOCOL_VERSION
			System.arraycopy(PROTOCOL_VERSION.getBytes(), 0, messageInByte, 1, PROTOCOL_VERSION.length());
			//Add Message
			System.arraycopy(message.getBytes(), 0, messageInByte, 1 + PROTOCOL_VERSION.getBytes().length, message.length());
			//Add ETX
			messageInByte[messageInByte.length - 2] = ETX;
			//Calculate and Add LRC
			byte LRC = calculateLRC(messageInByte);
			// When calculateLRC runs, this last slot still holds 0, so including it in the XOR
			// changes nothing.
			messageInByte[messageInByte.length - 1] = LRC;

			try {

				// Enviar el mensaje
				out.write(messageInByte);

				// Leer la respuesta
				respuesta.append(serialReader());
			} catch (Exception e) {
				LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.sendMessage] Error to write or to read message.", e);
			} finally {
				pinpadWorking = false;
			}

		} else {
			// A null or empty message is never sent and the caller gets "ERROR". responseParser
			// ignores that text because it has fewer than six characters.
			pinpadWorking = false;
			respuesta.append("ERROR");
		}

		return respuesta.toString();
	}

	/* Enviar al PinPad por el puerto un OK
	 * 
	 */ 
	private static void sendOKToPinPad() {
		try {
			out.write(ACK);
		} catch (Exception e) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.sendOKToPinPad] Error to send OK.", e);
		}
	}

	/* Enviar al PinPad por el puerto un KO
	 * 
	 */ 
	private static void sendKOToPinPad() {
		try {
			out.write(NAK);
		} catch (Exception e) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.sendKOToPinPad] Error to send KO.", e);
		}
	}
	/* Permite el leer el puerto a la espera de la respuesta del PinPad
	 *
	 * @return cadena respuesta del PinPad
	 */ 
	private static String serialReader() {
		String cadena = null;
		StringBuilder cadenaCompleta = new StringBuilder();
		boolean readerIsOK = false;
		boolean ACKIsChecked = false;
		boolean exit = false;
		byte[] buffer = new byte[1024];
		int len = -1;
		int iCont = 0;
		int byteToCheck;
		int lengthMessage;
		try {
			// The read runs before the exit test. The loop keeps going while reads return data and
			// stops only at an empty read once exit is set. Each pass sleeps one second, so with
			// no data the wait ends after about 31 seconds.
			while (((len = in.read(buffer)) > 0) || !exit) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.serialReader] Error to sleeping reader ", e);
				}

				cadena = new String(buffer, 0, len);

				if (cadena.isEmpty()) {
					if (iCont >= MAX_SECOND_TO_READER_PINPAD) {
						exit = true;
						LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.serialReader] Time_out to reader buffer");
					}
					iCont++;
				}else{
					if (!ACKIsChecked){
						//Check ACK
						//Convert 1st byte to Integer  
						// The first byte is compared as it is: ACK is 0x06 and NAK is 0x15.
						byteToCheck = cadena.getBytes()[0];
						if (byteToCheck == ACK){
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.serialReader] Processing the OK message.");
							ACKIsChecked = true;
							// Whatever follows the ACK in the same chunk is the start of the
							// reply frame.
							cadena = cadena.substring(1);
						} else if (byteToCheck == NAK){
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.serialReader] Processing the KO message.");
							exit = true;
						} else {
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.serialReader] Processing the message unknown.");
							exit = true;
						}
					}
					if (ACKIsChecked && !cadena.isEmpty()) {
						if (!readerIsOK){
							//add read to cadenaCompleta
							cadenaCompleta.append(cadena);	
							//Check the LRC. The size of cadenaCompleta must be greater than 1
							if (cadenaCompleta.length() > 1) {
								lengthMessage = cadenaCompleta.toString().indexOf(ETX);
								//The message up to ETX plus the LRC byte must have been received
								if (cadenaCompleta.toString().length() >= lengthMessage + 2){
									// The frame is cut after ETX plus one byte, the LRC, and
									// anything beyond it is ignored. It must start with STX,
									// because checkLRC leaves the first byte out of the XOR.
									cadena = cadenaCompleta.substring(0,lengthMessage+2);
									readerIsOK = checkLRC(cadena);
									LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.serialReader] LRC is OK "+ readerIsOK);
								}								
							}
							// This is set after every chunk, so the loop ends at the first empty
							// read once the frame has started. Further chunks keep appending until
							// the LRC check passes.
							exit = true;
						}
					}
				}
			}

			//Send the OK to the PinpPad
			if (readerIsOK){
				sendOKToPinPad();
				LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.serialReader] Send OK.");
			}else{
				LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.serialReader] Send KO.");
			}

		} catch (IOException e) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.serialReader] IOException. Error to reader message.", e);
		}

		// Returns the frame up to its LRC when the check passed on the last chunk. Otherwise it
		// returns the text of the last chunk read, which is empty after a timeout.
		return cadena;
	}

	/* Permite el calcular la calculateLRC para un conjunto de bytes
	 * 
	 * @param bytes bytes 
	 * @return LRC calculateLRC calculado 
	 */ 
	private static byte calculateLRC(byte[] bytes) {
		byte LRC = 0;
		// Starts at 1 so STX is left out, and the LRC is the XOR of every byte after it. Example:
		// for the message "AB" the bytes after STX are '0','4','A','B',ETX, and
		// 0x30^0x34^0x41^0x42^0x03 = 0x04.
		for (int i = 1; i < bytes.length; i++) {
			LRC = (byte) (LRC ^ bytes[i]);
		}
		return LRC;
	}

	/* Permite el comprobar la calculateLRC 
	 *
	 * @param message mensage a checkear
	 * @return result resultado de calcular la calculateLRC 
	 */ 
	private static boolean checkLRC(String message) {
		boolean result = false;
		byte[] bytesWithOutLrc;
		byte LRC;
		byte messageLrc;

		if (message != null && message.length() > 1) {
			try {
				//Message without LRC
				bytesWithOutLrc = new byte[message.length()-1];
				//LRC
				messageLrc = message.getBytes()[message.length() - 1];
				//coping the message without the LRC
				System.arraycopy(message.getBytes(), 0, bytesWithOutLrc, 0, message.length() - 1);
				//Calculate LRC
				LRC = calculateLRC(bytesWithOutLrc);

				if (LRC == messageLrc) {
					result = true;
				} else {
					result = false;
				}
			} catch (Exception e) {
				LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.checkLRC] Exception. Error to calculate LRC.", e);

			}
		}

		return result;
	}

	/* Permite parsear la respuest del PinPad 
	 *
	 * @param message mensage a parsear
	 * @param pago instancia de la respuesta del PinPad 
	 * @return pago instancia de la respuesta del PinPad 
	 */ 
	private static PagoVenta responseParser(String message, PagoVenta pago) {
		boolean esPago;
		boolean esAnulacion;
		esPago = false;
		esAnulacion = false;
		String operationType = null;
		String inputMethod = null;
		BigDecimal amount = null;
		String tipType = null;
		String currency = null;
		String promotionType = null;
		String qps = null;
		String typeCard = null;

		// More than five characters are needed: three for STX and the version, two for ETX and
		// LRC, and at least one for the fields.
		if (pago != null && message != null && message.length() > 5) {
			pago.setModificado(Boolean.TRUE);
			//Remove <STX> and PROTOCOL_VERSION at the start and <ETX><LRC> at the end
			message = message.substring(3, message.length() - 2);
			// Fields are separated by '|'.
			String[] vResponse = message.split("\\|");

			for (String field : vResponse) {
				try {
					// Fields of up to two characters hold no full key and are only logged.
					if (field.length() > 2) {
						//The first 3 characters of the field are the key, the rest is the value
						String key = field.substring(0, 3);
						String value = field.substring(3);

						//checking the key to know witch property to set
						if (key.equals(RecordTypeHsbc.TRANSACTION_PLAN.getKey())) {
							operationType = value + " - ";
							if (value.equals(TRANSACTION_PLAN_TERMINAL_STATUS)) {
								operationType += "Terminal Status";
							} else if (value.equals(TRANSACTION_PLAN_SALE_TRANSACTION)) {
								operationType += "Sale Transaction";
								esPago = true;
							} else if (value.equals(TRANSACTION_PLAN_VOID_TRANSACTION)) {
								operationType += "Void Transaction";
							} else if (value.equals(TRANSACTION_PLAN_REFUND_TRANSACTION)) {
								operationType += "Refund Transaction";
								esAnulacion = true;
							} else if (value.equals(TRANSACTION_PLAN_REPRINT_TRANSACTION)) {
								operationType += "Reprint Transaction";
							} else if (value.equals(TRANSACTION_PLAN_SETTLEMENT)) {
								operationType += "Settlement";
							} else if (value.equals(TRANSACTION_PLAN_TERMINAL_INFORMATION)) {
								operationType += "Terminal Information";
							} else if (value.equals(TRANSACTION_PLAN_SET_BITMAP_RESPONSE)) {
								operationType += "Set BitMap Response";
							}
							pago.setTipoOperacion(operationType);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] Operation Type " + operationType);
						} else if (key.equals(RecordTypeHsbc.TRANSACTION_AMOUNT.getKey())) {
							// Amounts arrive in cents, so "12345" becomes 123.45. A non-numeric
							// value throws here, is caught below, and only this field is skipped.
							amount = new BigDecimal(value).divide(BigDecimal.valueOf(100));
							pago.setImporte(amount);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] Amount " + value);
						} else if (key.equals(RecordTypeHsbc.TIP_TYPE.getKey())) {
							tipType = value + " - ";
							if (value.equals("00")) {
								tipType += "Not includes tip";
							} else if (value.equals("01")) {
								tipType += "Pre tip";
							} else if (value.equals("02")) {
								tipType += "Pos tip";
							}
							pago.addExtra("tip_type", tipType);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] Tax Type" + tipType);
						} else if (key.equals(RecordTypeHsbc.TIP_AMOUNT.getKey())) {
							amount = new BigDecimal(value).divide(BigDecimal.valueOf(100));
							pago.addExtra("tip_amount", String.valueOf(amount));
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] Tax Amount " + amount);
						} else if (key.equals(RecordTypeHsbc.CURRENCY.getKey())) {
							currency = value + " - ";
							if (value.equals(CURRENCY_MXN)) {
								currency += "MXN";
							} else if (value.equals(CURRENCY_USD)) {
								currency += "USD";
							}
							pago.addExtra("currency", currency);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] Currency Type " + currency);
						} else if (key.equals(RecordTypeHsbc.PROMO_TYPE.getKey())) {
							promotionType = value + " - ";
							if (value.equals("0")) {
								promotionType += "No Promotion";
							} else if (value.equals("1")) {
								promotionType += "Without interest for the CardHolder (Alias DPN for Amex)";
							} else if (value.equals("2")) {
								promotionType += "With interest for the CardHolder (Alias DPP for Amex)";
							}
							pago.addExtra("promotion_type", promotionType);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] Promotion Type " + promotionType);
						} else if (key.equals(RecordTypeHsbc.PROMOTIONAL_MONTHS.getKey())) {
							pago.setNumCuotas(Integer.valueOf(value));
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] Numer of quotas " + value);
						} else if (key.equals(RecordTypeHsbc.PROMO_DEFERRAL.getKey())) {
							pago.addExtra("promo_deferral", String.valueOf(value));
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] Months of grace " + value);
						} else if (key.equals(RecordTypeHsbc.CUSTOMER.getKey())) {
							pago.addExtra(RecordTypeHsbc.CUSTOMER.getDescription(), value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.CUSTOMER.getDescription() + " " + value);
						} else if (key.equals(RecordTypeHsbc.REFERENCES.getKey())) {
							pago.setRefPagoTarjeta2(value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] Reference " + value);
						} else if (key.equals(RecordTypeHsbc.SELLER.getKey())) {
							pago.addExtra(RecordTypeHsbc.SELLER.getDescription(), value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.SELLER.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.TRANSACTION_IDENTIFIER.getKey())) {
							pago.setRefPagoTarjeta(value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.TRANSACTION_IDENTIFIER.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.TRANSACTION_SEQUENCE.getKey())) {
							pago.addExtra("transaction_sequence", value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.TRANSACTION_SEQUENCE.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.AUTHORIZATION.getKey())) {
							pago.setAutorizacion(value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.AUTHORIZATION.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.ISSUER_RESPONSE_CODE.getKey())) {
							// This replaces any NOTES or ERROR text appended by earlier fields.
							pago.setRespuesta(value);
							// The status is set only if the TRANSACTION_PLAN field came earlier in
							// the same reply, and only for the sale (01) or refund (03) plans. In
							// every other case the status stays as it was.
							if (esPago) {
								if (value.equals("00")) {
									pago.setIdEstadoPago(EstadoPago.PAYMENT_OK.getIdEstadoPago());
								} else {
									pago.setIdEstadoPago(EstadoPago.PAYMENT_KO.getIdEstadoPago());
								}
							} else if (esAnulacion) {
								if (value.equals("00")) {
									pago.setIdEstadoPago(EstadoPago.ANULACION_OK.getIdEstadoPago());
								} else {
									pago.setIdEstadoPago(EstadoPago.ANULACION_KO.getIdEstadoPago());
								}
							}
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.ISSUER_RESPONSE_CODE.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.INPUT_METHOD.getKey())) {
							inputMethod = value + " - ";
							if (value.equals("A")) {
								inputMethod += "Swiped entry";
							} else if (value.equals("C")) {
								inputMethod += "Chip EMV entry";
							} else if (value.equals("E")) {
								inputMethod += "Fallback swiped entry";
							} else if (value.equals("D")) {
								inputMethod += "Card data typed entry";
							}
							pago.addExtra("input_method", inputMethod);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.INPUT_METHOD.getDescription() + " - " + inputMethod);
						} else if (key.equals(RecordTypeHsbc.QUICK_PAYMENT_SERVICE.getKey())) {
							qps = value + " - ";
							if (value.equals("0")) {
								qps += "QPS is not available";
							} else if (value.equals("1")) {
								qps += "QPS is available (No signature is required)";
							}
							pago.addExtra("quick_payment_service", qps);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.QUICK_PAYMENT_SERVICE.getDescription() + " - " + qps);
						} else if (key.equals(RecordTypeHsbc.PRIMARY_ACCOUNT_NUMBER.getKey())) {
							// The primary account number is ignored
						} else if (key.equals(RecordTypeHsbc.MASKED_CARD_NUMBER.getKey())) {
							pago.setTarjeta(value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.MASKED_CARD_NUMBER.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.CARD_HOLDER_NAME.getKey())) {
							pago.setTitularTarjeta(value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.CARD_HOLDER_NAME.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.ACCOUNTING_NATURE.getKey())) {
							typeCard = value + " - ";
							if (value.equals("D")) {
								typeCard += "Debit";
							} else if (value.equals("C")) {
								typeCard += "Credit";
							} else if (value.equals("G")) {
								typeCard += "Gift Card";
							} else if (value.equals("S")) {
								typeCard += "Service Card";
							}
							pago.setVarianteTarjeta(typeCard);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.ACCOUNTING_NATURE.getDescription() + " - " + typeCard);
						} else if (key.equals(RecordTypeHsbc.BRAND_NAME.getKey())) {
							// It is appended to tipoTarjeta
							if (pago.getTipoTarjeta() == null) {
								pago.setTipoTarjeta("");
							}
							// Brand, product name and issuer are each appended with " - " in the
							// order they arrive. When tipoTarjeta starts null, the text begins
							// with " - ".
							pago.setTipoTarjeta(pago.getTipoTarjeta() + " - " + value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.BRAND_NAME.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.CARD_PRODUCT_NAME.getKey())) {
							// It is appended to tipoTarjeta
							if (pago.getTipoTarjeta() == null) {
								pago.setTipoTarjeta("");
							}
							pago.setTipoTarjeta(pago.getTipoTarjeta() + " - " + value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.CARD_PRODUCT_NAME.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.ISSUER.getKey())) {
							// It is appended to tipoTarjeta
							if (pago.getTipoTarjeta() == null) {
								pago.setTipoTarjeta("");
							}
							pago.setTipoTarjeta(pago.getTipoTarjeta() + " - " + value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.ISSUER.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.AFFILIATION.getKey())) {
							// It was added  to numComercio
							pago.setNumComercio(value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.AFFILIATION.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.AFFILIATION_ADDITIONAL_REFERENCE.getKey())) {
							pago.addExtra("affiliation_aditional_reference", value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.AFFILIATION_ADDITIONAL_REFERENCE.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.NOTES.getKey())) {
							// It was added to  respuesta
							if (pago.getRespuesta() == null) {
								pago.setRespuesta("");
							}
							// NOTES and ERROR are appended with " - ", so a null respuesta becomes
							// " - " followed by the text.
							pago.setRespuesta(pago.getRespuesta() + " - " + value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.NOTES.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.ERROR.getKey())) {
							// It was added to  respuesta
							if (pago.getRespuesta() == null) {
								pago.setRespuesta("");
							}
							pago.setRespuesta(pago.getRespuesta() + " - " + value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.ERROR.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.BITMAP.getKey())) {
							pago.addExtra("bitmap", value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.BITMAP.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.TERMINAL_MODEL.getKey())) {
							pago.addExtra("terminal_model", value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.TERMINAL_MODEL.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.TERMINAL_OPERATING_SYSTEM.getKey())) {
							pago.addExtra(RecordTypeHsbc.TERMINAL_OPERATING_SYSTEM.getDescription(), value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.TERMINAL_OPERATING_SYSTEM.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.TERMINAL_SERIAL_NUMBER.getKey())) {
							// It was added  to terminal
							pago.setTerminal(value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.TERMINAL_SERIAL_NUMBER.getDescription() + " - " + value);
						} else if (key.equals(RecordTypeHsbc.PERMANENT_TERMINAL_IDENTIFIER.getKey())) {
							pago.addExtra("permanent_terminal", value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] " + RecordTypeHsbc.PERMANENT_TERMINAL_IDENTIFIER.getDescription() + " - " + value);
						} else {
							// Unknown keys are kept as extras under their three-character key.
							pago.addExtra(key, value);
							LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] Parameter not recognized. property " + key + ", value " + value);
						}
					}else{
						LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] This value is not valid "+ field);
					}

				} catch (Exception e) {
					// A failing field is logged and parsing goes on with the next one.
					LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.responseParser] Error to parse response. field "+field, e);
				}
			}
		}
		return pago;
	}

	/* vaciar el contenido de la comunicación del puerto
	 *
	 * @return cadena se devuelve lo existente en el buffer 
	 */ 
	private static String emptyBuffer() {
		boolean exit = false;
		int iCont = 0;
		String cadena = "";
		byte[] buffer = new byte[1024];
		int len = -1;
		int byteToCheck;
		try {
			// iCont is not reset when data arrives, so the drain stops after the sixth empty read
			// overall. Data keeps the loop running.
			while (((len = in.read(buffer)) > 0) || !exit) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				cadena = new String(buffer, 0, len);

				if (cadena.isEmpty()) {
					if (iCont >= 5) {
						exit = true;
					}
					iCont++;
				}else{
					LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.emptyBuffer] Previus data in buffer " + cadena);
					//Check ACK
					//Convert 1st byte to Integer  
					byteToCheck = cadena.getBytes()[0];
					if (byteToCheck == ACK){
						LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.emptyBuffer] Processing the OK message.");
						// Leftover ACK bytes are only logged and skipped.
						continue;
					} else if (byteToCheck == NAK){
						LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.emptyBuffer] Processing the KO message.");
					}
				}
			}
		} catch (IOException e) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.emptyBuffer] Error to empty buffer ",e);
		}

		return cadena;
	}

	/* Permite checkear el estatus del PinPad con OK
	 *
	 * @return valor de result 
	 */ 
	private static boolean checkStatusOKPinPad() {
		// Starts true. Any data read before the sixth empty read counts as a failure, whether it
		// is ACK, NAK or anything else, and each such read also sends NAK.
		boolean result = true;
		boolean exit = false;
		int iCont = 0;
		String cadena = "";
		byte[] buffer = new byte[1024];
		int len = -1;
		int byteToCheck;
		try {
			// Same read-before-exit rule as serialReader, but with 200 ms steps. iCont is never
			// reset, so the wait ends after the sixth empty read overall.
			while (((len = in.read(buffer)) > 0) || !exit) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				cadena = new String(buffer, 0, len);

				if (cadena.isEmpty()) {
					if (iCont >= 5) {
						exit = true;
					}
					iCont++;
				}else{
					LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.checkStatusOKPinPad] Data in buffer " + cadena);
					//Check ACK
					//Convert 1st byte to Integer  
					byteToCheck = cadena.getBytes()[0];
					if (byteToCheck == ACK){
						LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.checkStatusOKPinPad] Processing the OK message.");				
					} else if (byteToCheck == NAK){
						LogBoxoffice.LOGGER_BOXOFFICE.info("[PinPadHsbc.checkStatusOKPinPad] Processing the KO message.");
					}
					// There was a communication problem
					result = false;
					sendKOToPinPad();
				}
			}

		} catch (IOException e) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[PinPadHsbc.checkStatusOKPinPad] Error to check buffer ",e);
		}

		return result;
	}

}
