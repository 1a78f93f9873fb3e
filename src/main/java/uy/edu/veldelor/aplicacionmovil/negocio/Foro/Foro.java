package uy.edu.veldelor.aplicacionmovil.negocio.Foro;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import uy.edu.veldelor.aplicacionmovil.grafica.comunes.Preferences;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

/**
 * Cliente de los servicios web del foro: temas, consultas, respuestas, busqueda, envios y
 * notificaciones de respuestas nuevas.
 */
public class Foro {
    static final String urlServicios = "http://www.servicios.example/home/wp-content/plugins/serviciosweb/";
    static final String formatoFecha = "yyyy-MM-dd kk:mm:ss";

    /** Agrega a lista los hijos de padre: los temas con padre 0, las consultas de un tema si no. */
    public static boolean obtenerTemasDelForo(Context context, ArrayList<ItemForo> lista, int padre) {
        return leerItems(consumirServicio(context, "foro.php?padre=" + padre), lista);
    }

    /** El item "nuevo tema" (id 0) seguido de los temas del foro; null sin conexion. */
    public static ArrayList<ItemForo> obtenerTemasForoSpinner(Context context, String nuevoTema) {
        ArrayList<ItemForo> temas = new ArrayList<ItemForo>();
        ItemForo itForo = new ItemForo();
        itForo.setId(0);
        itForo.setTitulo(nuevoTema);
        temas.add(itForo);
        if (!obtenerTemasDelForo(context, temas, 0)) {
            return null;
        }
        return temas;
    }

    /** Agrega a lista la consulta padre, con su titulo, y luego sus respuestas. */
    public static boolean obtenerRespuestasForo(Context context, ArrayList<ItemForo> lista, int padre) {
        return leerItems(consumirServicio(context, "foroRespuestas.php?pregunta=" + padre), lista);
    }

    /** Agrega a lista las consultas que contienen busqueda; oficial y solotitulo valen 1 o 0. */
    public static boolean obtenerBusquedaForo(Context context, ArrayList<ItemForo> lista, String busqueda, int oficial, int solotitulo) {
        return leerItems(consumirServicio(context, "foroBuscar.php?busqueda=" + codificar(busqueda)
                + "&oficial=" + oficial + "&solotitulo=" + solotitulo), lista);
    }

    /** Envia una consulta; true solo si el servidor la publica sin moderacion. Sin respuesta lanza una excepcion. */
    public static boolean mandarConsulta(Context context, int id_tema, String nombre_tema, String titulo, String consulta) throws Exception {
        return agregado(consumirServicio(context, "foroAgregarConsulta.php?id_tema=" + id_tema
                + "&nombre_tema=" + codificar(nombre_tema) + "&titulo=" + codificar(titulo)
                + "&consulta=" + codificar(consulta) + usuario(context)));
    }

    /** Envia una respuesta a la consulta; true solo si el servidor la publica sin moderacion. Sin respuesta lanza una excepcion. */
    public static boolean mandarRespuesta(Context context, int id_consulta, String respuesta) throws Exception {
        return agregado(consumirServicio(context, "foroAgregarRespuesta.php?id_consulta=" + id_consulta
                + "&respuesta=" + codificar(respuesta) + usuario(context)));
    }

    /** Si el usuario esta suscrito a las notificaciones de la consulta. */
    public static boolean suscritoNotificaciones(Context context, int id_consulta) {
        boolean suscrito = false;
        Cursor c_foros = Sistema.getSistema(context).consultarParaNotificar();
        while (c_foros.moveToNext()) {
            if (c_foros.getInt(0) == id_consulta) {
                suscrito = true;
            }
        }
        c_foros.close();
        return suscrito;
    }

    /**
     * Las consultas suscritas con respuestas posteriores a la fecha del foro, que luego pasa a ser
     * la del servidor. Nunca devuelve null.
     */
    public static ArrayList<ItemForo> consumirNotificaciones(Context context) {
        ArrayList<ItemForo> lista = new ArrayList<ItemForo>();
        Sistema sistema = Sistema.getSistema(context);
        String ids = "";
        Cursor c_foros = sistema.consultarParaNotificar();
        while (c_foros.moveToNext()) {
            ids += (ids.equals("") ? "" : ",") + c_foros.getInt(0);
        }
        c_foros.close();
        if (ids.equals("")) {
            return lista;
        }
        Cursor c_sistema = sistema.getAllSistema();
        try {
            if (c_sistema.moveToFirst()) {
                SimpleDateFormat formato = new SimpleDateFormat(formatoFecha);
                Date fecha = sistema.getFechaActualizacionForo(c_sistema);
                // Mientras la fecha del foro tiene la marca de 1900 se usa la de actualizacion.
                if (fecha.equals(formato.parse("1900-01-01 00:00:00"))) {
                    fecha = sistema.getFechaActualizacion(c_sistema);
                }
                JSONObject jsonObject = consumirServicio(context, "foroNotificaciones.php?ids=" + ids
                        + "&fecha=" + DateFormat.format("yyyy-MM-dd--kk:mm:ss", fecha));
                if (leerItems(jsonObject, lista)) {
                    String fechaServ = jsonObject.getJSONArray("fechaServidor").getJSONObject(0).getString("fecha");
                    sistema.setFechaActualizacionForo(c_sistema, formato.parse(fechaServ));
                }
            }
        } catch (Exception e) {
            Log.d("Notificaciones", "Error: " + e.getMessage());
        }
        c_sistema.close();
        return lista;
    }

    /** Parametros del usuario que publica: su id del sistema y su apodo. */
    private static String usuario(Context context) {
        Sistema sistema = Sistema.getSistema(context);
        Cursor c_sistema = sistema.getAllSistema();
        String id_usuario = c_sistema.moveToFirst() ? sistema.getIdUsuario(c_sistema) : "";
        c_sistema.close();
        return "&id_usuario=" + codificar(id_usuario) + "&nickname=" + codificar(Preferences.getNickname(context));
    }

    private static String codificar(String texto) {
        try {
            return URLEncoder.encode(texto, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Lee la lista "foro" de la respuesta; false si no hubo respuesta o no se pudo leer. */
    private static boolean leerItems(JSONObject jsonObject, ArrayList<ItemForo> lista) {
        if (jsonObject == null) {
            return false;
        }
        try {
            JSONArray listaForo = jsonObject.getJSONArray("foro");
            for (int a = 0; a < listaForo.length(); a++) {
                JSONObject item = listaForo.getJSONObject(a);
                ItemForo itF = new ItemForo();
                itF.setId(item.getInt("id"));
                itF.setTitulo(item.optString("titulo"));
                itF.setContenido(item.optString("contenido"));
                itF.setOficial(item.optInt("oficial") == 1);
                itF.setNickname(item.optString("nickname"));
                lista.add(itF);
            }
        } catch (Exception ex) {
            Log.d("Datos Foro", "Error: " + ex.getMessage());
            return false;
        }
        return true;
    }

    /** Si el servidor contesto agregado Ok, es decir que publico el envio en el momento. */
    private static boolean agregado(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            throw new Exception("Sin respuesta del servidor");
        }
        try {
            return jsonObject.getJSONArray("agregado").getJSONObject(0).getString("agregado").equals("Ok");
        } catch (Exception e) {
            return false;
        }
    }

    /** GET al servicio dado; null sin conexion o si la respuesta no es JSON. */
    private static JSONObject consumirServicio(Context context, String servicio) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            Log.d("Datos Foro", "Sin conexion");
            return null;
        }
        HttpURLConnection con = null;
        try {
            URL url = new URL(urlServicios + servicio);
            con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(10000 /* milliseconds */);
            con.setConnectTimeout(15000 /* milliseconds */);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setUseCaches(false);
            con.connect();

            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"), 8192);
            StringBuilder sBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sBuilder.append(line + "\n");
            }
            reader.close();
            return new JSONObject(sBuilder.toString());
        } catch (Exception e) {
            Log.d("Datos Foro", "Error: " + e.getMessage());
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
