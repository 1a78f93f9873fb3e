/*
 * Parte del stand-in de stubs/ (ver Servidor): los servicios del foro sobre stubs/datos/foro.json,
 * un arbol de mensajes (temas con padre 0, sus consultas y las respuestas de cada consulta). Lo que
 * se publica queda en memoria mientras corre. Una consulta bajo un tema nuevo queda para moderar.
 */
package servidor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiciosForo {
	private final JSONArray mensajes;
	/** Mensajes que esperan un moderador: no se muestran. */
	public final List<JSONObject> moderacion = new ArrayList<JSONObject>();
	private int ultimoId = 1000;

	ServiciosForo(Servidor servidor) throws Exception {
		mensajes = new JSONArray(servidor.leer("foro.json"));
	}

	private List<JSONObject> hijos(int padre) throws Exception {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = 0; i < mensajes.length(); i++) {
			if (mensajes.getJSONObject(i).getInt("padre") == padre) {
				r.add(mensajes.getJSONObject(i));
			}
		}
		return r;
	}

	private JSONObject mensaje(int id) throws Exception {
		return Servidor.porId(mensajes, id);
	}

	private static JSONObject foro(List<JSONObject> lista) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject m : lista) {
			a.put(new JSONObject().put("id", m.getInt("id")).put("titulo", m.getString("titulo"))
					.put("contenido", m.getString("contenido")).put("oficial", m.getInt("oficial"))
					.put("nickname", m.getString("nickname")));
		}
		return new JSONObject().put("foro", a);
	}

	/** foro.php: los temas (padre 0) o las consultas de un tema. */
	synchronized JSONObject temas(int padre) throws Exception {
		return foro(hijos(padre));
	}

	/** foroRespuestas.php: la consulta y luego sus respuestas. */
	synchronized JSONObject respuestas(int pregunta) throws Exception {
		List<JSONObject> r = new ArrayList<JSONObject>();
		if (mensaje(pregunta) != null) {
			r.add(mensaje(pregunta));
			r.addAll(hijos(pregunta));
		}
		return foro(r);
	}

	/**
	 * foroBuscar.php: las consultas con el texto en el titulo o, sin solotitulo, tambien en su
	 * contenido o el de sus respuestas; con oficial, solo las que tienen una respuesta oficial.
	 */
	synchronized JSONObject buscar(String texto, boolean oficial, boolean soloTitulo) throws Exception {
		String buscado = texto.toLowerCase();
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject tema : hijos(0)) {
			for (JSONObject consulta : hijos(tema.getInt("id"))) {
				boolean esta = consulta.getString("titulo").toLowerCase().contains(buscado)
						|| !soloTitulo && consulta.getString("contenido").toLowerCase().contains(buscado);
				boolean hayOficial = false;
				for (JSONObject respuesta : hijos(consulta.getInt("id"))) {
					esta |= !soloTitulo && respuesta.getString("contenido").toLowerCase().contains(buscado);
					hayOficial |= respuesta.getInt("oficial") == 1;
				}
				if (esta && (hayOficial || !oficial)) {
					r.add(consulta);
				}
			}
		}
		return foro(r);
	}

	/** foroAgregarConsulta.php: bajo un tema existente se publica; un tema nuevo va a moderacion. */
	synchronized JSONObject agregarConsulta(Map<String, String> q) throws Exception {
		int tema = Integer.parseInt(q.get("id_tema"));
		if (tema == 0) {
			JSONObject nuevo = nuevo(0, q.get("nombre_tema"), "", q);
			moderacion.add(nuevo);
			moderacion.add(nuevo(nuevo.getInt("id"), q.get("titulo"), q.get("consulta"), q));
			return agregado("Moderacion");
		}
		if (mensaje(tema) == null || q.get("titulo").isEmpty() || q.get("consulta").isEmpty()) {
			return agregado("Error");
		}
		mensajes.put(nuevo(tema, q.get("titulo"), q.get("consulta"), q));
		return agregado("Ok");
	}

	/** foroAgregarRespuesta.php: la respuesta se publica si la consulta existe. */
	synchronized JSONObject agregarRespuesta(Map<String, String> q) throws Exception {
		int consulta = Integer.parseInt(q.get("id_consulta"));
		if (mensaje(consulta) == null || q.get("respuesta").isEmpty()) {
			return agregado("Error");
		}
		mensajes.put(nuevo(consulta, "", q.get("respuesta"), q));
		return agregado("Ok");
	}

	/** foroNotificaciones.php: de las consultas dadas, las que tienen respuestas posteriores a la fecha. */
	synchronized JSONObject notificaciones(String ids, Date desde) throws Exception {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (String id : ids.split(",")) {
			JSONObject consulta = mensaje(Integer.parseInt(id.trim()));
			if (consulta == null) {
				continue;
			}
			for (JSONObject respuesta : hijos(consulta.getInt("id"))) {
				if (Servidor.fecha(respuesta.getString("fecha")).after(desde) && !r.contains(consulta)) {
					r.add(consulta);
				}
			}
		}
		return foro(r).put("fechaServidor", Servidor.lista("fecha", List.of(Servidor.ahora())));
	}

	private JSONObject nuevo(int padre, String titulo, String contenido, Map<String, String> q) throws Exception {
		return new JSONObject().put("id", ++ultimoId).put("padre", padre).put("titulo", titulo)
				.put("contenido", contenido).put("nickname", q.getOrDefault("nickname", ""))
				.put("id_usuario", q.getOrDefault("id_usuario", "")).put("oficial", 0).put("fecha", Servidor.ahora());
	}

	private static JSONObject agregado(String resultado) throws Exception {
		return new JSONObject().put("agregado", Servidor.lista("agregado", List.of(resultado)));
	}
}
