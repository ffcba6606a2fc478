/*
 * Finds the country ISO code of the machine's public address by asking an IP-echo service for the
 * address and looking it up in a bundled GeoLite2 country database. The lookup runs once, on the
 * first getInstance call, and its result is cached in a static field that getIsoCode reads.
 */
package es.caldevel.boxoffice.util;

import com.maxmind.geoip2.DatabaseReader;
import com.maxmind.geoip2.model.CountryResponse;
import com.maxmind.geoip2.record.Country;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class GeoIpUtil {
	private static final String LOG_CLASS_NAME = "GeoIpUtil";

	private static GeoIpUtil instance = null;

	/**
	 * Stays null until getInstance has run, and afterwards too if any step of the lookup failed.
	 */
	private static String isoCode = null;

	private GeoIpUtil() { }

	public static GeoIpUtil getInstance() {
		if (instance == null) {
			instance = new GeoIpUtil();
			isoCode = getIsoCodeFromGeoIp();
		}
		return instance;
	}

	private static String getIsoCodeFromGeoIp() {
		String codeName = null;
		// The database is read as a stream, so it is found in a jar too; a missing one fails inside the try.
		try (InputStream database = GeoIpUtil.class.getResourceAsStream(ConstantesConfiguracionTaquilla.RESOURCES_DIR + "GeoLite2-Country.mmdb");
				DatabaseReader reader = new DatabaseReader.Builder(database ).build()) {
			URL url = new URL("https://checkip.amazonaws.com/");
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

			int responseCode = con.getResponseCode();
			// Only statuses 200 to 204 count as success; any other status leaves the code null
			// without reading the body.
			if (responseCode >= 200 && responseCode <= 204) {
				String ip = null;
				try (BufferedReader bR = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
					// The first line of the service's reply is taken as the address text.
					ip = bR.readLine();
				}
				InetAddress address = InetAddress.getByName(ip);
				CountryResponse response = reader.country(address);
				Country country = response.getCountry();
				codeName = country.getIsoCode();
			}
			con.disconnect();

		} catch (Exception ex) {
			LogBoxoffice.LOGGER_BOXOFFICE.error("[" + LOG_CLASS_NAME + ".getCodeName]: Exception. " + ex);
		}
		return codeName;
	}

	public static String getIsoCode() {
		return isoCode;
	}
}
