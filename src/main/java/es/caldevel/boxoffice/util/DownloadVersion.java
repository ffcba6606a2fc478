/*
 * Downloads a Windows installer for a given version into the local save folder as a JavaFX
 * background Task, reporting byte progress and a megabyte message to any bound UI, then swapping
 * the download button for the install button on the FX thread. On a timeout or any other failure
 * it shows the retry button and logs the cause. The version is held statically, so openInstaller
 * launches whatever file the most recently constructed task targeted and expects call to have
 * finished writing it.
 */
package es.caldevel.boxoffice.util;

import com.teamdev.jxbrowser.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Button;

import org.apache.commons.io.FileUtils;

public class DownloadVersion extends Task<Void> {
	private static final String LOG_CLASS_NAME = "DownloadVersion";
	private static final int EOF = -1;
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

	/**
	 * Checked on every loop pass; set through setStopWhile to end the copy after the current
	 * chunk.
	 */
	private boolean stopWhile = false;

	private Button btnInstall;
	private Button btnDownload;
	private Button btnTryAgain;

	/**
	 * Static and overwritten by each constructor, and read again by openInstaller to build the
	 * same file name.
	 */
	private static String version;

	public DownloadVersion(String version, Button btnInstall, Button btnDownload, Button btnTryAgain) {
		DownloadVersion.version = version;
		this.btnInstall = btnInstall;
		this.btnDownload = btnDownload;
		this.btnTryAgain = btnTryAgain;
	}

	@Override
	protected Void call() throws Exception {
		// On other systems nothing is downloaded and the task just completes with null.
		if (Environment.isWindows()) {
			String exeName = "BoxOffice-" + version + ".exe";
			try (FileOutputStream fos = FileUtils
					.openOutputStream(new File(ConstantesConfiguracionTaquilla.BOXOFFICE_PATH_TO_SAVE + exeName))) {
				URL url = new URL("https://downloads.ticketvendor.example/boxoffice/".concat(exeName));
				URLConnection openconnection = url.openConnection();
				openconnection.setConnectTimeout(ConstantesConfiguracionTaquilla.TIMEOUT_MILLISECONDS);
				// Used as the progress maximum; it is -1 when the server sends no length.
				int fileSize = openconnection.getContentLength();
				try (InputStream inputStream = new BufferedInputStream(openconnection.getInputStream())) {
					byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
					int n = 0;
					long progress = 0;
					// Reads 4 KB chunks until end of stream or a stop request, writing each chunk
					// before counting it.
					while (EOF != (n = inputStream.read(buffer)) && !stopWhile) {
						fos.write(buffer, 0, n);
						progress += n;

						updateProgress(progress, fileSize);
						// Dividing by 1024*1024 as a float with pattern #.## gives up to two
						// decimals, e.g. 1572864 bytes reads as 1.5 MB.
						updateMessage("Downloaded: " + (new DecimalFormat("#.##").format(progress / Float.valueOf(1024 * 1024))) + " MB / " + (new DecimalFormat("#.##").format(fileSize / Float.valueOf(1024 * 1024))) + " MB");
					}
					// The buttons belong to the FX thread; this task runs on the executor's.
					Platform.runLater(() -> {
						btnDownload.setVisible(false);
						btnInstall.setVisible(true);
					});
				}
			} catch (SocketTimeoutException  stoe) {
				failedDownload("Connection difficulties detected.\nPlease check your connectivity or the server might be offline.", "Timedout while trying to connect to download the version.", stoe);
			} catch (Exception e) {
				failedDownload("The download of the file has failed.\nPlease try it again, if it fails again contact us.", "Error while trying to connect to download the version.", e);
			}
		}
		return null;
	}

	/**
	 * Shared by both catch paths: it stops the loop, reveals the retry button on the FX thread,
	 * puts the user-facing text in the task message and sends the technical text with the
	 * throwable to the log.
	 */
	private void failedDownload(String updateMessage, String logMessage, Throwable throwable) {
		setStopWhile(true);
		Platform.runLater(() -> btnTryAgain.setVisible(true));
		updateMessage(updateMessage);
		LogBoxoffice.LOGGER_BOXOFFICE.error("[" + LOG_CLASS_NAME + ".call] " + logMessage, throwable);
	}

	public void setStopWhile(boolean stopWhile) {
		this.stopWhile = stopWhile;
	}

	/**
	 * Runs the saved exe by its absolute path, on Windows only; an exec failure is logged, not
	 * thrown.
	 */
	public static void openInstaller() {
		if (Environment.isWindows()) {
			try {
				Runtime.getRuntime().exec(new String[] { new File(ConstantesConfiguracionTaquilla.BOXOFFICE_PATH_TO_SAVE + "BoxOffice-" + version + ".exe").getAbsolutePath() });
			} catch (IOException e) {
				LogBoxoffice.LOGGER_BOXOFFICE.error("[" + LOG_CLASS_NAME + ".openInstaller] Error while trying to open the installer. ", e);
			}
		}
	}
}
