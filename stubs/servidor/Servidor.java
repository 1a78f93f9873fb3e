/*
 * Stand-in (stubs/) de los servidores que la app no puede alcanzar aqui: los servicios web de
 * www.servicios.example y www.servicios-app.example (.../wp-content/plugins/serviciosweb/*.php,
 * con las imagenes y audios que nombran) y la API de Twitter que usa twitter4j. Es un HttpServer
 * en 127.0.0.1 que la JVM usa como proxy (http.proxyHost y http.proxyPort), de modo que las URL
 * del codigo quedan como estan. Trabaja sobre los datos de stubs/datos y guarda en memoria lo que
 * recibe mientras corre.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Servidor {
	/** Formato de fechas de los datos y de fechaServidor. */
	static final String FORMATO = "yyyy-MM-dd HH:mm:ss";
	/** Formato con que la app manda las fechas en la URL. */
	static final String FORMATO_URL = "yyyy-MM-dd--HH:mm:ss";
	static final String MEDIOS = "http://www.servicios.example/home/wp-content/uploads/";

	private final HttpServer http;
	private final String datos;
	public final ServiciosEscenarios escenarios;
	public final ServiciosDiccionario diccionario;
	public final ServiciosForo foro;
	public final ServicioTwitter twitter;

	private Servidor(String datos) throws Exception {
		this.datos = datos;
		escenarios = new ServiciosEscenarios(this);
		diccionario = new ServiciosDiccionario(this);
		foro = new ServiciosForo(this);
		twitter = new ServicioTwitter(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::atender);
		http.start();
	}

	/** Inicia el servidor en un puerto libre con los datos de la carpeta dada. */
	public static Servidor iniciar(String datos) throws Exception {
		return new Servidor(datos);
	}

	public int getPuerto() {
		return http.getAddress().getPort();
	}

	public void detener() {
		http.stop(0);
	}

	String leer(String archivo) throws IOException {
		return new String(Files.readAllBytes(Paths.get(datos, archivo)), StandardCharsets.UTF_8);
	}

	private void atender(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String ruta = uri.getPath();
		Map<String, String> q = parametros(uri.getRawQuery());
		// Los POST de twitter4j llevan sus parametros en el cuerpo.
		q.putAll(parametros(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Respuesta r;
		try {
			String nombre = ruta.substring(ruta.lastIndexOf('/') + 1);
			if (ruta.contains("/serviciosweb/")) {
				r = servicio(nombre, q);
			} else if (ruta.contains("/uploads/")) {
				r = escenarios.medio(nombre);
			} else if (ruta.startsWith("/1.1/") || ruta.startsWith("/oauth/")) {
				r = twitter.atender(ruta, q, ServicioTwitter.oauth(ex.getRequestHeaders().getFirst("Authorization")));
			} else {
				r = null;
			}
		} catch (Exception e) {
			r = new Respuesta(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		if (r == null) {
			r = new Respuesta(404, "text/plain", ("no existe " + ruta).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.tipo);
		if (r.ubicacion != null) {
			ex.getResponseHeaders().set("Location", r.ubicacion);
		}
		ex.sendResponseHeaders(r.ubicacion != null ? 302 : r.codigo, r.cuerpo.length == 0 ? -1 : r.cuerpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(r.cuerpo);
		}
	}

	private Respuesta servicio(String nombre, Map<String, String> q) throws Exception {
		JSONObject json;
		switch (nombre) {
		case "acercade.php":
			json = escenarios.acercaDe(fechaUrl(q.get("fecha")));
			break;
		case "escenarios.php":
			json = escenarios.escenarios(fechaUrl(q.get("fecha")));
			break;
		case "escenariosFrasesPropias.php":
			json = escenarios.agregarFrasePropia(q);
			break;
		case "diccionario.php":
			json = diccionario.diccionario(q.get("palabra"));
			break;
		case "traductor.php":
			json = diccionario.traductor(q.get("palabra"), q.get("idiomas"));
			break;
		case "foro.php":
			json = foro.temas(Integer.parseInt(q.get("padre")));
			break;
		case "foroRespuestas.php":
			json = foro.respuestas(Integer.parseInt(q.get("pregunta")));
			break;
		case "foroBuscar.php":
			json = foro.buscar(q.get("busqueda"), "1".equals(q.get("oficial")), "1".equals(q.get("solotitulo")));
			break;
		case "foroAgregarConsulta.php":
			json = foro.agregarConsulta(q);
			break;
		case "foroAgregarRespuesta.php":
			json = foro.agregarRespuesta(q);
			break;
		case "foroNotificaciones.php":
			json = foro.notificaciones(q.get("ids"), fechaUrl(q.get("fecha")));
			break;
		default:
			return null;
		}
		return new Respuesta(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, String> parametros(String query) {
		Map<String, String> q = new HashMap<String, String>();
		if (query != null) {
			for (String par : query.split("&")) {
				int i = par.indexOf('=');
				if (i > 0) {
					q.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	/** La fecha que manda la app; sin fecha, o ilegible, desde el principio. */
	static Date fechaUrl(String texto) {
		try {
			return new SimpleDateFormat(FORMATO_URL).parse(texto);
		} catch (Exception e) {
			return new Date(0);
		}
	}

	/** El objeto de la lista con ese id, o null. */
	static JSONObject porId(JSONArray lista, long id) throws Exception {
		for (int i = 0; i < lista.length(); i++) {
			if (lista.getJSONObject(i).getLong("id") == id) {
				return lista.getJSONObject(i);
			}
		}
		return null;
	}

	static Date fecha(String texto) throws ParseException {
		return new SimpleDateFormat(FORMATO).parse(texto);
	}

	static String ahora() {
		return new SimpleDateFormat(FORMATO).format(new Date());
	}

	/** Una lista JSON de objetos con un solo campo. */
	static JSONArray lista(String campo, Iterable<?> valores) throws Exception {
		JSONArray a = new JSONArray();
		for (Object v : valores) {
			a.put(new JSONObject().put(campo, v));
		}
		return a;
	}

	static class Respuesta {
		final int codigo;
		final String tipo;
		final byte[] cuerpo;
		/** Destino de una redireccion, si la hay. */
		String ubicacion;

		Respuesta(int codigo, String tipo, byte[] cuerpo) {
			this.codigo = codigo;
			this.tipo = tipo;
			this.cuerpo = cuerpo;
		}
	}
}
