/*
 * Downloads the about-screen texts in Spanish and English from a web service and stores them
 * through the shared Sistema object. ActualizarDatos is the entry point and hands the work to
 * actualizarDatosWebService. That method checks for a network, reads the last update date from the
 * Sistema cursor and sends it as the fecha query parameter. It then parses the JSON reply and
 * writes each text back through that same cursor. The finally block releases the cursor and the
 * connection whatever the outcome. The constructor's context serves only the connectivity check,
 * while the context given to ActualizarDatos is the one passed to Sistema.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.acercade;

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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import uy.edu.veldelor.aplicacionmovil.negocio.ActualizarBaseDeDatos;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

public class ActualizarBaseDeDatosAcercaDe extends ActualizarBaseDeDatos {
    private final Context actividad;

    public ActualizarBaseDeDatosAcercaDe(Context actividad)
    {
        this.actividad = actividad;
    }

    @Override
    public void run() {
    }

    @Override
    public boolean ActualizarDatos(Context context) {
        try {
            actualizarDatosWebService(context);
        }catch (Exception ex){
            Log.d("Actualizacion Acerca de", "Error: " + ex.getMessage());
        }

        return true;
    }

    /**
     * Returns false when no network is active or connecting, or when a step outside the per-array
     * catches throws. Returns true once both arrays have been tried, even if either one was
     * missing.
     */
    private boolean actualizarDatosWebService(Context context){
        URL url;
        HttpURLConnection con = null;
        String payload;
        Cursor c_sistema = null;

        Log.d("Acerca de", "Actualizando acerca de");
        /* Verificar estado de la red */
        ConnectivityManager connMgr = (ConnectivityManager)
                actividad.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Any active network type counts: the flag is true when that network is connected or still
        // connecting.
        boolean isWifiConn = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (networkInfo != null && isWifiConn) {
            try {
                // Thread.interrupted also clears the flag, so a cancelled worker stops here before
                // it touches the database or the network.
                if (Thread.interrupted()) throw new InterruptedException();

                c_sistema = Sistema.getSistema(context).getAllSistema();
                /* Data de la ultima actualizacion*/
                String s_fecha = "1900-01-01--00:00:00";
                // With no Sistema row, the early sentinel date set just above is sent instead of a
                // stored one.
                if (c_sistema.moveToFirst())
                {
                    Log.d("ACTUALIZAR BASE ACERCA DE", "Sistema: " + Sistema.getSistema(context).toString());

                    // Starts as the current time, so if reading the stored date fails the request
                    // carries the present moment.
                    Date fecha = new Date();
                    try{
                        fecha = Sistema.getSistema(context).getFechaActualizacion(c_sistema);
                    }catch (Exception ex){
                        Log.d("Datos escenarios", "Error leer fecha: " + ex.getMessage());
                    }
                    try{
                        // Date, then a double dash, then the time, matching the shape of the
                        // sentinel; if formatting fails the sentinel value stays.
                        s_fecha = "" + DateFormat.format("yyyy-MM-dd--kk:mm:ss", fecha);
                    }catch(Exception ex){
                        Log.d("Datos escenarios", "Error leer fecha String: " + ex.getMessage());
                    }
                }else{
                    s_fecha = "1900-01-01--00:00:00";
                }

                Log.d("FECHA ACTUALIZACION", s_fecha);
                /* Enlace y forma de llamada */
                url = new URL("http://www.servicios.example/home/wp-content/plugins/serviciosweb/acercade.php?fecha=" + s_fecha);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setReadTimeout(10000 /* milliseconds */);
                con.setConnectTimeout(15000 /* milliseconds */);

                con.setDoInput(true);
                con.setUseCaches(false);
                con.connect();

                /* Llamada y paqueteo de las variables en JSON */

                BufferedReader reader = null;
                // Reads the body as UTF-8 through an 8192-character buffer, appending a newline
                // after each line so the JSON text keeps its line breaks.
                reader = new BufferedReader( new InputStreamReader(con.getInputStream(), "UTF-8"), 8192);
                StringBuilder sBuilder = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sBuilder.append(line + "\n");
                }
                reader.close();
                payload = sBuilder.toString();
                reader.close();
                // Invalid JSON throws here and reaches the outer catch, which makes the method
                // return false.
                JSONObject jsonObject = new JSONObject(payload);

                /* Deserializar */

                try {
                    // Each entry's texto is passed in order to setAcercaDeEspanol with the same
                    // cursor, so with several entries the last one is written last. A missing
                    // array or a bad entry is skipped silently.
                    JSONArray listaEscenarios = jsonObject.getJSONArray("acerca_de_es");
                    for (int a = 0; a < listaEscenarios.length(); a++) {
                        try{
                            String espanol = listaEscenarios.getJSONObject(a).getString("texto");
                            Sistema.getSistema(context).setAcercaDeEspanol(c_sistema,espanol);
                        }catch(Exception ex){}
                    }
                }catch(Exception ex){}
                try {
                    // Same handling for the English array: a missing array or a bad entry is
                    // skipped without affecting the Spanish result.
                    JSONArray listaEscenarios = jsonObject.getJSONArray("acerca_de_en");
                    for (int a = 0; a < listaEscenarios.length(); a++) {
                        try{
                            String ingles = listaEscenarios.getJSONObject(a).getString("texto");
                            Sistema.getSistema(context).setAcercaDeIngles(c_sistema,ingles);
                        }catch(Exception ex){}
                    }
                }catch(Exception ex){}

                // Checked again after the writes, so an interruption during the exchange turns the
                // result into false.
                if (Thread.interrupted()) throw new InterruptedException();
            } catch ( Exception e) {
                Log.d("Datos escenarios", "Error: " + e.getMessage());
                return false;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
                // Closing the cursor has its own try, so a failure while closing is only logged
                // and cannot replace the method's return value.
                try{
                    if (c_sistema != null) {
                        c_sistema.close();
                    }
                }catch(Exception ex){
                    Log.d("Datos escenarios", "Error al cerrar los cursores: " + ex.getMessage());
                }
            }

        }else{
            Log.d("Datos escenarios", "No if");
            return false;
        }
        return true;
    }

}
