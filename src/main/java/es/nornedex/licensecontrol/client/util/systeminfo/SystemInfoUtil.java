/*
 * Reads local network facts without any network traffic: the first usable interface, its hardware
 * address and its IPv4 address.
 */
package es.nornedex.licensecontrol.client.util.systeminfo;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Datos de red de este equipo. No envía nada por la red.
 */
public class SystemInfoUtil {

	private SystemInfoUtil() {
	}

	/** La primera interfaz activa, que no es de loopback y que tiene dirección física */
	public static NetworkInterface getNetworkInterface() throws IOException {
		// The order follows the enumeration from the platform, so "first" means the first in that
		// order. It returns null if no interface qualifies.
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (ni.isUp() && !ni.isLoopback() && ni.getHardwareAddress() != null) {
				return ni;
			}
		}
		return null;
	}

	/** La dirección física de la interfaz en pares hexadecimales, por ejemplo 00-1A-2B-3C-4D-5E */
	public static String getMacAddress(NetworkInterface ni) throws IOException {
		if (ni == null || ni.getHardwareAddress() == null) {
			throw new IOException("No network interface with a hardware address");
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : ni.getHardwareAddress()) {
			// %02X prints each Byte as two upper-case hex digits. A negative byte such as -1 comes
			// out as FF, because the formatter adds 256 to a negative Byte.
			sb.append(sb.length() == 0 ? "" : "-").append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/** La dirección IPv4 de esa interfaz */
	public static String getExternalIpAddress() throws IOException {
		NetworkInterface ni = getNetworkInterface();
		if (ni != null) {
			for (InetAddress address : Collections.list(ni.getInetAddresses())) {
				// Only the first IPv4 address counts. An interface with only IPv6 addresses falls
				// through to the exception.
				if (address instanceof Inet4Address) {
					return address.getHostAddress();
				}
			}
		}
		throw new IOException("No IPv4 address on an active network interface");
	}
}
