/*
 * Drives card payments and refunds on an Adyen payment terminal through its REST API, posting JSON
 * SaleToPOIRequest messages and copying the answer back into the PagoVenta. inicializa stores the
 * connection values from ConfiguracionTaquilla, and cobrar and devolver then use them through
 * paymentPos and refundPos. Each of those calls builds a new HTTP client, sends one request and
 * blocks until the response text arrives. The refund sends refPagoTarjeta2 as the transaction to
 * reverse, and paymentPos fills that field with the acquirer transaction ID. Testing, simulation
 * and key loading answer true without contacting the terminal.
 */
package es.caldevel.boxoffice.pinpad;

import static es.caldevel.boxoffice.util.LogBoxoffice.LOGGER_BOXOFFICE;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.util.ImpresionTaquillaUtil;
import es.caldevel.datos.EstadoPago;
import es.caldevel.datos.PagoVenta;
import es.caldevel.util.pago.AdyenUtil;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PinPadAdyen extends PinPadBase implements PinPadInterface
{
	// valores para la conexión
	private String clave;
	
	private static final String LOG_CLASS_NAME = "PinPadAdyen";
	/**
	 * Value that marks a reply as accepted; it is compared with the Result field or, for events,
	 * with EventToNotify.
	 */
	private static final String REST_STATUS_SUCCESS = "Success";
	private static final int TIME_TO_LIVE_ADYEN_CONNECTION = -1;
	/**
	 * Used as a regular expression, so each lowercase "n" in the card payment reference is
	 * replaced by a random number when the ServiceID is built.
	 */
	private static final String SPLIT_PAYMENT = "n";
	
	
	/**
	 * Only copies configuration into fields and always returns true, so no connection is opened
	 * and configuration problems are not detected here.
	 */
	@Override
	public Boolean inicializa(ConfiguracionTaquilla config) throws Exception
	{
		this.usuario = config.getPinPadUsuario();
		this.comercio = config.getPinPadComercio();
		this.terminal = config.getPinPadTerminal();
		this.clave = config.getPinPadFirma();
		this.url = config.getPinPadUrl();
		return true;
	}

	@Override
	public void libera() throws Exception
	{

	}

	@Override
	public PagoVenta cobrar(PagoVenta pagoVenta) throws Exception
	{
		return paymentPos(pagoVenta);
	}

	@Override
	public PagoVenta devolver(PagoVenta pagoVenta) throws Exception
	{
		return refundPos(pagoVenta);
	}

	/**
	 * Returns true without contacting the terminal.
	 */
	@Override
	public Boolean probar(ConfiguracionTaquilla config) throws Exception
	{
		return true;
	}

	@Override
	public Boolean simularPago(PagoVenta pago, Boolean declinarChip, String modo) throws Exception
	{
		return true;
	}

	@Override
	public Boolean cargaLlave() throws Exception
	{
		return true;
	}

	@Override
	public Boolean imprimirReciboPago(PagoVenta pagosVenta, String archivo, Locale defaultLanguage) throws Exception
	{
		return ImpresionTaquillaUtil.imprimirReciboPago(pagosVenta, archivo, defaultLanguage);
	}
	
	/**
	 * @param pago pago a cobrar en el terminal
	 * @return el pago con el resultado de la operación, o null si no hay pago
	 * @throws Exception if any error is produced 
	 */
	private PagoVenta paymentPos(PagoVenta pago) throws Exception
	{
		// A null payment returns null before any network activity, so callers of cobrar and
		// devolver must handle a null result.
		if (pago == null)
		{
			return null;
		}
		
		// creamos cliente para conexion correspondiente 
		HttpClient client = AdyenUtil.initClient(this.usuario, this.pwd, TIME_TO_LIVE_ADYEN_CONNECTION);
			
	    // generamos y guardamos servicID para este envio y siguientes
	    String serviceID = pago.getRefPagoTarjeta().replaceAll(SPLIT_PAYMENT, String.valueOf((int) (Math.random() * 1000)));		    	
	    // Example: the reference "98765432n1" with random 457 becomes "987654324571", which has
	    // twelve characters, and only the last ten, "7654324571", are kept; references of ten
	    // characters or fewer are kept whole.
	    if (serviceID.length() > 10)
	    {	    	
	    	serviceID = serviceID.substring(serviceID.length() - 10);
	    }
	    // Stored on the payment so the ServiceID used in this request stays available after the
	    // call returns.
	    pago.addExtra("ServiceID", serviceID);
	    
	    // creamos objeto JSON
	    JSONObject request = new JSONObject();
	    JSONObject saleToPOIRequest = new JSONObject();
	    JSONObject messageHeader = new JSONObject();
	    JSONObject paymentRequest = new JSONObject();
	    JSONObject saleData = new JSONObject();
	    JSONObject saleTransactionID = new JSONObject();
	    JSONObject paymentTransaction = new JSONObject();
	    JSONObject amountsReq = new JSONObject();
	    

		// MessageHeader
		messageHeader.put("ProtocolVersion", "3.0");
		messageHeader.put("MessageClass", "Service");
		messageHeader.put("MessageCategory", "Payment");
		messageHeader.put("MessageType", "Request");
		messageHeader.put("ServiceID", serviceID);
		// getIdVenta must be non-null, or toString throws before anything is sent.
		messageHeader.put("SaleID", pago.getIdVenta().toString());
		messageHeader.put("POIID", terminal);
		
		// SaleTransactionID
		saleTransactionID.put("TransactionID", pago.getRefPagoTarjeta());
		// The current local time is printed in ISO 8601 with milliseconds and zone offset.
		saleTransactionID.put("TimeStamp", ISODateTimeFormat.dateTime().print(new DateTime()));

		// AmountsReq
		amountsReq.put("Currency", ConfiguracionTaquilla.getInstance().getCurrency().getCodeA());
		// Sent as a JSON number from doubleValue, so 12.5 is serialized as 12.5; no rounding to
		// the currency's decimals is done here.
		amountsReq.put("RequestedAmount", pago.getImporte().doubleValue());
		
		saleData.put("SaleTransactionID", saleTransactionID);
		paymentTransaction.put("AmountsReq", amountsReq);
		
		// PaymentRequest
		paymentRequest.put("SaleData", saleData);
		paymentRequest.put("PaymentTransaction", paymentTransaction);
		
		// SaleToPOIRequest
		saleToPOIRequest.put("MessageHeader", messageHeader);
		saleToPOIRequest.put("PaymentRequest", paymentRequest);
		
		// Request
		request.put("SaleToPOIRequest", saleToPOIRequest);
				
		//ENVIAMOS LA PETICION Y OBTENEMOS LA RESPUESTA
		
		HttpPost httpRequest = new HttpPost(url);
		httpRequest.addHeader("Content-Type", "application/json");
		httpRequest.addHeader("x-api-key", clave);
		httpRequest.setEntity(new StringEntity(request.toString(), StandardCharsets.UTF_8));	
		
		LOGGER_BOXOFFICE.info("[" + PinPadAdyen.LOG_CLASS_NAME + ".paymentPos]: Request => "+request.toString() + " (payment = " + pago + ")");		

	    // Network and HTTP errors are not caught and propagate to the caller, so the commerce,
	    // terminal and KO state set below are never written.
	    HttpResponse httpResponse = client.execute(httpRequest);
	    
	    //OBTENEMOS EL TEXTO DEL RESULTADO
	    String paymentResponsetext = EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);

	    LOGGER_BOXOFFICE.info("[" + PinPadAdyen.LOG_CLASS_NAME + ".paymentPos]: Response => " + paymentResponsetext + " (payment = " + pago + ")");	    	
	    
		//PROCESAMOS EL TEXTO DE RESPUESTA PARA EXTRAER LOS VALORES DE ACUERDO CON FORMATO "CLAVE=VALOR",
		//ALMACENANDO ESTOS VALORES EN EL OBJETO PAGOVENTA
						
		JSONParser parser = new JSONParser();
		JSONObject paymentResult = new JSONObject();
		JSONObject saleToPOIResponse;		
		JSONArray paymentReceipt;
		JSONObject outputContent;
		JSONArray outputText;
		
		pago.setNumComercio(this.comercio);
		pago.setTerminal(this.terminal);
		// Set to KO before parsing, so a parse failure, a missing field or a non-success result
		// all leave the payment rejected; only the Success check at the end turns it OK.
		pago.setIdEstadoPago(EstadoPago.PAYMENT_KO.getIdEstadoPago());
		
		try
	    {
		    // This default never matches Success, so the state becomes OK only when a Result or
		    // event value is actually read as Success.
		    String status = "pending";
		    
			// parsear respuesta
			paymentResult = (JSONObject) parser.parse(paymentResponsetext);
			
			// obtenemos parte respuesta
			saleToPOIResponse = (JSONObject) paymentResult.get("SaleToPOIResponse");
			
			// si existe "saleToPOIResponse" es una respuesta, sino es evento
			if (saleToPOIResponse != null)
			{
				// A SaleToPOIResponse without PaymentResponse or Response throws
				// NullPointerException here, which the outer catch logs while the KO state is
				// kept.
				JSONObject paymentResponse = (JSONObject) saleToPOIResponse.get("PaymentResponse");
				JSONObject response = (JSONObject) paymentResponse.get("Response");
				
				// obtenemos respuesta
				status = (String)response.get("Result");
				pago.setTipoOperacion(status);
				pago.setRespuesta((String)response.get("ErrorCondition"));
				pago.addExtra("AdditionalResponse", (String)response.get("AdditionalResponse"));
				trazaAdditionalResponse(pago.getExtra("AdditionalResponse"));
					
				// parsear paymentReceipt
				paymentReceipt = (JSONArray) paymentResponse.get("PaymentReceipt");	
				// Receipt lines arrive as "&"-joined pairs; for example the Text
				// "key=authCode&value=123456" gives nombre authCode and valor 123456, which goes
				// to setAutorizacion, while any other key is stored as an extra under its own
				// name.
				if (paymentReceipt != null)
				{
					// obtenemos parseamos paymentReceipt
					for (Iterator<?> objectsIterator = paymentReceipt.iterator(); objectsIterator.hasNext();) 
					{
						JSONObject objects = (JSONObject) objectsIterator.next();
	
						outputContent = (JSONObject) objects.get("OutputContent");
						outputText = (JSONArray) outputContent.get("OutputText");
						
						for (Iterator<?> objectsTextIterator = outputText.iterator(); objectsTextIterator.hasNext();) 
						{
							// Caught for each text entry, so one malformed receipt line is logged
							// and the remaining lines are still read.
							try
							{
								JSONObject objectsText = (JSONObject) objectsTextIterator.next();
								String text = (String)objectsText.get("Text");
								
								String[] vTexts = text.split("&");
								String nombre = null;
								String valor = null;
								
								// parsear parejas nombre=valor
								for (String campo : vTexts) 
								{
									// A piece without "=" or with more than one "=" is skipped,
									// since split must give exactly two parts; if "key" or "value"
									// repeats, the last one wins.
									String[] claveValor = campo.split("=");
									
									// si hay clave y valor guardamos en payment
									if (claveValor.length == 2)
									{
										if ("key".equals(claveValor[0]))
										{
											nombre = claveValor[1];
										}										
										else if ("value".equals(claveValor[0]))
										{
											valor = claveValor[1];
										}										
									}								
								}
								
								if (nombre != null && valor != null)
								{
									if ("authCode".equals(nombre))
									{
										pago.setAutorizacion(valor);
									}
									else
									{
										pago.addExtra(nombre, valor);
									}
								}
							}
							catch (Exception e)
							{
								LOGGER_BOXOFFICE.error("[PinPadAyden.paymentPos]: Exception. Error parsing the payment texts. ", e);
							}
						}
					}
				}
				
				// paymentResultResponse
				JSONObject paymentResultResponse = (JSONObject) paymentResponse.get("PaymentResult");
				
				// paymentInstrumentData
				JSONObject paymentInstrumentData = (JSONObject) paymentResultResponse.get("PaymentInstrumentData");
				
				// cardData
				JSONObject cardData = (JSONObject) paymentInstrumentData.get("CardData");
				
				// sensitiveCardData
				JSONObject sensitiveCardData = (JSONObject) cardData.get("SensitiveCardData");
				
				// parsear resultados de la respuesta
				if (sensitiveCardData != null)
				{
					// Expiry, masked PAN and brand are copied only when SensitiveCardData exists.
					// PaymentResult, PaymentInstrumentData and CardData are read without null
					// checks, so a reply missing them goes to the outer catch after the result and
					// receipt fields have already been copied.
					pago.setCaducidadTarjeta((String)sensitiveCardData.get("ExpiryDate"));
					pago.setTarjeta((String)cardData.get("MaskedPan"));	
					pago.setTipoTarjeta((String)cardData.get("PaymentBrand"));
					
					JSONArray entryMode = (JSONArray)cardData.get("EntryMode");
					if (entryMode != null)
					{
						if(entryMode.size() > 0)
						{
							// The whole EntryMode array is stored as its JSON text, brackets and
							// quotes included, and only when it has at least one element.
							pago.setVarianteTarjeta(entryMode.toJSONString());
						}
					}	
				}
				
				// paymentAcquirerData
				JSONObject paymentAcquirerData = (JSONObject) paymentResultResponse.get("PaymentAcquirerData");
				
				// acquirerTransactionID
				JSONObject acquirerTransactionID = (JSONObject) paymentAcquirerData.get("AcquirerTransactionID");
				
				// The acquirer TransactionID saved here in refPagoTarjeta2 is what refundPos later
				// sends as the transaction to refund.
				if (acquirerTransactionID != null)
				{
					pago.setRefPagoTarjeta2((String)acquirerTransactionID.get("TransactionID"));
				}
			}
			else
			{
				// obtenemos evento 
				JSONObject saleToPOIRequestResponse = (JSONObject) paymentResult.get("SaleToPOIRequest");
				// A body with neither SaleToPOIResponse nor SaleToPOIRequest throws here, and the
				// catch below logs it.
				JSONObject eventNotificationResponse = (JSONObject) saleToPOIRequestResponse.get("EventNotification");
				
				// The event name becomes the status, so an event counts as success only if
				// EventToNotify equals "Success".
				status = (String) eventNotificationResponse.get("EventToNotify");
				pago.setTipoOperacion(status);
				
				String response =(String) eventNotificationResponse.get("EventDetails");
				
				// Adyen mete los espacios con '+'. Lo volvemos a transformar a espacio
				if (response != null)
				{
					// Only '+' is converted; any other escape in the details stays as received.
					response = response.replace('+', ' ');
				}
				
				// si hay evento el pago no es correcto
				pago.setRespuesta(response);
				pago.setIdEstadoPago(EstadoPago.PAYMENT_KO.getIdEstadoPago());
			}
			
			if(REST_STATUS_SUCCESS.equals(status))
			{
				pago.setIdEstadoPago(EstadoPago.PAYMENT_OK.getIdEstadoPago());
			}
	    }
	    catch (Exception e)
	    {
	    	LOGGER_BOXOFFICE.error("[PinPadAyden.paymentPos]: Exception. Failed to parse the return of the test. ", e);
	    }
		
		// If parsing failed, paymentResult is still the empty object created above, so this logs
		// "{}".
		LOGGER_BOXOFFICE.debug("[PinPadAyden.paymentPos]: Payment result: " + paymentResult.toJSONString());		
		
		return pago;
	}
	
	/**
	 * @param additionalResponse respuesta adicional en formato "campo&campo..." a trazar
	 */
	private static void trazaAdditionalResponse(String additionalResponse)
	{
		// Each "&"-separated field is written on its own info log line; a null string writes
		// nothing.
		if (additionalResponse != null)
		{
			String[] vAdditionalResponse = additionalResponse.split("&");

			for(String campo : vAdditionalResponse)
			{
				LOGGER_BOXOFFICE.info("[PinPadAyden.trazaAdditionalResponse]: Transactional response: " + campo);
			}
		}
	}
	
	/**
	 * @param pago pago a devolver en el terminal
	 * @return el pago con el resultado de la devolución, o null si no hay pago
	 * @throws Exception if any error is produced 
	 */
	private PagoVenta refundPos(PagoVenta pago) throws Exception
	{
		if (pago == null)
		{
			return null;
		}
		
		// creamos cliente para conexion correspondiente 
		HttpClient client = AdyenUtil.initClient(this.usuario, this.pwd, TIME_TO_LIVE_ADYEN_CONNECTION);
			
	    // generamos y guardamos servicID para este envio y siguientes
	    String serviceID = pago.getRefPagoTarjeta().replaceAll(SPLIT_PAYMENT, String.valueOf((int) (Math.random() * 1000)));		    
	    // Same ServiceID rule as in paymentPos, built from refPagoTarjeta, so a new random value
	    // is drawn for the refund and saved over the payment's ServiceID extra.
	    if (serviceID.length() > 10)
	    {	    	
	    	serviceID = serviceID.substring(serviceID.length() - 10);
	    }
	    pago.addExtra("ServiceID", serviceID);

	    // Creamos objeto JSON
	    JSONObject request = new JSONObject();
	    JSONObject saleToPOIRequest = new JSONObject();
	    JSONObject messageHeader = new JSONObject();
	    JSONObject paymentRequest = new JSONObject();
	    JSONObject saleData = new JSONObject();
	    JSONObject saleTransactionID = new JSONObject();
	    JSONObject paymentTransaction = new JSONObject();
	    JSONObject paymentData = new JSONObject();
	    JSONObject amountsReq = new JSONObject();
	    
		// MessageHeader
		messageHeader.put("ProtocolVersion", "3.0");
		messageHeader.put("MessageClass", "Service");
		messageHeader.put("MessageCategory", "Payment");
		messageHeader.put("MessageType", "Request");
		messageHeader.put("ServiceID", serviceID);
		messageHeader.put("SaleID", pago.getIdVenta().toString());
		messageHeader.put("POIID", terminal);
		
		// SaleTransactionID
		saleTransactionID.put("TransactionID", pago.getRefPagoTarjeta2());
		// The TransactionID set just above is refPagoTarjeta2, the acquirer ID saved by
		// paymentPos, not the sale reference that payments send.
		saleTransactionID.put("TimeStamp", ISODateTimeFormat.dateTime().print(new DateTime()));
		
		// SaleData
		saleData.put("SaleTransactionID", saleTransactionID);

		// AmountsReq
		amountsReq.put("Currency", ConfiguracionTaquilla.getInstance().getCurrency().getCodeA());
		// abs() makes the amount positive, so an importe of -12.50 is sent as 12.50; unlike the
		// payment, the importe value itself is stored instead of a double.
		amountsReq.put("RequestedAmount", pago.getImporte().abs());
		
		// AmountsReq y TransactionConditions
		paymentTransaction.put("AmountsReq", amountsReq);
		paymentTransaction.put("TransactionConditions", new JSONObject());
	
		// PaymentData
		paymentData.put("PaymentType", "Refund");
		
		// PaymentRequest
		paymentRequest.put("SaleData", saleData);
		paymentRequest.put("PaymentTransaction", paymentTransaction);
		// PaymentType Refund is what turns this otherwise payment-shaped request into a refund.
		paymentRequest.put("PaymentData", paymentData);
		
		// SaleToPOIRequest
		saleToPOIRequest.put("MessageHeader", messageHeader);
		saleToPOIRequest.put("PaymentRequest", paymentRequest);
		
		// Request
		request.put("SaleToPOIRequest", saleToPOIRequest);
				
		// ENVIAMOS LA PETICION Y OBTENEMOS LA RESPUESTA		
		
		HttpPost httpRequest = new HttpPost(url);
		httpRequest.addHeader("Content-Type", "application/json");
		httpRequest.addHeader("x-api-key", clave);
		httpRequest.setEntity(new StringEntity(request.toString(), StandardCharsets.UTF_8));	
		
		LOGGER_BOXOFFICE.info("[PinPadAyden.refunPos]: Request => "+request.toString());		

	    // As in paymentPos, network and HTTP errors propagate, and the ANULACION_KO state below is
	    // never set.
	    HttpResponse httpResponse = client.execute(httpRequest);
	    
	    //OBTENEMOS EL TEXTO DEL RESULTADO
	    String paymentResponsetext = EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);

	    LOGGER_BOXOFFICE.info("[PinPadAyden.refundPos]: Response => "+paymentResponsetext);		    
	    
		//PROCESAMOS EL TEXTO DE RETORNO PARA EXTRAER LOS VALORES DE ACUERDO CON FORMATO "CLAVE=VALOR",
		//ALMACENANDO ESTOS VALORES EN EL OBJETO pagoVenta
						
		JSONParser parser = new JSONParser();
		JSONObject paymentResult = new JSONObject();
		JSONObject saleToPOIResponse;				
		
		// Set before parsing, so only a Success status upgrades the payment to ANULACION_OK.
		pago.setIdEstadoPago(EstadoPago.ANULACION_KO.getIdEstadoPago());
		
		try
	    {
		    String status = "pending";
		    
			// parsear respuesta
			paymentResult = (JSONObject) parser.parse(paymentResponsetext);
			
			// obtenemos parte respuesta
			saleToPOIResponse = (JSONObject) paymentResult.get("SaleToPOIResponse");
			
			if (saleToPOIResponse != null)
			{
				// obtenemos respuesta
				JSONObject paymentResponse = (JSONObject) saleToPOIResponse.get("PaymentResponse");
				JSONObject response = (JSONObject) paymentResponse.get("Response");
				
				// obtenemos respuesta
				status = (String)response.get("Result");
				pago.setTipoOperacion(status);
				pago.setRespuesta((String)response.get("ErrorCondition"));
				pago.addExtra("AdditionalResponse", (String)response.get("AdditionalResponse"));	
				trazaAdditionalResponse(pago.getExtra("AdditionalResponse"));
				
				// POIData
				JSONObject poiData = (JSONObject) paymentResponse.get("POIData");
				
				// POITransactionID
				JSONObject poiTransactionID = (JSONObject) poiData.get("POITransactionID");
				// The POI transaction ID overwrites refPagoTarjeta2, replacing the acquirer ID
				// this refund was sent with; a POIData or POITransactionID missing here throws
				// into the outer catch.
				pago.setRefPagoTarjeta2((String)poiTransactionID.get("TransactionID"));
				
				// paymentResultResponse	
				JSONObject paymentResultResponse = (JSONObject) paymentResponse.get("PaymentResult");
								
				// paymentInstrumentData
				JSONObject paymentInstrumentData = (JSONObject) paymentResultResponse.get("PaymentInstrumentData");
								
				// cardData
				JSONObject cardData = (JSONObject) paymentInstrumentData.get("CardData");
				
				JSONArray entryMode = (JSONArray)cardData.get("EntryMode");
				if (entryMode != null)
				{
					if(entryMode.size() > 0)
					{
						pago.setVarianteTarjeta(entryMode.toJSONString());
					}
				}
				
				// Replaces the Result stored above with PaymentType, while status still holds
				// Result for the success check.
				pago.setTipoOperacion((String)paymentResultResponse.get("PaymentType"));
			}
			else
			{								
				// obtenemos evento 
				JSONObject saleToPOIRequestResponse = (JSONObject) paymentResult.get("SaleToPOIRequest");
				JSONObject eventNotificationResponse = (JSONObject) saleToPOIRequestResponse.get("EventNotification");
				
				status = (String) eventNotificationResponse.get("EventToNotify");
				pago.setTipoOperacion(status);
				// Unlike paymentPos, EventDetails is stored as received, without turning '+' into
				// spaces.
				pago.setRespuesta((String) eventNotificationResponse.get("EventDetails"));
				pago.setIdEstadoPago(EstadoPago.ANULACION_KO.getIdEstadoPago());
			}
						
			if(REST_STATUS_SUCCESS.equals(status))
			{
				pago.setIdEstadoPago(EstadoPago.ANULACION_OK.getIdEstadoPago());
			}			
	    }
	    catch (Exception e)
	    {
	    	LOGGER_BOXOFFICE.error("[PinPadAyden.refundPos]: Exception. Failed to parse  the return of the refund. ", e);
	    }
		
		LOGGER_BOXOFFICE.debug("[PinPadAyden.refunPos]: Result of the return payment. " + paymentResult.toJSONString());				
		
		return pago;
	}
}
