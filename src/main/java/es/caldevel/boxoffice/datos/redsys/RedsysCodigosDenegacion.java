/*
 * Maps numeric denial and card-retention response codes to Spanish description texts and looks
 * them up from string input. A static initializer fills the shared map once, when the class loads.
 * getDescription trims and checks the text, turns it into an Integer and returns the matching
 * text. It returns null when the input is not all digits or the code is not in the map.
 */
package es.caldevel.boxoffice.datos.redsys;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RedsysCodigosDenegacion implements Serializable{
	private static final long serialVersionUID = -1935512135604065649L;
	private Integer code;
	private String description;
	/**
	 * The map is public and mutable, so entries added elsewhere are seen by every later lookup.
	 * Keys are the plain numeric codes, with no padding.
	 */
	public static final Map<Integer,String> typesCodes = new HashMap<Integer,String>();
	static{
		 
		 //**************************************************** Denegaciones ******************************************************/
		 typesCodes.put(101,"La tarjeta est\u00e1 caducada");
		 typesCodes.put(102,"Tarjeta bloqueada por el banco emisor");
		 typesCodes.put(104,"Operaci\u00f3n no permitida para esa tarjeta o terminal");
		 typesCodes.put(106,"Intentos de PIN excedidos");
		 typesCodes.put(107,"Por favor, contacte con el banco emisor de la tarjeta");
		 // Some codes share one text, as 167 repeats 107. The map is keyed only by code, so
		 // repeated texts cause no conflict.
		 typesCodes.put(167,"Por favor, contacte con el banco emisor de la tarjeta");
		 typesCodes.put(109,"Identificaci\u00f3n inv\u00e1lida de terminal o establecimiento");
		 typesCodes.put(110,"Importe inv\u00e1lido");
		 typesCodes.put(112,"Se requiere PIN obligatorio");
		 typesCodes.put(114,"Tarjeta no soporta el tipo de operaci\u00f3n solicitado");
		 typesCodes.put(116,"Disponible insuficiente");
		 typesCodes.put(117,"PIN incorrecto");
		 typesCodes.put(118,"Tarjeta no registrada");
		 typesCodes.put(119,"Desconocido");
		 typesCodes.put(120,"Operaciones denegadas por SIS");
		 typesCodes.put(121,"Excede l\u00edmite de importe en anticipos de efectivo");
		 typesCodes.put(122,"Denegaci\u00f3n por controles sobre el VCA");
		 typesCodes.put(123,"CAUV err\u00f3neo");
		 typesCodes.put(124,"Titular necesita cambio de PIN previo a operar");
		 typesCodes.put(125,"Tarjeta no efectiva");
		 typesCodes.put(126,"Bloque de PIN inv\u00e1lido");
		 typesCodes.put(129,"Tarjeta no operativa (error en CVC2)");
		 typesCodes.put(130,"Moneda no soportada por el emisor");
		 typesCodes.put(160,"El terminal indica que la operaci\u00f3n de consumo CEPS no ha finalizado correctamente");
		 typesCodes.put(161,"Marca no admitida por el emisor");
		 typesCodes.put(180,"Tarjeta no soportada por el sistema");
		 typesCodes.put(181,"Tarjeta con restricciones d\u00e9bito");
		 typesCodes.put(182,"Tarjeta con restricciones cr\u00e9dito");
		 typesCodes.put(183,"Tarjeta con restricciones d\u00e9bito (cuenta de cr\u00e9dito)");
		 typesCodes.put(184,"Error en autenticaci\u00f3n");
		 typesCodes.put(185,"Control dispositivos no adaptados EMV");
		 typesCodes.put(187,"Error en criptograf\u00eda EMV");
		 typesCodes.put(190,"Denegada por el banco emisor de la tarjeta, por diversos motivos");
		 typesCodes.put(191,"Fecha de caducidad err\u00f3nea");
		 typesCodes.put(192,"Datos de case no encontrados");
		 typesCodes.put(193,"Importe excedido");
		 typesCodes.put(194,"Rechazo por el operador telef\u00f3nico");
		 typesCodes.put(195,"Intente por contactos");
		 typesCodes.put(198,"Denegaci\u00f3n DCC para env\u00edo de contravalores");
		
		 //**************************************************** Retenciones ******************************************************/
		 typesCodes.put(201,"Tarjeta caducada. Orden de retirar la tarjeta");
		 // The 2xx codes are the retention cases. 202, 208 and 209 map to the same text, and the
		 // order of these puts does not affect lookups.
		 typesCodes.put(202,"Tarjeta bloqueada por el banco emisor. Orden de retirar la tarjeta");
		 typesCodes.put(208,"Tarjeta bloqueada por el banco emisor. Orden de retirar la tarjeta");
		 typesCodes.put(209,"Tarjeta bloqueada por el banco emisor. Orden de retirar la tarjeta");
		 typesCodes.put(204,"Operaci\u00f3n no permitida para esa tarjeta o terminal");
		 typesCodes.put(206,"Intentos de PIN excedidos. Retener tarjeta");
		 typesCodes.put(207,"Tarjeta en condiciones especiales. Retener tarjeta");
		 typesCodes.put(210,"Retenci\u00f3n por controles sobre el VCA");
		 typesCodes.put(280,"CVV1/CVC1 o CVV2/CVC2 err\u00f3neo. Retener tarjeta");
		 typesCodes.put(290,"Denegada por diversos motivos. Orden de retirar la tarjeta");

		 // Sits outside both the 1xx and 2xx groups and is the only code above 290.
		 typesCodes.put(912,"N\u00famero de tarjeta inexistente");
}
	public static String getDescription(String code){
		String description = null;
		// trim turns null into null, and isNumeric rejects null, empty text, signs and decimal
		// points. Such inputs return null without any parsing.
		if(StringUtils.isNumeric(StringUtils.trim(code))){
			// Leading zeros are dropped, so " 0116 " becomes 116 and returns "Disponible
			// insuficiente". A digit string too large for an int passes the check above, but
			// Integer.valueOf then throws NumberFormatException.
			Integer iCode = Integer.valueOf(code.trim());
			// A code missing from the map, such as 300, returns null.
			description = typesCodes.get(iCode);
		}
	return description;
	}
}
