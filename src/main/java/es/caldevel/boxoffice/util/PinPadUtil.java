/*
 * Converts PagoVenta payments to and from JSON with Gson, for a single payment or an array of JSON
 * strings. The ConfiguracionTaquilla argument is not read by either parse method.
 */
package es.caldevel.boxoffice.util;

import com.google.gson.Gson;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.datos.PagoVenta;

import java.util.ArrayList;
import java.util.List;

public class PinPadUtil {

	public static String pagoToJson(PagoVenta pagoVenta) {
		Gson gson = new Gson();
		return gson.toJson(pagoVenta);
	}
	
	public static PagoVenta jsonToPagoVenta(String json,ConfiguracionTaquilla config) {
		Gson gson = new Gson();
		return gson.fromJson(json, PagoVenta.class);
	}
	
	/**
	 * Parses each string in order into one PagoVenta. An empty input array returns null rather
	 * than an empty array.
	 */
	public static PagoVenta[] jsonToPagoVenta(String [] arrJson,ConfiguracionTaquilla config) {
		PagoVenta[] pagosVenta = null;
		List<PagoVenta> listaPagos = new ArrayList<PagoVenta>();
		Gson gson = new Gson();
		
		for (String json: arrJson) {
			PagoVenta pagoVenta = gson.fromJson(json, PagoVenta.class);
			listaPagos.add(pagoVenta);
		}
		
		if (!listaPagos.isEmpty()) {
			pagosVenta = new PagoVenta[listaPagos.size()];
			pagosVenta = listaPagos.toArray(pagosVenta);
		}
		
		return pagosVenta;
	}
	
	
}
