/*
 * Loads the list of environments from a JSON document, preferring a fresh download saved into the
 * configuration directory and falling back to the copy already on disk. Both paths end in
 * getJSONFromFile, which parses a BoxofficeData wrapper and returns its environment list.
 */
package es.caldevel.boxoffice.util;

import es.caldevel.boxoffice.ConfiguracionTaquilla;
import es.caldevel.boxoffice.datos.BoxofficeData;
import es.caldevel.boxoffice.datos.EnvironmentData;
import es.caldevel.util.FilesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class EnvironmentUtil {
    private static final String LOG_CLASS_NAME = "EnvironmentUtil";

    private EnvironmentUtil() {}

    /**
     * A null result (the download or read threw) or an empty list triggers the fallback; if the
     * file is absent too, an empty list is returned rather than null.
     */
    public static ArrayList<EnvironmentData> getJSON() {
        final ArrayList<EnvironmentData> jsonFromURL = getJSONFromUrl();
        ArrayList<EnvironmentData> allEnvironments = new ArrayList<>();
        if (jsonFromURL != null && !jsonFromURL.isEmpty()) {
            allEnvironments = jsonFromURL;
        } else {
            // The fallback reads the same file name the download writes to, so it picks up
            // whatever copy an earlier run left there.
            File environmentsDefaultFile = new File(ConfiguracionTaquilla.getInstance().getDirectorio(), ConstantesConfiguracionTaquilla.ENVIRONMENTS_FILE_NAME);
            if (environmentsDefaultFile.exists()) {
                allEnvironments = getJSONFromFile(environmentsDefaultFile);
            }
        }
        return allEnvironments;
    }

    private static ArrayList<EnvironmentData> getJSONFromUrl() {
        try {
            final String directory = ConfiguracionTaquilla.getInstance().getDirectorio();
            FilesUtil.descargaArchivo("https://downloads.ticketvendor.example/boxoffice/boxoffice-data.json", directory, ConstantesConfiguracionTaquilla.ENVIRONMENTS_FILE_NAME);
            final File jsonFile = new File(directory, ConstantesConfiguracionTaquilla.ENVIRONMENTS_FILE_NAME);
            return getJSONFromFile(jsonFile);
        } catch (Exception e) {
            LogBoxoffice.LOGGER_BOXOFFICE.error("[EnviromentUtil.getJSONFromUrl]: Exception. Error while getting the file from URL. "
                    + "https://downloads.ticketvendor.example/boxoffice/boxoffice-data.json" + " " + e);
            // Null, not an empty list, tells getJSON that this path failed.
            return null;
        }
    }

    private static ArrayList<EnvironmentData> getJSONFromFile(File file) {
        ArrayList<EnvironmentData> configEntorno = new ArrayList<>();
        // Decoded as UTF-8 regardless of the platform default.
        try (BufferedReader bR = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            final BoxofficeData boxofficeDatas = (BoxofficeData) ConversionUtil.jsonToObjectFrom(bR, new BoxofficeData());
            configEntorno = boxofficeDatas.getEnvironments();
        } catch (Exception e) {
            LogBoxoffice.LOGGER_BOXOFFICE.error("[EnviromentUtil.getJSONFromFile]: Exception. Error while trying to read the file. " + e);
        }
        return configEntorno;
    }
}
