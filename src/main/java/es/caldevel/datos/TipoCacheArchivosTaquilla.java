/*
 * The kinds of cached files, each with a numeric id and a folder name that are always used
 * together.
 */
package es.caldevel.datos;

/**
 * Tipos de archivos que la taquilla descarga del servidor y guarda en caché.
 */
public enum TipoCacheArchivosTaquilla {

	/**
	 * Adding a type means giving it both an id and a folder name.
	 */
	FORMATO(1, "formatos"), EMPRESA(2, "empresas"), RECINTO(3, "recintos"), EVENTO(4, "eventos");

	private final int idTipo;
	private final String directorioTipo;

	TipoCacheArchivosTaquilla(int idTipo, String directorioTipo) {
		this.idTipo = idTipo;
		this.directorioTipo = directorioTipo;
	}

	/** El segmento del tipo en la URL de descarga */
	public int getIdTipo() {
		return idTipo;
	}

	/** La carpeta del tipo bajo el directorio de configuración */
	public String getDirectorioTipo() {
		return directorioTipo;
	}
}
