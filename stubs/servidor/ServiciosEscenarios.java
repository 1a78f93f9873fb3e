/*
 * Parte del stand-in de stubs/ (ver Servidor): acercade.php, escenarios.php con sus imagenes y
 * audios, y escenariosFrasesPropias.php, sobre stubs/datos/acercade.json y escenarios.json.
 */
package servidor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiciosEscenarios {
	private final JSONObject acercaDe;
	private final JSONObject datos;
	/** Ids borrados, cada uno con su tipo y fecha. */
	private final JSONArray eliminados = new JSONArray();
	/** Las frases propias recibidas, en orden de llegada. */
	public final List<Map<String, String>> frasesPropias = new ArrayList<Map<String, String>>();

	ServiciosEscenarios(Servidor servidor) throws Exception {
		acercaDe = new JSONObject(servidor.leer("acercade.json"));
		datos = new JSONObject(servidor.leer("escenarios.json"));
	}

	/** Los textos, si cambiaron desde la fecha dada. */
	synchronized JSONObject acercaDe(Date desde) throws Exception {
		boolean cambio = !Servidor.fecha(acercaDe.getString("fecha")).before(desde);
		JSONObject r = new JSONObject();
		r.put("acerca_de_es", Servidor.lista("texto", cambio ? List.of(acercaDe.getString("es")) : List.of()));
		r.put("acerca_de_en", Servidor.lista("texto", cambio ? List.of(acercaDe.getString("en")) : List.of()));
		return r;
	}

	/** Escenarios, situaciones y frases cambiados desde la fecha, y los ids borrados desde ella. */
	synchronized JSONObject escenarios(Date desde) throws Exception {
		JSONObject r = new JSONObject();
		for (String tabla : new String[] { "escenarios", "situaciones", "frases" }) {
			JSONArray salida = new JSONArray();
			JSONArray filas = datos.getJSONArray(tabla);
			for (int i = 0; i < filas.length(); i++) {
				JSONObject fila = new JSONObject(filas.getJSONObject(i).toString());
				if (Servidor.fecha((String) fila.remove("fecha")).before(desde)) {
					continue;
				}
				if (tabla.equals("escenarios")) {
					fila.put("img_color", Servidor.MEDIOS + "escenarios/" + fila.getInt("id") + ".png");
					fila.put("img_blanco", Servidor.MEDIOS + "escenarios/" + fila.getInt("id") + "_b.png");
				}
				if (tabla.equals("frases") && !fila.getString("audio").equals("")) {
					fila.put("audio", Servidor.MEDIOS + "audio/" + fila.getString("audio"));
				}
				salida.put(fila);
			}
			r.put(tabla, salida);
		}
		String[][] borrados = { { "frase", "eliminadoFrases" }, { "situacion", "eliminadoSituacion" },
				{ "escenario", "eliminadoEscenario" } };
		for (String[] b : borrados) {
			List<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < eliminados.length(); i++) {
				JSONObject e = eliminados.getJSONObject(i);
				if (e.getString("tipo").equals(b[0]) && !Servidor.fecha(e.getString("fecha")).before(desde)) {
					ids.add(e.getInt("id"));
				}
			}
			r.put(b[1], Servidor.lista(b[0], ids));
		}
		r.put("fechaServidor", Servidor.lista("fecha", List.of(Servidor.ahora())));
		return r;
	}

	/** Borra un escenario, situacion o frase de los datos y lo anota para la proxima sincronizacion. */
	public synchronized void eliminar(String tipo, int id) throws Exception {
		JSONArray filas = datos.getJSONArray(tipo.equals("frase") ? "frases"
				: tipo.equals("situacion") ? "situaciones" : "escenarios");
		filas.remove(posicion(filas, id));
		eliminados.put(new JSONObject().put("tipo", tipo).put("id", id).put("fecha", Servidor.ahora()));
	}

	/** Cambia el ingles de una frase, como una edicion en el servidor: va en la proxima sincronizacion. */
	public synchronized void cambiarFrase(int id, String ingles) throws Exception {
		JSONArray filas = datos.getJSONArray("frases");
		filas.getJSONObject(posicion(filas, id)).put("en", ingles).put("fecha", Servidor.ahora());
	}

	private static int posicion(JSONArray filas, int id) throws Exception {
		int i = 0;
		while (filas.getJSONObject(i).getInt("id") != id) {
			i++;
		}
		return i;
	}

	synchronized JSONObject agregarFrasePropia(Map<String, String> q) throws Exception {
		boolean completa = q.containsKey("id_escenario") && q.containsKey("espanol") && q.containsKey("ingles");
		if (completa) {
			frasesPropias.add(q);
		}
		return new JSONObject().put("agregado", Servidor.lista("agregado", List.of(completa ? "Ok" : "Error")));
	}

	/** Imagen de un escenario (un cuadrado de color) o audio de una frase (un WAV corto). */
	Servidor.Respuesta medio(String nombre) throws Exception {
		if (nombre.endsWith(".png")) {
			int id = Integer.parseInt(nombre.replaceAll("\\D", ""));
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			Color color = nombre.contains("_b") ? Color.WHITE : Color.getHSBColor(id * 0.17f, 0.8f, 0.9f);
			for (int x = 0; x < 48; x++) {
				for (int y = 0; y < 48; y++) {
					img.setRGB(x, y, color.getRGB());
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			return new Servidor.Respuesta(200, "image/png", png.toByteArray());
		}
		if (nombre.endsWith(".wav")) {
			return new Servidor.Respuesta(200, "audio/wav", wav());
		}
		return null;
	}

	/** Un decimo de segundo de silencio: PCM de 8 bits, mono, 8000 Hz. */
	private static byte[] wav() {
		int muestras = 800;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + muestras).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + muestras).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(muestras);
		for (int i = 0; i < muestras; i++) {
			b.put((byte) 128);
		}
		return b.array();
	}
}
