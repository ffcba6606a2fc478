/*
 * Wraps a CardConnect REST client as one of the box office's pin pad implementations, configured
 * from the till settings. inicializa must run first: it copies the pin pad URL, user, signature
 * and merchant into inherited fields and builds the client that probar uses. Of the operations,
 * only probar calls the client, sending a terminal-list request keyed by the merchant id and
 * printing the reply.
 */
package es.caldevel.boxoffice.pinpad;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.datos.PagoVenta;
import es.caldevel.util.payment.clients.CardConnectRestClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONObject;

public class PinPadCardPointe extends PinPadBase implements PinPadInterface {

	private CardConnectRestClient client;
	
	@Override
	public Boolean inicializa(ConfiguracionTaquilla config) throws Exception {

		this.usuario = config.getPinPadUsuario();
		this.pwd = config.getPinPadFirma();
		this.url = config.getPinPadUrl();
		this.comercio = config.getPinPadComercio();
		
		// Built from the same URL, user and signature just stored in the inherited fields.
		client = new CardConnectRestClient(config.getPinPadUrl(), config.getPinPadUsuario(), config.getPinPadFirma());
		return true;
	}

	@Override
	public void libera() throws Exception {
		
	}

	@Override
	public PagoVenta cobrar(PagoVenta pagoVenta) throws Exception {
		return null;
	}

	@Override
	public PagoVenta devolver(PagoVenta pagoVenta) throws Exception {
		return null;
	}

	@Override
	public Boolean probar(ConfiguracionTaquilla config) throws Exception {
		
		JSONObject request = buildlistTerminalsRequest();
		JSONObject response = client.listTerminals(request);
		System.out.println(response.toString());
		// The result is true whenever the request and print complete, whatever the reply contains.
		return true;
	}

	@Override
	public Boolean simularPago(PagoVenta pago, Boolean declinarChip, String modo) throws Exception {
		return null;
	}

	@Override
	public Boolean cargaLlave() throws Exception {
		return null;
	}

	@Override
	public Boolean imprimirReciboPago(PagoVenta pagosVenta, String archivo, Locale defaultLanguage) throws Exception {
		return null;
	}
	
	private JSONObject buildlistTerminalsRequest() {
		
		Map<String, String> requestParams = new HashMap<>();
		// Uses the merchant id stored by inicializa, so it must be called after initialisation.
		requestParams.put("merchid", this.comercio);
		
		// With merchant 123 this serialises to {"merchid":"123"}.
		return new JSONObject(requestParams);
	}
}
