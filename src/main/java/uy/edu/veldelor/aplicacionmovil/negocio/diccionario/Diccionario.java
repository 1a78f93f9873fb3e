/*
 * Looks up one word in an online dictionary service and turns the JSON reply into an
 * ItemDiccionario. The static obtenerBusquedaDiccionario checks for a network, then lowercases and
 * URL-encodes the term and sends it as the palabra query parameter. It reads the whole body and
 * fills the item from the datos and definiciones arrays, or from sugerencias when datos is empty.
 * It returns null when there is no network or when the request or JSON parsing fails; otherwise it
 * returns the item, possibly only partly filled.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.diccionario;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import uy.edu.veldelor.aplicacionmovil.negocio.Helper;

public class Diccionario extends Helper{
    static final String urlServicios = "http://www.servicios.example/home/wp-content/plugins/serviciosweb/";
    public Diccionario(Context context) {
        super(context);
    }

    /**
     * A null busqueda throws inside the try block, so the caller gets null rather than an
     * exception.
     */
    public static ItemDiccionario obtenerBusquedaDiccionario(Context context, String busqueda) {
        URL url;
        HttpURLConnection con = null;
        String payload;

        /* Verificar estado de la red */
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isWifiConn = networkInfo != null && networkInfo.isConnectedOrConnecting();
        ItemDiccionario ret = new ItemDiccionario();
        if (networkInfo != null && isWifiConn) {
            try {
                if (Thread.interrupted()) throw new InterruptedException();

                /* Palabra a buscar */
                String busquedaTxt = URLEncoder.encode(busqueda.toLowerCase(), "UTF-8");
                String url_busqueda ="?palabra=";
                url_busqueda += busquedaTxt;

                /* Enlace y forma de llamada */
                url = new URL(urlServicios + "diccionario.php" + url_busqueda);
                Log.d("Datos Foro", url.getPath());
                con = (HttpURLConnection) url.openConnection();
                con.setReadTimeout(10000 /* milliseconds */);
                con.setConnectTimeout(15000 /* milliseconds */);
                con.setRequestMethod("GET");

                con.setDoInput(true);
                con.setUseCaches(false);
                con.connect();

                /* Llamada y paqueteo de las variables en JSON */

                BufferedReader reader;
                // Reads the body as UTF-8 with an 8192-character buffer, keeping line breaks so
                // the text parses as the server sent it.
                reader = new BufferedReader( new InputStreamReader(con.getInputStream(), "UTF-8"), 8192);
                StringBuilder sBuilder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    sBuilder.append(line + "\n");
                }
                reader.close();
                payload = sBuilder.toString();
                reader.close();
                JSONObject jsonObject = new JSONObject(payload);

                /* Deserializar */

                try {
                    // A non-empty datos array means a match. Every entry overwrites the same five
                    // fields, so with several entries the last one wins, and then every
                    // definiciones entry is appended. An empty datos means no match, and only
                    // sugerencias are read.
                    JSONArray listaDatos = jsonObject.getJSONArray("datos");
                    if (listaDatos.length()>0) {
                        for (int a = 0; a < listaDatos.length(); a++) {
                            String palabra = listaDatos.getJSONObject(a).getString("original");
                            String silabas = listaDatos.getJSONObject(a).getString("silabas");
                            String audio = listaDatos.getJSONObject(a).getString("audio");
                            String pronunciacion = listaDatos.getJSONObject(a).getString("pronunciacion");
                            String tipo = listaDatos.getJSONObject(a).getString("tipo");
                            ret.setPalabra(palabra);
                            ret.setSilabas(silabas);
                            ret.setAudio(audio);
                            ret.setPronunciacion(pronunciacion);
                            ret.setTipo(tipo);
                        }
                        JSONArray listaDefiniciones = jsonObject.getJSONArray("definiciones");
                        if (listaDefiniciones.length()>0){
                            for (int a = 0; a < listaDefiniciones.length(); a++) {
                                String definicion = listaDefiniciones.getJSONObject(a).getString("def");
                                ret.getDefiniciones().add(definicion);
                            }
                        }
                    } else {
                        JSONArray listaSugerencias = jsonObject.getJSONArray("sugerencias");
                        if (listaSugerencias.length()>0){
                            for (int c = 0; c < listaSugerencias.length(); c++) {
                                String sugerencia = listaSugerencias.getJSONObject(c).getString("sug");
                                ret.getSugerencias().add(sugerencia);
                            }
                        }
                    }

                }catch(Exception ex){
                    Log.d("Datos Foro", "Error: " + ex.getMessage());
                }
                Log.d("Foro", "ok");

                if (Thread.interrupted()) throw new InterruptedException();
            } catch ( Exception e) {
                Log.d("Datos Foro", "Error: " + e.getMessage());
                ret = null;
            }finally {
                if (con != null) {
                    con.disconnect();
                }
            }

        }else{
            // With no active or connecting network, no request is made and null is returned.
            Log.d("Datos escenarios", "No if");
            ret = null;
        }
        return ret;
    }

}
