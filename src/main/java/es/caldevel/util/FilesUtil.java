/*
 * File helpers. descargaArchivo fetches a URL into a directory, and unZip then expands an archive
 * into another directory. Both log any failure and give false instead of throwing.
 */
package es.caldevel.util;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * Descarga y descompresión de archivos.
 */
public class FilesUtil {

	private static final Logger LOGGER = Logger.getLogger(FilesUtil.class);
	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT_MS = 10000;

	private FilesUtil() {
	}

	/**
	 * Descarga url en directorio/nombreArchivo. El archivo sólo se escribe si la descarga termina
	 * bien, así que una descarga fallida deja en su sitio la copia anterior.
	 */
	public static boolean descargaArchivo(String url, String directorio, String nombreArchivo) {
		File destino = new File(directorio, nombreArchivo);
		// The download is written to a .part file next to the target, so the target is only
		// replaced once all the bytes have arrived.
		File temporal = new File(directorio, nombreArchivo + ".part");
		try {
			HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
			conexion.setConnectTimeout(TIMEOUT_MS);
			conexion.setReadTimeout(TIMEOUT_MS);
			// A status other than 200, such as 404, returns false before any file is touched.
			if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LOGGER.error("[FilesUtil.descargaArchivo]: " + url + " answered " + conexion.getResponseCode());
				return false;
			}
			try (InputStream in = conexion.getInputStream()) {
				Files.copy(in, temporal.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			// A single move replaces the earlier copy with the new file.
			Files.move(temporal.toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			LOGGER.error("[FilesUtil.descargaArchivo]: Error downloading " + url + " " + e);
			// Removes a half-written .part file. The target is left as it was.
			temporal.delete();
			return false;
		}
	}

	/** Descomprime archivoZip en directorio */
	public static boolean unZip(File archivoZip, File directorio) {
		try (ZipFile zip = new ZipFile(archivoZip)) {
			Enumeration<? extends ZipEntry> entradas = zip.entries();
			while (entradas.hasMoreElements()) {
				ZipEntry entrada = entradas.nextElement();
				// Entry names are resolved under directorio; for example, sub/dato.txt goes to
				// directorio/sub/dato.txt.
				File destino = new File(directorio, entrada.getName());
				if (entrada.isDirectory()) {
					destino.mkdirs();
				} else {
					// Archives need not list parent folders as entries of their own, so the parent
					// folders are made before each file.
					destino.getParentFile().mkdirs();
					try (InputStream in = zip.getInputStream(entrada)) {
						// Existing files are overwritten. If a later entry fails, the entries
						// already written stay on disk.
						Files.copy(in, destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			return true;
		} catch (Exception e) {
			LOGGER.error("[FilesUtil.unZip]: Error unzipping " + archivoZip + " " + e);
			return false;
		}
	}
}
