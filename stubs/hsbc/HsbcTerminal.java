/*
 * Stand-in for the HSBC pin pad terminal (a device): it opens its end of a serial line (one end of
 * a socat pty pair) and answers the frames that PinPadHsbc writes: STX, "04", fields KEYvalue|,
 * ETX, LRC. It answers ACK (or NAK for a bad LRC), then the reply frame, then waits for the
 * program's ACK. Replies are computed from the request. Every exchange is printed.
 *
 * Start: java -cp target/classes hsbc.HsbcTerminal /tmp/hsbc-terminal
 */
package hsbc;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HsbcTerminal implements Runnable {

	private static final int STX = 2;
	private static final int ETX = 3;
	private static final int ACK = 6;
	private static final int NAK = 0x15;

	private final String dispositivo;
	/** Approved sales not refunded yet: transaction id to amount in cents */
	private final Map<String, Long> ventas = new ConcurrentHashMap<>();
	private int secuencia = 0;

	public HsbcTerminal(String dispositivo) {
		this.dispositivo = dispositivo;
	}

	public static void main(String[] args) {
		new HsbcTerminal(args[0]).run();
	}

	@Override
	public void run() {
		System.out.println("[HSBC terminal] listening on " + dispositivo);
		try (InputStream in = new FileInputStream(dispositivo); OutputStream out = new FileOutputStream(dispositivo)) {
			int b;
			while ((b = in.read()) != -1) {
				if (b != STX) {
					System.out.println("[HSBC terminal] <- byte " + b);
					continue;
				}
				ByteArrayOutputStream trama = new ByteArrayOutputStream();
				int lrc = 0;
				while ((b = in.read()) != -1 && b != ETX) {
					trama.write(b);
					lrc ^= b;
				}
				int lrcRecibido = in.read();
				String mensaje = trama.toString(StandardCharsets.ISO_8859_1);
				System.out.println("[HSBC terminal] <- " + mensaje);
				if (((lrc ^ ETX) & 0xFF) != lrcRecibido || !mensaje.startsWith("04")) {
					System.out.println("[HSBC terminal] -> NAK (bad frame)");
					out.write(NAK);
					out.flush();
					continue;
				}
				// The ACK and the reply frame go out together, as a quick terminal sends them
				out.write(ACK);
				String respuesta = responder(campos(mensaje.substring(2)));
				System.out.println("[HSBC terminal] -> " + respuesta);
				out.write(trama(respuesta));
				out.flush();
				System.out.println("[HSBC terminal] <- " + (in.read() == ACK ? "ACK" : "no ACK"));
			}
		} catch (Exception e) {
			System.out.println("[HSBC terminal] stopped: " + e);
		}
	}

	private static Map<String, String> campos(String texto) {
		Map<String, String> campos = new LinkedHashMap<>();
		for (String campo : texto.split("\\|")) {
			if (campo.length() >= 3) {
				campos.put(campo.substring(0, 3), campo.substring(3));
			}
		}
		return campos;
	}

	/** The reply's fields, computed from the request */
	String responder(Map<String, String> peticion) {
		String plan = peticion.getOrDefault("TRN", "");
		StringBuilder sb = new StringBuilder("TRN" + plan + "|");
		long importe = importe(peticion.get("AMT"));
		switch (plan) {
		case "00":
			return sb.append("IRC00|MDLSTAND-IN|VSNHSBC0001|").toString();
		case "01": {
			String tid = String.valueOf(100000 + (++secuencia));
			boolean aprobada = importe > 0;
			if (aprobada) {
				ventas.put(tid, importe);
			}
			sb.append("AMT").append(importe).append("|CUR").append(peticion.getOrDefault("CUR", "484")).append("|TID").append(tid)
					.append("|TRS").append(secuencia).append('|');
			return cierre(sb, aprobada, tid, importe);
		}
		case "03": {
			String tid = peticion.get("TID");
			Long vendido = tid == null ? null : ventas.get(tid);
			boolean aprobada = vendido != null && importe > 0 && importe <= vendido;
			if (aprobada) {
				ventas.remove(tid);
			}
			sb.append("AMT").append(importe).append("|TID").append(tid).append("|RE1").append(tid).append('|');
			return cierre(sb, aprobada, tid, importe);
		}
		case "04": {
			String tid = peticion.get("TID");
			return sb.append("TID").append(tid).append("|IRC").append(tid != null && !tid.isEmpty() ? "00" : "25").append('|').toString();
		}
		default:
			return sb.append("IRC12|ERRUnknown transaction type|").toString();
		}
	}

	private static String cierre(StringBuilder sb, boolean aprobada, String tid, long importe) {
		if (!aprobada) {
			return sb.append("IRC05|ERRDeclined|").toString();
		}
		String autorizacion = String.format("%06d", Math.abs((tid + importe).hashCode()) % 1000000);
		return sb.append("AUC").append(autorizacion).append("|IRC00|IMTC|MCN************").append(String.format("%04d", Math.abs(tid.hashCode()) % 10000))
				.append("|CHNTITULAR PRUEBAS|ACNC|CBNVISA|AFF7654321|VSNHSBC0001|").toString();
	}

	private static long importe(String texto) {
		try {
			return Long.parseLong(texto);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static byte[] trama(String campos) {
		byte[] cuerpo = ("04" + campos).getBytes(StandardCharsets.ISO_8859_1);
		byte[] trama = new byte[cuerpo.length + 3];
		trama[0] = STX;
		System.arraycopy(cuerpo, 0, trama, 1, cuerpo.length);
		trama[trama.length - 2] = ETX;
		int lrc = 0;
		for (int i = 1; i < trama.length - 1; i++) {
			lrc ^= trama[i];
		}
		trama[trama.length - 1] = (byte) lrc;
		return trama;
	}
}
