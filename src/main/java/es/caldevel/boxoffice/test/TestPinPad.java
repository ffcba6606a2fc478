/*
 * Runs a console menu that drives a PinPad terminal by hand. main first prints the
 * RedsysCodigosDenegacion description for every code from 100 to 299, then enters the menu loop.
 * In the loop, option 2 picks the terminal type and option 3 takes the PinPad and
 * ConfiguracionTaquilla singletons, fills in the merchant settings and calls inicializa. After
 * that, options 5 to 10 test, charge, refund, release or load the key. pinPad and config stay null
 * until option 3 runs, and pago holds the result of the last charge so that option 8 can refund
 * it.
 */
package es.caldevel.boxoffice.test;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.datos.redsys.RedsysCodigosDenegacion;
import es.caldevel.boxoffice.pinpad.PinPad;
import es.caldevel.boxoffice.util.PuertosUtil;
import es.caldevel.datos.PagoVenta;

import gnu.io.CommPortIdentifier;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Scanner;


public class TestPinPad {

	private static Enumeration<?> listaPort;
	private static CommPortIdentifier idPort;

	public static void main(String[] args) {

		// Each code is passed as its decimal string, because getDescription takes a String key.
		for (int iCont = 100; iCont < 300; iCont++) {
			System.out.println(iCont + " - " + RedsysCodigosDenegacion.getDescription(String.valueOf(iCont)));
		}

		testPinPadHsbc();
		System.out.println("Acabado simulador");
	}

	public static void testPinPadHsbc() {

		boolean salir = false;
		String opcion, cadena;
		Scanner scanner;

		// With REDSYS as the default, option 3 can be used without choosing a type through option
		// 2 first.
		String tipoPinPad = "REDSYS";
		PinPad pinPad = null;
		ConfiguracionTaquilla config = null;
		scanner = new Scanner(System.in);

		pintaListadoPinPad();

		PagoVenta pago = null;
		while (!salir) {
			System.out.println("Opción? ");
			// next() reads one token separated by whitespace, so "10" and "11" are compared as
			// whole strings and any amount or path must be a single word.
			opcion = scanner.next();
			// 1 - Definimos opciones
			switch (opcion) {
			// Opciones
			case "1":
				pintaListadoPinPad();
				break;
			case "2":
				try {
					System.out.println("Tipos de PinPad");
					System.out.println("1 - Redsys");
					System.out.println("4 - ZALBETRO");

					cadena = scanner.next();
					// Any answer other than "1" or "4" falls through the switch and keeps the
					// previous tipoPinPad.
					switch (cadena) {
					case "1":
						tipoPinPad = "REDSYS"; // 1
						break;
					case "4":
						tipoPinPad = "ZALBETRO"; // 4
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "3":
				// 3 - Conectamos PinPad
				pinPad = PinPad.getInstance();
				// The worker thread is started before the settings are written and before
				// inicializa reads them from the shared configuration singleton.
				pinPad.startThread();
				config = ConfiguracionTaquilla.getInstance();
				config.setPinPadTipo(tipoPinPad);
				if ("REDSYS".equals(tipoPinPad)) {
					// REDSYS
					config.setPinPadComercio("REDSYS_MERCHANT_ID");
					config.setPinPadTerminal("1");
					config.setPinPadFirma("REDSYS_SIGNATURE_KEY");
				}

				// Only ZALBETRO also sets a server URL and the serial port COM9; REDSYS sets just
				// the merchant, the terminal and the signature.
				if ("ZALBETRO".equals(tipoPinPad)) {
					config.setPinPadComercio("ZALBETRO_MERCHANT_ID");
					config.setPinPadTerminal("ZALBETRO_TERMINAL_ID");
					config.setPinPadUrl("https://via.pagosbanorte.com/InterredesSeguro");
					config.setPinPadFirma("ZALBETRO_PASSWORD");
					config.setPinPadPuerto("COM9");
				}
				try {
					pinPad.inicializa(config);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "4":
				// 4 - Carga Puertos
				PuertosUtil.getPuertos(CommPortIdentifier.PORT_SERIAL);
				break;
			case "5":
				if (pinPad != null) {
					// 5 - Pruebas base
					try {
						// The base test passes null, while option 6 passes the configuration after
						// changing its directory.
						pinPad.probar(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case "6":
				try {
					// 6 - Pruebas libre
					if (config != null) {
						cadena = scanner.next();
						// The path typed here replaces the directory on the shared configuration
						// singleton, so it stays in force for later operations.
						config.setDirectorio(cadena);
						pinPad.probar(config);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "7":
				try {
					// 7 - Vende
					if (config != null) {
						System.out.println("Importe a cobrar");
						cadena = scanner.next();
						PagoVenta nuevoPago = new PagoVenta();
						// A non-numeric amount throws NumberFormatException, which is caught
						// below. pago then still holds the last sale.
						nuevoPago.setImporte(new BigDecimal(cadena));
						// Each sale uses the fixed id 123456, and the object returned by cobrar
						// becomes the sale that option 8 refunds.
						nuevoPago.setIdVenta(123456);
						pago = pinPad.cobrar(nuevoPago);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "8":
				try {
					// 8 - Devolver
					if (config != null && pago != null) {
						System.out.println("Importe a devolver");
						cadena = scanner.next();
						// The refund amount is written onto the last sale object itself, and pago
						// then takes whatever devolver returns, so a second refund starts from
						// that result.
						pago.setImporte(new BigDecimal(cadena));
						pago = pinPad.devolver(pago);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "9":
				try {
					// 9 - Liberar
					pinPad.libera();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "10":
				// 10 - LeePinPad
				try {
					pinPad.cargaLlave();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "11":
				// 11 - Lista puertos disponibles
				PuertosUtil.ListaPuertos();
				break;
			default:
				// Any token that no case matches ends the loop, including the "100" offered in the
				// menu. Before exiting, the PinPad is released if option 3 created it.
				salir = true;

				if (pinPad != null) {
					try {
						pinPad.libera();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				scanner.close();
				break;
			}
		}

	}

	private static void pintaListadoPinPad() {

		System.out.println("Optiones: ");
		System.out.println("1 - Listado de opciones. ");
		System.out.println("2 - Establece tipo PinPad.");
		System.out.println("3 - Inicializa PinPad. ");
		System.out.println("4 - Carga puertos serie. ");
		System.out.println("5 - Prueba base. ");
		System.out.println("6 - Prueba testo libre. ");
		System.out.println("7 - Cobrar. ");
		System.out.println("8 - Devuelve (Ultima venta). ");
		System.out.println("9 - Libera PinPad. ");
		System.out.println("10 - Lee PinPad ");
		System.out.println("11 - Lista puertos disponibles. ");
		System.out.println("100 - Exit. ");
	}


	private static void ListaPuertos() {
		StringBuilder lista = new StringBuilder();
		lista.append("Los puertos disponibles son:");

		while (listaPort.hasMoreElements())// Mientras haya puertos disponibles
		{
			idPort = (CommPortIdentifier) listaPort.nextElement();// obtenemos cada vez un puerto
			lista.append("PUERTO: ").append(idPort.getName()).append(" ");
			// Debera salir este mensaje cuando el puerto es del tipo serie
			if (idPort.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				lista.append("RS-232 (").append(idPort.getPortType()).append(")");
			} else if (idPort.getPortType() == CommPortIdentifier.PORT_PARALLEL)// El puerto es del tipo paralelo
			{
				lista.append("IEEE 1284 (").append(idPort.getPortType()).append(")");
			} else {
				lista.append("Tipo de puerto desconocido");
			}

			if (idPort.isCurrentlyOwned()) {
				lista.append("OCUPADO por: ").append(idPort.getCurrentOwner());
			} else {
				lista.append("DISPONIBLE");
			}

			lista.append("\n---------------------------------------------\n");
		}
		System.out.println(lista.toString());
	}
}
