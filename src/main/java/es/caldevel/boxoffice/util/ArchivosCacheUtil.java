package es.caldevel.boxoffice.util;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.datos.TipoCacheArchivosTaquilla;
import es.caldevel.util.FilesUtil;

import java.io.File;

/**
 * Gestiona archivos locales cacheados
 */
public class ArchivosCacheUtil implements Runnable {

	private static final String LOG_CLASS_NAME = "ArchivosCacheUtil";

	/** Constante */
	private static final String EXTENSION_ZIP = ".zip";
	/**
	 * 1,800,000 ms = 30 minutes.
	 */
	private static final long TIEMPO_CACHE_ARCHIVOS = 1800000; // 30 minutos
	private static final String URL_RUTA_DESCARGA_ARCHIVOS = "archivos_taquilla/";
	private static final String EMPRESA_POR_DEFECTO = "0";

	private Integer idEmpresa;
	private Integer idRecinto;
	private Integer idEvento;
	private String formato;

	public ArchivosCacheUtil(Integer idEmpresa, Integer idRecinto, Integer idEvento) {
		this.idEmpresa = idEmpresa;
		this.idRecinto = idRecinto;
		this.idEvento = idEvento;
	}

	public ArchivosCacheUtil(String formato) {
		this.formato = formato;
	}

	/**
	 * Descarga los archivos referentes a un id asociado a un tipo concreto
	 * 
	 * @param tipo
	 *            El tipo de archivo
	 * @param id
	 *            El id al que esta asociado el archivo
	 * @return La ruta de directorio donde se encuentran los archivos descargados, o
	 *         null en caso de error
	 */
	public static String cargarDatosCache(TipoCacheArchivosTaquilla tipo, String id) {

		// Files are unzipped into <directorio>/<type dir>/<id>/, and <id>.zip sits beside that
		// folder in the type directory.
		File directorioBase = new File(ConfiguracionTaquilla.getInstance().getDirectorio(), tipo.getDirectorioTipo());
		boolean descargar = false;

		File directorio = new File(directorioBase, id);
		// A directory created here forces a download even if a zip already exists.
		if (!directorio.exists()) {
			LogBoxoffice.LOGGER_BOXOFFICE
					.info("[" + LOG_CLASS_NAME + ".cargarDatosCache]: Creating directory " + directorio.getAbsolutePath());
			directorio.mkdirs();
			descargar = true;
		}

		File archivoZip = new File(directorio.getAbsolutePath() + EXTENSION_ZIP);
		if (archivoZip.exists() && !descargar) {
			long fechaZip = archivoZip.lastModified();

			// A zip modified within the last 30 minutes counts as fresh. The directory is then
			// returned without checking its contents.
			if (fechaZip > (System.currentTimeMillis() - TIEMPO_CACHE_ARCHIVOS)) {
				return directorio.getAbsolutePath();
			}
		}
		// Hay que descargar el archivo
		// Borramos si hubiera algo ya en caché
		if (archivoZip.exists()) {
			// Deleting the stale zip first means a failed download leaves no zip behind, so the
			// next call tries again.
			LogBoxoffice.LOGGER_BOXOFFICE
					.info("[" + LOG_CLASS_NAME + ".cargarDatosCache]: Old file: " + archivoZip.getAbsolutePath());
			archivoZip.delete();
		}
		// Descargo su versión actualizada
		String urlArchivo = ConfiguracionTaquilla.getInstance().getUrlServidor() + URL_RUTA_DESCARGA_ARCHIVOS
				+ tipo.getIdTipo() + '/' + archivoZip.getName();
		// The URL is server URL + "archivos_taquilla/" + type id + "/" + "<id>.zip". No slash is
		// added after the server URL.
		LogBoxoffice.LOGGER_BOXOFFICE
				.info("[" + LOG_CLASS_NAME + ".cargarDatosCache]: Downloading the file: " + urlArchivo);
		boolean descargaCorrecta = FilesUtil.descargaArchivo(urlArchivo, archivoZip.getParent(), archivoZip.getName());
		// Checked before anything is deleted, so after a failed download the earlier unzipped
		// files are still returned.
		boolean hayContenidosDirectorio = directorio.exists() && directorio.list().length > 0;
		if (descargaCorrecta) {
			LogBoxoffice.LOGGER_BOXOFFICE
					.info("[" + LOG_CLASS_NAME + ".cargarDatosCache]: Downloaded file: " + urlArchivo);
			if (hayContenidosDirectorio) {
				LogBoxoffice.LOGGER_BOXOFFICE
						.info("[" + LOG_CLASS_NAME + ".cargarDatosCache]: Deleting the directory: " + directorio.getAbsolutePath());
				// Only top-level entries are removed. File.delete reports failure by returning
				// false, and non-empty subfolders stay, so unZip can write over leftovers.
				for (String archivoDirectorio : directorio.list()) {
					try {
						// Si no ha podido borrarlo, no pasará nada.
						new File(directorio, archivoDirectorio).delete();
					} catch (Exception e) {
						LogBoxoffice.LOGGER_BOXOFFICE
								.error("[" + LOG_CLASS_NAME + ".cargarDatosCache]: Exception. The file could not be deleted. " + e);
					}
				}
			}
			LogBoxoffice.LOGGER_BOXOFFICE
					.info("[" + LOG_CLASS_NAME + ".cargarDatosCache]: Unzipping the file in: " + directorio.getAbsolutePath());
			boolean descompresionCorrecta = FilesUtil.unZip(archivoZip, directorio);
			if (descompresionCorrecta) {
				LogBoxoffice.LOGGER_BOXOFFICE
						.info("[" + LOG_CLASS_NAME + ".cargarDatosCache]: Unzip finished");
				return directorio.getAbsolutePath();
			} else {
				// Without the zip, the next call downloads again instead of taking the folder as cached.
				archivoZip.delete();
				return null;
			}
		} else {
			
			LogBoxoffice.LOGGER_BOXOFFICE.error("[" + LOG_CLASS_NAME + ".cargarDatosCache]: The file could not be downloaded. "
					+ urlArchivo);
			if (hayContenidosDirectorio) {
				return directorio.getAbsolutePath();
			} else {
				// Sin descarga y sin contenido previo en caché
				return null;
			}
		}
	}

	/**
	 * Loads each id that was set, in this order, then always the default company "0" last.
	 */
	@Override
	public void run() {
		if (formato != null) {
			cargarDatosCache(TipoCacheArchivosTaquilla.FORMATO, formato);
		}
		if (idEmpresa != null) {
			cargarDatosCache(TipoCacheArchivosTaquilla.EMPRESA, idEmpresa.toString());
		}
		if (idRecinto != null) {
			cargarDatosCache(TipoCacheArchivosTaquilla.RECINTO, idRecinto.toString());
		}
		if (idEvento != null) {
			cargarDatosCache(TipoCacheArchivosTaquilla.EVENTO, idEvento.toString());
		}
		// Siempre cargamos los datos de la empresa genérica
		cargarDatosCache(TipoCacheArchivosTaquilla.EMPRESA, EMPRESA_POR_DEFECTO);
	}
}
