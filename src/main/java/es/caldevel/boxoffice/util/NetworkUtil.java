/*
 * Checks URLs and works out the application version. getVersion first downloads the remote data
 * file into the configuration directory and reads its version. If that yields nothing, it falls
 * back to the built-in version constant, or to a local copy of the file when one exists.
 * getVersionFromFile reads the file as UTF-8 JSON into BoxofficeData.
 */
package es.caldevel.boxoffice.util;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.datos.BoxofficeData;
import es.caldevel.util.FilesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkUtil {

    private static final String LOG_CLASS_NAME = "NetworkUtil";

    private NetworkUtil() {
    //Nothing to do
    }
    
    public static int getResponseCode(String urlString) {
        URL url = null;
        int responseCode = -1;
        try {
            url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Only a read timeout is set on this connection.
            con.setReadTimeout(ConstantesConfiguracionTaquilla.TIMEOUT_MILLISECONDS);
            responseCode = con.getResponseCode();
        } catch (Exception e) {
            LogBoxoffice.LOGGER_BOXOFFICE.error("[NetworkUtil.getResponseCode] Error while trying to connect to the URL: " + urlString, e);
            // Any failure, including a malformed URL or an unreachable host, gives -1 instead of
            // an HTTP status.
            return -1;
        }
        
        return responseCode;
    }
    
    public static String getVersion() {
        // A null or empty remote version triggers the fallback. getVersionFromFile returns the
        // constant on a read error, so a bad download that did save a file still ends here with a
        // non-empty value.
        String version = getVersionFromUrl();
        if ((version == null) || (version.isEmpty())) {
	        version = ConstantesConfiguracionTaquilla.BOXOFFICE_VERSION;
	        
	        //Check if the file exists:
	        File environmentsDefaultFile = new File(ConfiguracionTaquilla.getInstance().getDirectorio(), ConstantesConfiguracionTaquilla.ENVIRONMENTS_FILE_NAME);
	        // The local file read here has the same name and directory as the downloaded one, so
	        // it may be the copy a successful download just saved.
	        if (environmentsDefaultFile.exists()){
	            version = getVersionFromFile(environmentsDefaultFile);
	        }
        }

        return version;
    }
    
    private static String getVersionFromFile(File file) {
        // This default is returned when the file cannot be opened or parsed.
        String version = ConstantesConfiguracionTaquilla.BOXOFFICE_VERSION;
        try {
            try ( BufferedReader bR = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                //Recogemos los datos
                BoxofficeData boxofficeDatas = (BoxofficeData) ConversionUtil.jsonToObjectFrom(bR, new BoxofficeData());
                // Can be null if the JSON has no version, which makes getVersion fall back.
                version = boxofficeDatas.getVersion();
                bR.close();
            }
        } catch (Exception e) {
            LogBoxoffice.LOGGER_BOXOFFICE.error("[" + LOG_CLASS_NAME + ".getVersionFromFile]: Exception. Error while trying to read the file. " + e);
        }
        return version;
    }

    private static String getVersionFromUrl() {
        try {
            // Verifica que el fichero se pueda descargar desde la URL correspondiente
            String directory = ConfiguracionTaquilla.getInstance().getDirectorio();
            // Saves the remote data file into the configuration directory under the environments
            // file name. Any download or read failure gives null.
            FilesUtil.descargaArchivo("https://updates.example/boxoffice/boxoffice-data.json", directory, ConstantesConfiguracionTaquilla.ENVIRONMENTS_FILE_NAME);
            File jsonFile = new File(directory, ConstantesConfiguracionTaquilla.ENVIRONMENTS_FILE_NAME);
            
            // Obtiene la versión
            return getVersionFromFile(jsonFile);

        } catch (Exception e) {
            LogBoxoffice.LOGGER_BOXOFFICE.error("[" + LOG_CLASS_NAME + ".getVersionFromURL]: Exception. Error while getting the file from URL. " + e);
        }
        return null;
    }
}
