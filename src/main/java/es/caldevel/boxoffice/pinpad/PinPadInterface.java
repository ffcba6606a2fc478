package es.caldevel.boxoffice.pinpad;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.datos.PagoVenta;

import java.util.Locale;

/**
 * Interface para implementar drivers de TPV de diferentes fabricantes.
 */
public interface PinPadInterface {

	/**
	 * Inicializa el acceso al pinpad
	 * @param configuracion
	 * @throws Exception
	 */
	public Boolean inicializa(ConfiguracionTaquilla configuracion) throws Exception;

	/**
	 * Libera el acceso al pinpad.
	 * @throws Exception
	 */
	public void libera() throws Exception;

	/**
	 * Realiza un cobro con el pinpad.
	 *
	 * @param pagoVenta entrada la operación de pago.
	 * @return respuesta de la operación solicitada.
	 * @throws Exception si hay un error.
	 */
	public PagoVenta cobrar(PagoVenta pagoVenta) throws Exception;

	/**
	 * Realiza un refund en el pinpad.
	 *
	 * @param pagoVenta información del refund.
	 * @return respuesta del refund.
	 * @throws Exception si hay un error.
	 */
	public PagoVenta devolver(PagoVenta pagoVenta) throws Exception;

	/**
	 * Prueba que el pinpad funciona.
	 *
	 * @param configuracion configuración del pinpad.
	 * @return resultado de la prueba.
	 * @throws Exception si hay un error.
	 */
	public Boolean probar(ConfiguracionTaquilla configuracion) throws Exception;

	/**
	 * Ejecuta la operación de carga de llave en el pinpad.
	 *
	 * @return resultado de la carga de llave.
	 * @throws Exception si hay un error.
	 */
	public Boolean cargaLlave() throws Exception;

	/**
	 * Realiza un pago simulado con el pinpad.
	 *
	 * @param pago pago a simular.
	 * @param declinarChip si se debe declinar el chip de la tarjeta.
	 * @param modo modo de operación a simular.
	 * @return resultado de la operación simulada.
	 * @throws Exception si hay un error.
	 */
	public Boolean simularPago(PagoVenta pago, Boolean declinarChip, String modo) throws Exception;

	/**
	 * Imprime el ticket.
	 *
	 * @param pagosVenta información del pago.
	 * @param archivo archivo para el recibo
	 * @param defaultLanguage el idioma del ticket
	 * @return true si se ejecutó sin error.
	 */
	public Boolean imprimirReciboPago(PagoVenta pagosVenta, String archivo, Locale defaultLanguage) throws Exception;
}
