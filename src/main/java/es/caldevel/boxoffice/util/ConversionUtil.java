package es.caldevel.boxoffice.util;

import com.google.gson.Gson;

import java.io.BufferedReader;

/**
 * Clase útil para tareas de conversión
 */
public class ConversionUtil {

	/**
	 * Private constructor
	 */
	private ConversionUtil() {
		// Private constructor
	}

	/**
	 * Converts a json to an object
	 * 
	 * @param json Object in json format
	 * @param object The object
	 * 
	 * @return an object of the same class as the given one
	 */
	public static Object jsonToObjectFrom(String json, Object object) {

		// Only the runtime class of object is used, and its field values are ignored. A null
		// object throws NullPointerException, and empty JSON gives null.
		Gson gson = new Gson();
		return gson.fromJson(json, object.getClass());
	}

	/**
	 * Converts a json to an object
	 * 
	 * @param json Object in json format
	 * @param object The object
	 * 
	 * @return an object of the same class as the given one
	 */
	public static Object jsonToObjectFrom(BufferedReader json, Object object) {

		// Gson reads from the reader but does not close it, so the caller keeps ownership.
		Gson gson = new Gson();
		return gson.fromJson(json, object.getClass());
	}
}
