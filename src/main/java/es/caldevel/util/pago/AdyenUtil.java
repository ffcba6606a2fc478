/*
 * Builds an Apache HttpClient with optional basic credentials and an optional connection lifetime.
 */
package es.caldevel.util.pago;

import java.util.concurrent.TimeUnit;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Cliente HTTP para el terminal Adyen.
 */
public class AdyenUtil {

	private AdyenUtil() {
	}

	/**
	 * @param usuario usuario de las credenciales básicas; sin usuario no se envían
	 * @param pwd contraseña
	 * @param ttl tiempo de vida de las conexiones en milisegundos; negativo, sin límite
	 */
	public static HttpClient initClient(String usuario, String pwd, long ttl) {
		HttpClientBuilder builder = HttpClientBuilder.create();
		if (usuario != null && !usuario.isEmpty()) {
			BasicCredentialsProvider credenciales = new BasicCredentialsProvider();
			// AuthScope.ANY offers these credentials to every host and realm the client reaches.
			credenciales.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(usuario, pwd));
			builder.setDefaultCredentialsProvider(credenciales);
		}
		// With a negative ttl no lifetime is set, so the builder's default applies.
		if (ttl >= 0) {
			builder.setConnectionTimeToLive(ttl, TimeUnit.MILLISECONDS);
		}
		return builder.build();
	}
}
