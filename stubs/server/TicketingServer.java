/*
 * Stand-in for the ticketing web server and the Adyen terminal API, which can't be had here: a small
 * HTTP server on localhost doing the real work for the paths that the box office asks for. Its data
 * folder holds the kiosk tokens (tokens.properties) and the files served as archivos_taquilla zips,
 * <type id>/<id>/, whose report formats (.jrxml) are compiled to the .jasper that the box office
 * prints with.
 *
 * Start: java -cp <class path> server.TicketingServer <port> <Adyen API key> <data folder>
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.jasperreports.engine.JasperCompileManager;

public class TicketingServer {

	private final HttpServer http;
	private final File datos;
	private final AdyenTerminal adyen;

	public TicketingServer(int puerto, String claveAdyen, File datos) throws IOException {
		this.datos = datos;
		this.adyen = new AdyenTerminal(claveAdyen);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		http.createContext("/", this::atender);
	}

	public static void main(String[] args) throws IOException {
		TicketingServer servidor = new TicketingServer(Integer.parseInt(args[0]), args[1], new File(args[2]));
		servidor.start();
		System.out.println("[ticketing server] http://localhost:" + servidor.getPort() + "/backoffice/ and /adyen/sync");
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	private void atender(HttpExchange peticion) throws IOException {
		String ruta = peticion.getRequestURI().getPath();
		String consulta = peticion.getRequestURI().getQuery();
		System.out.println("[ticketing server] " + peticion.getRequestMethod() + " " + ruta);
		try {
			if (ruta.equals("/backoffice/login") && "accesoAplicacion=true".equals(consulta)) {
				responder(peticion, 200, "text/html", pagina("Box office").getBytes(StandardCharsets.UTF_8));
			} else if (ruta.equals("/backoffice/autoStartKiosk") && consulta != null && consulta.startsWith("tkn_u=")) {
				int codigo = estadoToken(consulta.substring("tkn_u=".length()));
				responder(peticion, codigo, "text/html", pagina(codigo == 200 ? "Kiosk" : "Invalid token").getBytes(StandardCharsets.UTF_8));
			} else if (ruta.startsWith("/api2/users/validate/")) {
				int codigo = estadoToken(ruta.substring("/api2/users/validate/".length()));
				responder(peticion, codigo, "application/json", ("{\"status\":" + codigo + "}").getBytes(StandardCharsets.UTF_8));
			} else if (ruta.matches("/backoffice/archivos_taquilla/\\d+/[^/]+\\.zip")) {
				String[] partes = ruta.split("/");
				File carpeta = new File(new File(datos, partes[3]), partes[4].substring(0, partes[4].length() - 4));
				byte[] zip = carpeta.isDirectory() ? zip(carpeta) : null;
				responder(peticion, zip == null ? 404 : 200, "application/zip", zip == null ? new byte[0] : zip);
			} else if (ruta.equals("/adyen/sync") && "POST".equals(peticion.getRequestMethod())) {
				String cuerpo = new String(peticion.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String respuesta = adyen.atender(peticion.getRequestHeaders().getFirst("x-api-key"), cuerpo);
				responder(peticion, 200, "application/json", respuesta.getBytes(StandardCharsets.UTF_8));
			} else {
				responder(peticion, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			responder(peticion, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 200 for a valid token, 401 for an expired one, 400 for an unknown or empty one */
	private int estadoToken(String token) throws IOException {
		Properties tokens = new Properties();
		try (InputStream in = new FileInputStream(new File(datos, "tokens.properties"))) {
			tokens.load(in);
		}
		String estado = token.isEmpty() ? null : tokens.getProperty(token);
		return "valid".equals(estado) ? 200 : "expired".equals(estado) ? 401 : 400;
	}

	/** The folder's files in a zip, each report format compiled to its .jasper */
	private static byte[] zip(File carpeta) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File archivo : carpeta.listFiles()) {
				if (archivo.getName().endsWith(".jrxml")) {
					ByteArrayOutputStream informe = new ByteArrayOutputStream();
					try (InputStream in = new FileInputStream(archivo)) {
						JasperCompileManager.compileReportToStream(in, informe);
					}
					zip.putNextEntry(new ZipEntry(archivo.getName().replace(".jrxml", ".jasper")));
					zip.write(informe.toByteArray());
				} else {
					zip.putNextEntry(new ZipEntry(archivo.getName()));
					zip.write(Files.readAllBytes(archivo.toPath()));
				}
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static String pagina(String titulo) {
		return "<html><head><title>" + titulo + "</title></head><body><h1>" + titulo + "</h1></body></html>";
	}

	private static void responder(HttpExchange peticion, int codigo, String tipo, byte[] cuerpo) throws IOException {
		peticion.getResponseHeaders().set("Content-Type", tipo);
		peticion.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
		try (OutputStream out = peticion.getResponseBody()) {
			out.write(cuerpo);
		}
	}
}
