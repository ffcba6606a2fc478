/*
 * Stand-in for the Adyen terminal API (a device), served by TicketingServer at /adyen/sync: it reads
 * the box office's SaleToPOIRequest and answers as the terminal would, from what it is sent.
 */
package server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class AdyenTerminal {

	private final String claveApi;
	/** Payments not refunded yet: acquirer transaction id to amount */
	private final Map<String, Double> pagos = new ConcurrentHashMap<>();
	private final AtomicLong secuencia = new AtomicLong(System.currentTimeMillis() % 1000000);

	public AdyenTerminal(String claveApi) {
		this.claveApi = claveApi;
	}

	@SuppressWarnings("unchecked")
	public String atender(String clave, String cuerpo) throws Exception {
		if (claveApi == null || !claveApi.equals(clave)) {
			JSONObject evento = new JSONObject();
			evento.put("EventToNotify", "Reject");
			evento.put("EventDetails", "message=Invalid+API+key");
			return objeto("SaleToPOIRequest", objeto("EventNotification", evento)).toJSONString();
		}
		JSONObject peticion = (JSONObject) ((JSONObject) new JSONParser().parse(cuerpo)).get("SaleToPOIRequest");
		JSONObject pago = (JSONObject) peticion.get("PaymentRequest");
		JSONObject datosVenta = (JSONObject) ((JSONObject) pago.get("SaleData")).get("SaleTransactionID");
		JSONObject importes = (JSONObject) ((JSONObject) pago.get("PaymentTransaction")).get("AmountsReq");
		double importe = ((Number) importes.get("RequestedAmount")).doubleValue();
		JSONObject datosPago = (JSONObject) pago.get("PaymentData");
		boolean devolucion = datosPago != null && "Refund".equals(datosPago.get("PaymentType"));

		JSONObject respuesta = new JSONObject();
		JSONObject resultado = new JSONObject();
		JSONObject tarjeta = new JSONObject();
		JSONObject adquirente = new JSONObject();
		String transaccion = String.valueOf(secuencia.incrementAndGet());
		boolean correcto;
		if (devolucion) {
			String original = (String) datosVenta.get("TransactionID");
			Double pagado = original == null ? null : pagos.get(original);
			// A refund succeeds in this stub only when SaleTransactionID.TransactionID names a
			// payment this instance approved and is still holding, and the amount is positive and
			// no larger than that payment. A real terminal's unreferenced refund, sent as a
			// PaymentRequest with PaymentType Refund, needs no earlier payment.
			correcto = pagado != null && importe > 0 && importe <= pagado;
			if (correcto) {
				pagos.remove(original);
				tarjeta.put("EntryMode", lista("Keyed"));
			}
			resultado.put("PaymentType", "Refund");
			respuesta.put("POIData", objeto("POITransactionID", objeto("TransactionID", transaccion)));
		} else {
			// Any positive amount is approved at once with a fixed test card. A real terminal
			// waits for a card to be presented and can decline the payment.
			correcto = importe > 0;
			if (correcto) {
				pagos.put(transaccion, importe);
				tarjeta.put("MaskedPan", "411111******" + String.format("%04d", Math.abs(transaccion.hashCode()) % 10000));
				tarjeta.put("PaymentBrand", "visa");
				tarjeta.put("EntryMode", lista("Contactless"));
				tarjeta.put("SensitiveCardData", objeto("ExpiryDate", "1230"));
				adquirente.put("AcquirerTransactionID", objeto("TransactionID", transaccion));
				JSONArray textos = new JSONArray();
				textos.add(objeto("Text", "key=authCode&value=" + String.format("%06d", Math.abs((transaccion + importe).hashCode()) % 1000000)));
				textos.add(objeto("Text", "key=currency&value=" + importes.get("Currency")));
				JSONArray recibo = new JSONArray();
				recibo.add(objeto("OutputContent", objeto("OutputText", textos)));
				respuesta.put("PaymentReceipt", recibo);
			}
		}
		JSONObject estado = new JSONObject();
		estado.put("Result", correcto ? "Success" : "Failure");
		if (!correcto) {
			estado.put("ErrorCondition", devolucion ? "NotFound" : "Refusal");
		}
		estado.put("AdditionalResponse", "ServiceID=" + ((JSONObject) peticion.get("MessageHeader")).get("ServiceID"));
		respuesta.put("Response", estado);
		resultado.put("PaymentInstrumentData", objeto("CardData", tarjeta));
		resultado.put("PaymentAcquirerData", adquirente);
		respuesta.put("PaymentResult", resultado);
		JSONObject salida = objeto("PaymentResponse", respuesta);
		salida.put("MessageHeader", peticion.get("MessageHeader"));
		return objeto("SaleToPOIResponse", salida).toJSONString();
	}

	@SuppressWarnings("unchecked")
	private static JSONObject objeto(String clave, Object valor) {
		JSONObject objeto = new JSONObject();
		objeto.put(clave, valor);
		return objeto;
	}

	@SuppressWarnings("unchecked")
	private static JSONArray lista(String valor) {
		JSONArray lista = new JSONArray();
		lista.add(valor);
		return lista;
	}
}
