/*
 * Holds the ISO 8601 formatter shared by PagoVenta.setFecha and the code that reads its output
 * back. withOffsetParsed keeps the offset found in the text instead of converting it to the
 * default time zone.
 */
package es.caldevel.util;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Constantes comunes.
 */
public class Constantes {

	/** Fecha y hora ISO 8601, por ejemplo 2026-12-15T10:30:00.000+01:00 */
	public static final DateTimeFormatter ISO_DATETIME_FORMAT = ISODateTimeFormat.dateTime().withOffsetParsed();

	private Constantes() {
	}
}
