/*
 * Connection settings shared by the pin pad drivers, which subclasses fill from the box office
 * configuration.
 */
package es.caldevel.boxoffice.pinpad;

/**
 * Base de los drivers de pinpad: los datos de conexión que cada driver toma de la configuración.
 */
public abstract class PinPadBase {

	protected String usuario;
	protected String pwd;
	protected String url;
	protected String comercio;
	protected String terminal;
	protected String portName;
}
