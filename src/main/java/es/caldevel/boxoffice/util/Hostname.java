/*
 * Gives the local machine's host name, or the HOSTNAME environment variable if the lookup throws.
 */
package es.caldevel.boxoffice.util;

import java.net.InetAddress;

/**
 * El nombre de este equipo.
 */
public class Hostname {

	private Hostname() {
	}

	public static String getHostname() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[Hostname.getHostname]: " + e);
			// Gives null when the variable is not set.
			return System.getenv("HOSTNAME");
		}
	}
}
