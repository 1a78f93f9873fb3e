/*
 * Parte del stand-in de stubs/ (ver Servidor): las llamadas de la API de Twitter que hace
 * TwitterActivity por twitter4j (linea de tiempo de la cuenta, favoritos del usuario, retweets de
 * un tweet, crear y borrar un favorito, verify_credentials) y un OAuth de prueba que entrega
 * tokens: request_token, authenticate (la pagina de ingreso, que ingresa al lector y redirige al
 * callback con el verificador) y access_token. Los tweets salen de stubs/datos/tweets.json; los
 * favoritos quedan en memoria mientras corre.
 */
package servidor;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicioTwitter {
	private final JSONObject datos;
	/** Tweets favoritos de cada usuario. */
	private final Map<Long, Set<Long>> favoritos = new HashMap<Long, Set<Long>>();
	/** Token de acceso a usuario, y token de pedido a su verificador y secreto. */
	private final Map<String, Long> accesos = new HashMap<String, Long>();
	private final Map<String, String[]> pedidos = new HashMap<String, String[]>();
	private int emitidos = 0;

	ServicioTwitter(Servidor servidor) throws Exception {
		datos = new JSONObject(servidor.leer("tweets.json"));
	}

	/** Los parametros de la cabecera Authorization de OAuth. */
	static Map<String, String> oauth(String cabecera) {
		Map<String, String> r = new HashMap<String, String>();
		if (cabecera != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(cabecera);
			while (m.find()) {
				r.put(m.group(1), Servidor.parametros(m.group(1) + "=" + m.group(2)).get(m.group(1)));
			}
		}
		return r;
	}

	synchronized Servidor.Respuesta atender(String ruta, Map<String, String> q, Map<String, String> auth) throws Exception {
		// Los tokens que no emitio este servidor son los de la propia cuenta, fijos en la app.
		long usuario = accesos.getOrDefault(auth.get("oauth_token"), datos.getLong("cuenta"));
		// twitter4j manda oauth_callback y oauth_verifier en el cuerpo.
		auth.putAll(q);
		switch (ruta) {
		case "/oauth/request_token":
			String token = "rt" + (++emitidos);
			pedidos.put(token, new String[] { "v" + emitidos, auth.get("oauth_callback") });
			return texto("oauth_token=" + token + "&oauth_token_secret=s" + token + "&oauth_callback_confirmed=true");
		case "/oauth/authenticate":
		case "/oauth/authorize":
			String[] pedido = pedidos.get(q.get("oauth_token"));
			if (pedido == null) {
				return new Servidor.Respuesta(401, "text/plain", "token desconocido".getBytes());
			}
			Servidor.Respuesta redireccion = texto("");
			redireccion.ubicacion = pedido[1] + "?oauth_token=" + q.get("oauth_token") + "&oauth_verifier=" + pedido[0];
			return redireccion;
		case "/oauth/access_token":
			String[] verificado = pedidos.remove(auth.get("oauth_token"));
			if (verificado == null || !verificado[0].equals(auth.get("oauth_verifier"))) {
				return new Servidor.Respuesta(401, "text/plain", "verificador invalido".getBytes());
			}
			long lector = datos.getLong("lector");
			String acceso = lector + "-at" + (++emitidos);
			accesos.put(acceso, lector);
			return texto("oauth_token=" + acceso + "&oauth_token_secret=s" + acceso + "&user_id=" + lector
					+ "&screen_name=" + usuario(lector).getString("screen_name"));
		case "/1.1/statuses/user_timeline.json":
			JSONArray linea = new JSONArray();
			JSONArray tweets = datos.getJSONArray("tweets");
			for (int i = 0; i < tweets.length(); i++) {
				linea.put(estado(tweets.getJSONObject(i), usuario));
			}
			return json(linea);
		case "/1.1/favorites/list.json":
			JSONArray lista = new JSONArray();
			for (long id : favoritos(usuario)) {
				lista.put(estado(tweet(id), usuario));
			}
			return json(lista);
		case "/1.1/favorites/create.json":
		case "/1.1/favorites/destroy.json":
			long id = Long.parseLong(q.get("id"));
			if (ruta.contains("create")) {
				favoritos(usuario).add(id);
			} else {
				favoritos(usuario).remove(id);
			}
			return json(estado(tweet(id), usuario));
		case "/1.1/account/verify_credentials.json":
			return json(usuario(usuario));
		default:
			if (ruta.startsWith("/1.1/statuses/retweets/")) {
				JSONObject original = tweet(Long.parseLong(ruta.substring(ruta.lastIndexOf('/') + 1).replace(".json", "")));
				JSONArray retweets = new JSONArray();
				JSONArray quienes = original.getJSONArray("retweets");
				for (int i = 0; i < quienes.length(); i++) {
					retweets.put(new JSONObject().put("id", original.getLong("id") * 10 + i)
							.put("text", "RT " + original.getString("text")).put("created_at", fecha(original))
							.put("user", usuario(quienes.getLong(i))));
				}
				return json(retweets);
			}
			return null;
		}
	}

	private Set<Long> favoritos(long usuario) {
		return favoritos.computeIfAbsent(usuario, u -> new HashSet<Long>());
	}

	private JSONObject tweet(long id) throws Exception {
		return Servidor.porId(datos.getJSONArray("tweets"), id);
	}

	private JSONObject usuario(long id) throws Exception {
		return Servidor.porId(datos.getJSONArray("usuarios"), id);
	}

	/** Un tweet de la cuenta como lo ve el usuario: cuentas al dia y si el lo marco o retuiteo. */
	private JSONObject estado(JSONObject t, long usuario) throws Exception {
		long id = t.getLong("id");
		int favoritosDeUsuarios = 0;
		for (Set<Long> f : favoritos.values()) {
			favoritosDeUsuarios += f.contains(id) ? 1 : 0;
		}
		boolean retuiteado = false;
		for (int i = 0; i < t.getJSONArray("retweets").length(); i++) {
			retuiteado |= t.getJSONArray("retweets").getLong(i) == usuario;
		}
		return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", t.getString("text"))
				.put("created_at", fecha(t)).put("user", usuario(datos.getLong("cuenta")))
				.put("retweet_count", t.getJSONArray("retweets").length())
				.put("favorite_count", t.getInt("favoritos") + favoritosDeUsuarios)
				.put("favorited", favoritos(usuario).contains(id)).put("retweeted", retuiteado);
	}

	/** La fecha del tweet en el formato de la API. */
	private static String fecha(JSONObject t) throws Exception {
		SimpleDateFormat api = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		api.setTimeZone(TimeZone.getTimeZone("UTC"));
		return api.format(Servidor.fecha(t.getString("fecha")));
	}

	private static Servidor.Respuesta json(Object cuerpo) {
		return new Servidor.Respuesta(200, "application/json; charset=utf-8", cuerpo.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	private static Servidor.Respuesta texto(String cuerpo) {
		return new Servidor.Respuesta(200, "text/plain", cuerpo.getBytes());
	}
}
