/*
 * Interactive console harness that drives a card PIN pad configured with type "HSBC" through a
 * numbered menu read from standard input. The menu loop keeps state between choices: the pad and
 * configuration created by option 4, and the payment returned by option 7, which option 8 refunds.
 * Options 5, 6 and 7 act only once option 4 has run, and option 8 also needs a stored payment. Any
 * token that matches no case ends the loop, releases the pad if one exists and closes the scanner.
 */
package es.caldevel.boxoffice.test;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.pinpad.PinPad;
import es.caldevel.boxoffice.util.PuertosUtil;
import es.caldevel.datos.PagoVenta;

import gnu.io.CommPortIdentifier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;


public class TestHsbc {

	private static Enumeration<?> listaPort;
	private static CommPortIdentifier idPort;
	private static String ip = "192.168.5.37";

	private static Boolean inicializa = false;

	/**
	 * Runs only the HSBC menu and prints a closing line once the user leaves it.
	 */
	public static void main(String[] args) {

		testPinPadHsbc();

		System.out.println("Acabado simulador");

	}

	/**
	 * Scanner.next reads whitespace-separated tokens, so each option, path and amount must be
	 * typed as a single token.
	 */
	private static void testPinPadHsbc() {

		PinPad pinPad = null;
		ConfiguracionTaquilla config = null;

		Scanner scanner = new Scanner(System.in);

		pintaListadoHsbc();

		// Filled by option 3 with the serial port names that PuertosUtil reports.
		List<String> puertosSerie = new ArrayList<String>();
		
		boolean salir = false;
		String opcion = null;

		// Holds the payment returned by the last charge or refund, and is reused by option 8.
		PagoVenta pago = null;

		while (!salir) {

			System.out.println("Opción? ");

			opcion = scanner.next(); // Leo la opción

			// String cases compare with equals, so "100" and any other unmatched token, such as
			// "x", fall to default and exit.
			switch (opcion) {

				case "1":

					pintaListadoHsbc();

					break;

				case "2":
					
					PuertosUtil.ListaPuertos();

					break;

				case "3":

					// Listar puertos COM disponibles
					
					puertosSerie = PuertosUtil.getPuertos(CommPortIdentifier.PORT_SERIAL);

					break;

				case "4":

					//Instanciamos el PinPad
					
					pinPad = PinPad.getInstance();
					// The thread is started and the type is set to HSBC before inicializa, so the
					// pad opens with that type; if inicializa throws, pinPad and config stay
					// assigned.
					pinPad.startThread();

					config = ConfiguracionTaquilla.getInstance();

					config.setPinPadTipo("HSBC");
					
					try {
						
						// Abrir conexion Puerto
						pinPad.inicializa(config);
						
					} catch (Exception e) {
						
						e.printStackTrace();
					
					}

					break;

				case "5":

					// pinPad is null until option 4 runs, so this option does nothing before then.
					if (pinPad != null) {
						
						try {
							
							// A null argument runs the base test, while option 6 passes the
							// configuration.
							pinPad.probar(null);
							
						} catch (Exception e) {
							
							e.printStackTrace();
							
						}
					}

					break;

				case "6":

					try {
						
						if (config != null) {
							
							// The next token is stored as the directory in the shared
							// configuration before the test runs.
							String cadena = scanner.next();
							
							config.setDirectorio(cadena);
							
							pinPad.probar(config);
						}
						
					} catch (Exception e2) {
						
						e2.printStackTrace();
					
					}

					break;

				case "7":

					try {
						
						if (config != null) {
							
							System.out.println("Importe a cobrar");

							String cadena = scanner.next();

							PagoVenta nuevoPago = new PagoVenta();

							// A non-numeric amount makes BigDecimal throw NumberFormatException,
							// which is printed below and leaves the loop running with the last
							// charge kept.
							nuevoPago.setImporte(new BigDecimal(cadena));

							// pago changes only when cobrar returns; if it throws, the previous
							// payment is kept.
							pago = pinPad.cobrar(nuevoPago);
						}
						
					} catch (Exception e2) {
						
						e2.printStackTrace();
					}

					break;

				case "8":

					try {
					
						// A refund needs both an initialised configuration and a previous charge.
						if (config != null && pago != null) {

							System.out.println("Importe a devolver");

							String cadena = scanner.next();

							// Overwrites the amount on the stored payment, so a 20.00 charge can
							// be refunded as 5.00.
							pago.setImporte(new BigDecimal(cadena));

							// The refund result replaces the stored payment, so a second refund
							// works from it.
							pago = pinPad.devolver(pago);
						}
						
					} catch (Exception e1) {
						
						e1.printStackTrace();
					
					}
					break;

				case "9":

					try {
					
						pinPad.libera();
						
					} catch (Exception e1) {
						
						e1.printStackTrace();
					}

					break;

				case "10":

					try {
						
						pinPad.cargaLlave();
						
					} catch (Exception e) {
						
						e.printStackTrace();
					}

					break;
					
				default:
					
					salir = true;
					
					if (pinPad != null) {
					
						try {
							
							// Cerrar conexion Puerto
							pinPad.libera();
							
						} catch (Exception e1) {
							
							e1.printStackTrace();
						
						}
					}

					// Closing the scanner also closes System.in.
					scanner.close();

					break;
			}
		}
	}

	private static void pintaListadoHsbc() {
		
		System.out.println("Optiones: ");
		System.out.println("1 - Listado de opciones. ");
		System.out.println("2 - Lista puertos disponibles. ");
		System.out.println("3 - Carga puertos serie. ");
		System.out.println("4 - Inicializa PinPad. ");
		System.out.println("5 - Prueba base. ");
		System.out.println("6 - Prueba testo libre. ");
		System.out.println("7 - Cobrar. ");
		System.out.println("8 - Devuelve (Ultima venta). ");
		System.out.println("9 - Libera PinPad. ");
		System.out.println("10 - Lee PinPad ");
		System.out.println("100 - Exit. ");
	}

	private static void testPinPadZalbetro() {

		Scanner scanner = new Scanner(System.in);

		pintaListado();
		
		// Each loop reads one option; option 2 reads and discards one amount token, and any
		// unmatched token ends the loop.
		boolean salir = false;
		String opcion = null;

		while (!salir) {

			System.out.println("Opción? ");

			opcion = scanner.next(); // Leo la opción

			switch (opcion) {

				case "1":

					// Inicializa
					break;

				case "2":

					System.out.println("importe");

					scanner.next();

					// Pago
					break;

				case "3":

					// Devuelve venta anterior
					break;

				case "4":

					// Imprimir venta anterior
					break;

				case "5":

					pintaListado();

					break;

				case "6":

					break;

				default:

					salir = true;

					break;
			}
		}
	}

	private static void pintaListado() {

		System.out.println("Optiones: ");
		System.out.println("1 - Inicializa. ");
		System.out.println("2 - Cobra. ");
		System.out.println("3 - Devuelve (Ultima venta). ");
		System.out.println("4 - Imprime (Ultima venta). ");
		System.out.println("5 - Listado de opciones. ");
		System.out.println("6 - Completo. ");
		System.out.println("10 - Exit. ");
	}


	private static void ListaPuertos() {
		
		String lista = "";

		lista += "Los puertos disponibles son:";

		// Builds a single report with one block per port identifier: name, type, ownership and a
		// separator line.
		while (listaPort.hasMoreElements()) {
			idPort = (CommPortIdentifier) listaPort.nextElement();
			lista += "PUERTO: " + idPort.getName() + " ";

			// Only the serial and parallel type constants get a label; any other type is reported
			// as unknown.
			if (idPort.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				lista += "RS-232 (" + idPort.getPortType() + ")";
			} else if (idPort.getPortType() == CommPortIdentifier.PORT_PARALLEL) {
				lista += "IEEE 1284 (" + idPort.getPortType() + ")";
			} else {
				lista += "Tipo de puerto desconocido";
			}

			if (idPort.isCurrentlyOwned()) {
				lista += "OCUPADO por: " + idPort.getCurrentOwner();
			} else {
				lista += "DISPONIBLE";
			}

			lista += "\n---------------------------------------------\n";
		}

		System.out.println(lista);
	}

}
