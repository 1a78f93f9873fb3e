/*
 * Queries an online translation service for a term between the languages named by idiomas and
 * gathers the reply into a ListaTraductor. The static obtenerBusquedaTraductor trims, lowercases
 * and URL-encodes the term, checks for a network, sends a GET with the palabra and idiomas
 * parameters and parses the JSON body. A non-empty datos array fills translations and examples; an
 * empty one fills only suggestions. It returns null when there is no network, or when the
 * connection, the reading or the JSON parsing fails. If only the reading of the arrays fails, it
 * returns the list as filled so far.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.traductor;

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

public class Traductor extends Helper{
    static final String urlServicios = "http://www.servicios.example/home/wp-content/plugins/serviciosweb/";
    public Traductor(Context context) {
        super(context);
    }

    public static ListaTraductor obtenerBusquedaTraductor(Context context, String busqueda, String idiomas) {
        URL url;
        HttpURLConnection con = null;
        String payload;

        /* Verificar estado de la red */
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isWifiConn = networkInfo != null && networkInfo.isConnectedOrConnecting();
        ListaTraductor listadoRet = new ListaTraductor();
        // busqueda must not be null: it is trimmed before the try block, so a null throws out of
        // the method instead of producing a null result.
        String busquedaLimpia = busqueda.trim();
        if (networkInfo != null && isWifiConn) {
            try {
                if (Thread.interrupted()) throw new InterruptedException();

                /* Palabra a buscar e idiomas */
                String busquedaTxt = URLEncoder.encode(busquedaLimpia.toLowerCase(), "UTF-8");
                String url_busqueda ="?palabra=";
                url_busqueda += busquedaTxt;
                url_busqueda += "&idiomas=";
                // idiomas is appended without encoding, so it must already be valid inside a query
                // string.
                url_busqueda += idiomas;

                /* Enlace y forma de llamada */
                url = new URL(urlServicios + "traductor.php" + url_busqueda);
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
                    JSONArray listaDatos = jsonObject.getJSONArray("datos");
                    if (listaDatos.length()>0){
                        // Each traducciones entry needs both traduccion and texto. A missing key
                        // ends parsing at that entry, and items already added stay in the list.
                        JSONArray listaTraducciones = jsonObject.getJSONArray("traducciones");
                        if (listaTraducciones.length()>0){
                            for (int a = 0; a < listaTraducciones.length(); a++) {
                                String traduccion = listaTraducciones.getJSONObject(a).getString("traduccion");
                                String texto = listaTraducciones.getJSONObject(a).getString("texto");
                                ItemTraductor ret = new ItemTraductor();
                                ret.setTraduccion(traduccion);
                                ret.setTexto(texto);
                                listadoRet.getTraducciones().add(ret);
                            }
                        }
                        // Read only after the traducciones loop finishes, so a missing
                        // traducciones array or a bad entry means no examples are read either.
                        JSONArray listaEjemplos = jsonObject.getJSONArray("ejemplos");
                        if (listaEjemplos.length()>0){
                            for (int a = 0; a < listaEjemplos.length(); a++) {
                                String original = listaEjemplos.getJSONObject(a).getString("original");
                                String traduccion = listaEjemplos.getJSONObject(a).getString("traduccion");
                                EjemplosTraductor ret = new EjemplosTraductor();
                                ret.setOriginal(original);
                                ret.setTraduccion(traduccion);
                                listadoRet.getEjemplos().add(ret);
                            }
                        }
                    }else{
                        //Sugerencias
                        JSONArray listaSugerencias = jsonObject.getJSONArray("sugerencias");
                        if (listaSugerencias.length()>0){
                            for (int c = 0; c < listaSugerencias.length(); c++) {
                                String sugerencia = listaSugerencias.getJSONObject(c).getString("sug");
                                listadoRet.getSugerencias().add(sugerencia);
                            }
                        }
                    }
                }catch(Exception ex){
                    // A parsing failure here is only logged, and the partly filled list is still
                    // returned.
                    Log.d("Datos Foro", "Error: " + ex.getMessage());
                }
                Log.d("Foro", "ok");

                if (Thread.interrupted()) throw new InterruptedException();
            } catch ( Exception e) {
                Log.d("Datos Foro", "Error: " + e.getMessage());
                // A failed connection, invalid JSON or an interrupt throws away the whole list,
                // and the method returns null.
                listadoRet=null;
            }finally {
                if (con != null) {
                    con.disconnect();
                }
            }

        }else{
            Log.d("Datos escenarios", "No if");
            // With no active or connecting network, no request is sent and null is returned.
            listadoRet = null;
        }
        return listadoRet;
    }

}
