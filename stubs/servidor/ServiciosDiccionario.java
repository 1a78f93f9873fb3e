/*
 * Parte del stand-in de stubs/ (ver Servidor): diccionario.php sobre un pequeno diccionario ingles
 * (stubs/datos/diccionario.json) y traductor.php sobre una pequena lista bilingue
 * (stubs/datos/traductor.json). Una palabra desconocida recibe como sugerencias las palabras
 * conocidas a dos cambios de letra o menos.
 */
package servidor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiciosDiccionario {
	private final JSONArray palabras;
	private final JSONArray traducciones;

	ServiciosDiccionario(Servidor servidor) throws Exception {
		palabras = new JSONArray(servidor.leer("diccionario.json"));
		traducciones = new JSONArray(servidor.leer("traductor.json"));
	}

	JSONObject diccionario(String palabra) throws Exception {
		JSONObject r = new JSONObject();
		JSONArray datos = new JSONArray();
		JSONArray definiciones = new JSONArray();
		List<String> conocidas = new ArrayList<String>();
		for (int i = 0; i < palabras.length(); i++) {
			JSONObject p = palabras.getJSONObject(i);
			conocidas.add(p.getString("palabra"));
			if (p.getString("palabra").equals(palabra)) {
				datos.put(new JSONObject().put("original", palabra).put("silabas", p.getString("silabas"))
						.put("audio", p.getString("audio").equals("") ? "" : Servidor.MEDIOS + "audio/" + p.getString("audio"))
						.put("pronunciacion", p.getString("pronunciacion")).put("tipo", p.getString("tipo")));
				definiciones = Servidor.lista("def", iterable(p.getJSONArray("definiciones")));
			}
		}
		r.put("datos", datos);
		r.put("definiciones", definiciones);
		r.put("sugerencias", Servidor.lista("sug", datos.length() > 0 ? List.of() : cercanas(palabra, conocidas)));
		return r;
	}

	/** idiomas es "es-en" o "en-es": el primero es el de la palabra buscada. */
	JSONObject traductor(String palabra, String idiomas) throws Exception {
		String origen = idiomas.substring(0, 2);
		String destino = idiomas.substring(3);
		JSONObject r = new JSONObject();
		JSONArray lista = new JSONArray();
		JSONArray ejemplos = new JSONArray();
		List<String> conocidas = new ArrayList<String>();
		for (int i = 0; i < traducciones.length(); i++) {
			JSONObject t = traducciones.getJSONObject(i);
			conocidas.add(t.getString(origen));
			if (t.getString(origen).equals(palabra)) {
				lista.put(new JSONObject().put("traduccion", t.getString(destino)).put("texto", t.getString("nota_" + origen)));
				JSONArray ej = t.getJSONArray("ejemplos");
				for (int j = 0; j < ej.length(); j++) {
					ejemplos.put(new JSONObject().put("original", ej.getJSONObject(j).getString(origen))
							.put("traduccion", ej.getJSONObject(j).getString(destino)));
				}
			}
		}
		r.put("datos", lista.length() > 0 ? Servidor.lista("palabra", List.of(palabra)) : new JSONArray());
		r.put("traducciones", lista);
		r.put("ejemplos", ejemplos);
		r.put("sugerencias", Servidor.lista("sug", lista.length() > 0 ? List.of() : cercanas(palabra, conocidas)));
		return r;
	}

	private static List<String> iterable(JSONArray a) throws Exception {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getString(i));
		}
		return l;
	}

	/** Las conocidas a distancia de edicion 2 o menos, de la mas cercana a la mas lejana. */
	static List<String> cercanas(String palabra, List<String> conocidas) {
		List<String> r = new ArrayList<String>();
		for (int d = 1; d <= 2; d++) {
			for (String c : conocidas) {
				if (distancia(palabra, c) == d && !r.contains(c)) {
					r.add(c);
				}
			}
		}
		return r;
	}

	static int distancia(String a, String b) {
		int[][] d = new int[a.length() + 1][b.length() + 1];
		for (int i = 0; i <= a.length(); i++) {
			for (int j = 0; j <= b.length(); j++) {
				d[i][j] = i == 0 ? j : j == 0 ? i
						: Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1),
								d[i - 1][j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
			}
		}
		return d[a.length()][b.length()];
	}
}
