/*
 * Keeps the local scenario catalog in step with a remote web service and uploads the user's own
 * phrases. ActualizarDatos first runs the download path. It reads the last update date from
 * Sistema and requests the changes as one JSON object. It then upserts scenarios (saving their two
 * icon images to external storage), situations and phrases, and deletes the removed ids. The
 * server's new date is stored only when no step failed. After that it sends each pending own
 * phrase by GET and marks it sent when the server answers "Ok".
 */
package uy.edu.veldelor.aplicacionmovil.negocio.Escenarios;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import uy.edu.veldelor.aplicacionmovil.negocio.ActualizarBaseDeDatos;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

public class ActualizarBaseDeDatosEscenarios extends ActualizarBaseDeDatos {

	/**
	 * Kept from construction and used only to reach the connectivity service; the database helpers
	 * instead get the context passed to each method.
	 */
	private final Context actividad;

	public ActualizarBaseDeDatosEscenarios(Context context) {
		this.actividad=context;
	}

	@Override
	public void run() {
		
	}
	
	@Override
	public boolean ActualizarDatos(Context context) {
		try {
			actualizarDatosWebService(context);
		} catch (Exception e1) { 
			Log.d("Actualizacion escenarios", "Error: "+e1.getMessage());
		}
		try {
			mandarFrasesPropias(context);
		} catch (Exception e) {
			Log.d("Actualizacion escenarios", "Error: "+e.getMessage());
		}
		return true;
	}
	
	/**
	 * Posts every phrase the cursor holds; only a phrase the server confirms gets flag 1, so a
	 * failed send leaves that row's flag as it was.
	 */
	private void mandarFrasesPropias(Context context){
		Log.d("Escenarios", "Enviadno frases propias");
		FrasePropia frasePropia = new FrasePropia(context);
		Cursor frasesPropiasEnviar=frasePropia.getFrasesPropiasEnviar(context);
		// An empty cursor skips the loop, but the cursor is still closed below.
		if(frasesPropiasEnviar.moveToFirst()){
			// Iterates by count rather than by the result of moveToNext: with 3 rows the body runs
			// 3 times, advancing after each.
			for(int cont=frasesPropiasEnviar.getCount(); cont>0; cont--){
				int id_frase_propia=frasePropia.getId(frasesPropiasEnviar);
				int id_escenario=frasePropia.getIdEscenario(frasesPropiasEnviar);
				int id_situacion=frasePropia.getIdSituacion(frasesPropiasEnviar);
				String espanol=frasePropia.getNombreEspanol(frasesPropiasEnviar);
				String ingles=frasePropia.getNombreIngles(frasesPropiasEnviar);

				if(enviarFrasesPropiasWebService(context, id_escenario, id_situacion, espanol, ingles)){
					frasePropia.setEnviado(id_frase_propia, 1);
				}

				frasesPropiasEnviar.moveToNext();
			}
		}
		frasesPropiasEnviar.close();
	}
	
		
	/**
	 * Returns true only when a network is active, the request completes and some element of the
	 * "agregado" array has agregado equal to "Ok"; error starts true, so no network or any
	 * exception yields false.
	 */
	private boolean enviarFrasesPropiasWebService(Context context, int id_escenario, int id_situacion, String espanol, String ingles){
		ConnectivityManager cm = (ConnectivityManager)actividad.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		HttpURLConnection con = null;
		boolean error=true;
		if (netInfo != null && netInfo.isConnectedOrConnecting() ) {
			try {
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
		    	// Both texts are URL-encoded as UTF-8 so spaces and accented letters survive in
		    	// the query string, for example a space becomes "+"; the ids are ints and are
		    	// appended as they are.
		    	String espanolTxt=URLEncoder.encode(espanol,"UTF-8");
		    	String inglesTxt=URLEncoder.encode(ingles,"UTF-8");
	    		URL url = new URL("http://www.servicios-app.example/home/wp-content/plugins/serviciosweb/escenariosFrasesPropias.php?id_escenario="+id_escenario+"&id_situacion="
	    				+id_situacion+"&espanol="+espanolTxt+"&ingles="+inglesTxt);

			    con = (HttpURLConnection) url.openConnection();
			    // Reads time out after 10 s and connecting after 15 s, so a stalled server cannot
			    // block this thread indefinitely.
			    con.setReadTimeout(10000 /* milliseconds */);
			    con.setConnectTimeout(15000 /* milliseconds */);
			    con.setRequestMethod("GET");
			    con.setDoInput(true);
			    con.setUseCaches(false);
			    
			    con.connect();
			    
			    // The whole body is collected line by line, with "\n" added back, into one string
			    // before JSON parsing.
			    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"),8192);
			    StringBuilder sBuilder = new StringBuilder();
			    
			    while(true){
			    	String line = reader.readLine();
			    	if(line==null){break;}
			    	sBuilder.append(line+"\n");
			    }
			    
			    reader.close();
			    String payload = sBuilder.toString();
			    
			    reader.close();			    
			    
			    JSONObject jsonObject = new JSONObject(payload);
			    
			    // Any "Ok" element clears the error and other values never set it back; a missing
			    // array or a malformed element sets error again.
			    try{
				    JSONArray listaForo = jsonObject.getJSONArray("agregado");
				    for (int i = 0; i < listaForo.length(); i++) {
				    	String ok=listaForo.getJSONObject(i).getString("agregado");
				    	if(ok.equals("Ok")){
				    		error=false;
				    	}
				    	Log.d("Datos Foro", "Devolucuion: "+ok);
				    }
			    	
			    }catch (Exception e) {
			    	error=true;
				}
			} catch (Exception e) { 
				error=true;
			} finally {
				if(con!=null){
					con.disconnect();
				}
			}
		}
		
		return !error;
	}
	
	/**
	 * Returns false when there is no network or an exception reaches the outer catch; otherwise
	 * returns true even if single items failed, since those failures only stop the stored date
	 * from advancing.
	 */
	private boolean actualizarDatosWebService(Context context) {	
		Log.d("Escenarios", "Actualizando escenarios");
		ConnectivityManager cm = (ConnectivityManager)actividad.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		HttpURLConnection con = null;
		boolean error=false;
		if (netInfo != null && netInfo.isConnectedOrConnecting() ) {
			// Declared outside the try so the finally block can close whichever cursor is still
			// open.
			Cursor c_sistema=null;
			Cursor c_escenarios=null;
			Cursor c_situaciones=null;
			Cursor c_frases=null;
			try {
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}

				c_sistema=Sistema.getSistema(context).getAllSistema();
				// Sent as it is when Sistema has no row, so the request then carries this fixed
				// early date.
				String s_fecha="1900-01-01--00:00:00";

				if(c_sistema.moveToFirst()){
		        	Log.d("ACTUALIZAR BASE ESCENARIOS", "Sistema: "+Sistema.getSistema(context).toString());
					// If reading the stored date fails, the current time is sent instead and error
					// is set, which later keeps the server date from being saved.
					Date fecha=new Date();
					try{
						fecha=Sistema.getSistema(context).getFechaActualizacion(c_sistema);
					}catch(Exception ex){
						Log.d("Datos escenarios", "Error leer fecha: "+ex.getMessage());
						error=true;
					}
					try{
						s_fecha=""+DateFormat.format("yyyy-MM-dd--kk:mm:ss", fecha);
					}catch(Exception ex){
						Log.d("Datos escenarios", "Error leer fecha String: "+ex.getMessage());
						error=true;
					}
					
				}
	    		
	    		Log.d("FECHA ACTUALIZACION", s_fecha);
	    		// The formatted date is the only request parameter; it is appended without
	    		// encoding.
	    		URL url = new URL("http://www.servicios-app.example/home/wp-content/plugins/serviciosweb/escenarios.php?fecha="+s_fecha);

			    con = (HttpURLConnection) url.openConnection();
			    con.setReadTimeout(10000 /* milliseconds */);
			    con.setConnectTimeout(15000 /* milliseconds */);
			    con.setRequestMethod("GET");
			    con.setDoInput(true);
			    con.setUseCaches(false);
			    
			    con.connect();
			    
			    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"),8192);
			    StringBuilder sBuilder = new StringBuilder();
			    
			    while(true){
			    	String line = reader.readLine();
			    	if(line==null){
			    		break;
			    	}
			    	sBuilder.append(line+"\n");
			    }
			    
			    reader.close();
			    String payload = sBuilder.toString();
			    
			    reader.close();			    
			    
			    JSONObject jsonObject = new JSONObject(payload);
			    
			    /**Escenarios**/
			    try{
				    // Each section has its own try, so a missing key only marks an error and the
				    // following sections still run.
				    JSONArray listaEscenarios = jsonObject.getJSONArray("escenarios");
				    for (int i = 0; i < listaEscenarios.length(); i++) {
				    	// The per-item try skips one bad entry, such as a non-numeric id, and
				    	// carries on with the rest.
				    	try{
							int id_escenario=Integer.parseInt(listaEscenarios.getJSONObject(i).getString("id"));
							String espanol=listaEscenarios.getJSONObject(i).getString("es");
							String ingles=listaEscenarios.getJSONObject(i).getString("en");
							String slug="";
							String slug_b="";
				        	try{
				        		 // descargarImagen handles its own I/O errors and returns null or
				        		 // "" instead of throwing; if the first call throws anyway, slug_b
				        		 // stays "" and the row is still written.
				        		 slug=descargarImagen(id_escenario,listaEscenarios.getJSONObject(i).getString("img_color"),"");
				        		 slug_b=descargarImagen(id_escenario,listaEscenarios.getJSONObject(i).getString("img_blanco"),"_b");
				        	}
				        	catch(Exception e){
				        		Log.d("Generando imagen", ""+e.getMessage());
				        		error=true;
				        	}

							Escenario e = new Escenario(context);
					        c_escenarios=e.getEscenario(id_escenario);
					        // Upsert by id: an existing row is updated, otherwise inserted, so
					        // repeated syncs with the same ids do not duplicate rows.
					        if(c_escenarios.moveToFirst()){
					        	e.update(id_escenario, espanol, ingles, slug, slug_b);
					        }
					        else{
					        	e.insert(id_escenario, espanol, ingles, slug, slug_b);
					        }
					        // Each cursor is closed inside the loop; the finally block only sees
					        // the last one assigned.
					        c_escenarios.close();
					        e.close();
					    	Log.d("Datos escenarios", listaEscenarios.getJSONObject(i).getString("id"));
				    	}
				    	catch(Exception e2){error=true;}
			        }			    	
			    }catch (Exception e) {error=true;}
			    
			    /**Situaciones**/
			    try{
			        JSONArray listaSituaciones = jsonObject.getJSONArray("situaciones");
			        for (int i = 0; i < listaSituaciones.length(); i++) {
			        	try{
							int id_situacion=Integer.parseInt(listaSituaciones.getJSONObject(i).getString("id"));
							String espanol=listaSituaciones.getJSONObject(i).getString("es");
							String ingles=listaSituaciones.getJSONObject(i).getString("en");
							// The situation's parent scenario and its position come as strings and
							// are parsed here; a non-numeric value skips the whole item.
							int id_escenario=Integer.parseInt(listaSituaciones.getJSONObject(i).getString("id_escenario"));
							int orden=Integer.parseInt(listaSituaciones.getJSONObject(i).getString("orden"));					
					        
							Situacion s = new Situacion(context);
					        c_situaciones = s.getSituacion(id_situacion);
					        if(c_situaciones.moveToFirst()){
					        	s.update(id_situacion, espanol, ingles, id_escenario, orden);
					        }
					        else{
					        	s.insert(id_situacion, espanol, ingles, id_escenario, orden);
					        }
					        c_situaciones.close();
					        s.close();
					    	Log.d("Datos situaciones", listaSituaciones.getJSONObject(i).getString("id"));
				    	}
				    	catch(Exception e2){error=true;}
			        }			    	
			    }catch (Exception e) {error=true;}
			    
			    /**Frases**/
			    
			    try{
			        JSONArray listaFrases = jsonObject.getJSONArray("frases");
			        for (int i = 0; i < listaFrases.length(); i++) {
			        	try{
			        		int id_frase=Integer.parseInt(listaFrases.getJSONObject(i).getString("id"));
							String espanol=listaFrases.getJSONObject(i).getString("es");
							String ingles=listaFrases.getJSONObject(i).getString("en");
							int id_situacion=Integer.parseInt(listaFrases.getJSONObject(i).getString("id_situacion"));
							int orden=Integer.parseInt(listaFrases.getJSONObject(i).getString("orden"));
							// New phrases start as "NO"; existing ones are updated with their own
							// stored favorite value, so a sync does not overwrite the user's
							// choice.
							String favorito="NO";
							int formalidad=Integer.parseInt(listaFrases.getJSONObject(i).getString("formalidad"));
							String audio=listaFrases.getJSONObject(i).getString("audio");					 

							Frase f = new Frase(context);
							c_frases = f.getFrase(id_frase);
					        if(c_frases.moveToFirst()){
							       f.update(id_frase, espanol, ingles, id_situacion, f.getFavorito(c_frases), formalidad, audio, orden);	
					        }
					        else{
							       f.insert(id_frase, espanol, ingles, id_situacion, favorito, formalidad, audio, orden);
					        }
					        c_frases.close();
					        f.close();			            
					    	Log.d("Datos frases", listaFrases.getJSONObject(i).getString("id")+"-"+id_situacion);
				    	}
				    	catch(Exception e2){error=true;}
			        }			    	
			    }catch (Exception e) {error=true;}
			    
			    /**Frases eliminadas**/
			    
			    try{
			        // Deletions run after all upserts, in the order phrases, situations,
			        // scenarios, so an id that appears both as sent and as removed in one payload
			        // ends up deleted.
			        JSONArray listaFrases = jsonObject.getJSONArray("eliminadoFrases");
			        for (int i = 0; i < listaFrases.length(); i++) {
			        	try{
			        		int id_frase=Integer.parseInt(listaFrases.getJSONObject(i).getString("frase"));				 

							Frase f = new Frase(context);
							c_frases = f.getFrase(id_frase);
					        // Only ids present locally are deleted; unknown ids are simply logged.
					        if(c_frases.moveToFirst()){
							       f.delete(id_frase);	
					        }
					        c_frases.close();
					        f.close();			            
					    	Log.d("Datos frases", "Frase eliminada: "+id_frase);
				    	}
				    	catch(Exception e2){error=true;}
			        }			    	
			    }catch (Exception e) {error=true;}
			    
			    /**Situaciones eliminadas**/
			    
			    try{
			        JSONArray listaFrases = jsonObject.getJSONArray("eliminadoSituacion");
			        for (int i = 0; i < listaFrases.length(); i++) {
			        	try{
			        		int id_situacion=Integer.parseInt(listaFrases.getJSONObject(i).getString("situacion"));				 

							Situacion s = new Situacion(context);
							c_situaciones = s.getSituacion(id_situacion);
					        if(c_situaciones.moveToFirst()){
							       s.delete(id_situacion);			        	
					        }
					        c_situaciones.close();
					        s.close();			            
					    	Log.d("Datos frases", "Situiacion eliminada: "+id_situacion);
				    	}
				    	catch(Exception e2){error=true;}
			        }			    	
			    }catch (Exception e) {error=true;}
			    
			    /**Escenarios eliminados**/
			    
			    try{
			        JSONArray listaFrases = jsonObject.getJSONArray("eliminadoEscenario");
			        for (int i = 0; i < listaFrases.length(); i++) {
			        	try{
			        		int id_escenario=Integer.parseInt(listaFrases.getJSONObject(i).getString("escenario"));				 

							Escenario e=new Escenario(context);
							c_escenarios=e.getEscenario(id_escenario);
					        if(c_escenarios.moveToFirst()){
							       e.delete(id_escenario);			        	
					        }
					        c_escenarios.close();
					        e.close();
					    	Log.d("Datos frases", "Escenario eliminada: "+id_escenario);
				    	}
				    	catch(Exception e2){error=true;}
			        }			    	
			    }catch (Exception e) {error=true;}
			    
			    // The new server date is saved only when every earlier step succeeded; otherwise
			    // the next run sends the old date again and the same changes are requested once
			    // more.
			    if(!error){
				    /**Fecha Servidor**/
				    try{
						JSONArray fechaServidor=jsonObject.getJSONArray("fechaServidor");
			            for (int i = 0; i < fechaServidor.length(); i++) {
			            	String fechaServ=fechaServidor.getJSONObject(i).getString("fecha");
			            	// The server date uses a single space between date and time, unlike
			            	// the "--" pattern used for the request.
			            	SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
			            	Date fecha=new Date();
			            	try{
			            		// If parsing fails, fecha keeps the current time and that value is
			            		// still stored.
			            		fecha = formatoDelTexto.parse(fechaServ);
			            	} catch (ParseException ex) {
			            		Log.d("Sistema", "Error al leer la fecha del sistema: "+ex.getMessage());
			            	}
				    		
			            	// Each entry in the array is stored in turn, so with several entries
			            	// the last one wins.
			            	Sistema.getSistema(context).setFechaActualizacion(c_sistema, fecha);
			            	Log.d("Datos escenarios", "pronto");
			            }
					}
					catch (Exception e) {
						error=true;
					}
			    }
			    
			    // Checked after all writes: an interrupt here goes to the catch below and returns
			    // false, although the database changes are already made.
			    if (Thread.interrupted()) {
			        throw new InterruptedException();
			    }
			 
			}

			catch (Exception e) { 
				// Any escaping exception ends the update with false; finally still runs before the
				// return.
				Log.d("Datos escenarios", "Error: "+e.getMessage());
				return false;
			} 

			finally{
			    //Finally fuerzo la liberacion
				if(con!=null){
				    con.disconnect();
				}

				// Closing is wrapped so that a failure while closing is only logged and does not
				// replace the method's result.
				try{
					//Finally fuerzo la liberacion
					if(c_sistema!=null){
						c_sistema.close();
					}
					if(c_escenarios!=null){
						c_escenarios.close();
					}
					if(c_situaciones!=null){
						c_situaciones.close();
					}
					if(c_frases!=null){
						c_frases.close();
					}
				}catch(Exception ex){
					Log.d("Datos escenarios", "Error al cerrar los cursores: "+ex.getMessage());
				}
			}
			return true;
		}
		else{
			Log.d("Datos escenarios", "No if");
		}
		return false;		
	}	
	
	/**
	 * Downloads one image to /4D/escenarios/ic_escenario_<id><suffix>.png on external storage. For
	 * id 7 and suffix "_b" the file is ic_escenario_7_b.png. It returns the path when the byte
	 * count equals Content-Length or no length is given (-1). It returns "" for a malformed URL or
	 * a short download, and null on any other I/O error.
	 */
	private String descargarImagen(int id_escenario, String urlImg, String sufijo){
        String filepath="";
        try {
            URL url = new URL(urlImg);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // Folders are made one level at a time because mkdir does not create missing parents.
            File folder = new File(Environment.getExternalStorageDirectory() + "/4D");
            if (!folder.exists()) {
                folder.mkdir();
            }

            File folder1 = new File(Environment.getExternalStorageDirectory() + "/4D/escenarios");
            if (!folder1.exists()) {
                folder1.mkdir();
            }

            File SDCardRoot = Environment.getExternalStorageDirectory();
            String filename = "ic_escenario_"+id_escenario+sufijo+".png";
            Log.i("Local filename:", filename + "");
            File file = new File(SDCardRoot.getAbsoluteFile() + "/4D/escenarios/" + filename);
            if (file.createNewFile()) {
                file.createNewFile();
            }

            // Opening the stream truncates an existing file, so an older icon with the same id and
            // suffix is replaced.
            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();
            int totalSize = urlConnection.getContentLength();
            int downloadedSize = 0;
            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // Copies in 1 KB chunks until read reports no more bytes, counting what was written
            // for the length check below.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                Log.i("Progress:", "downloadedSize:" + downloadedSize + "totalSize:" + totalSize);
            }
            fileOutput.close();
            inputStream.close();
            urlConnection.disconnect();
            // A length of -1 means the server did not give one
            if (downloadedSize == totalSize || totalSize == -1) filepath = file.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            filepath = null;
            e.printStackTrace();
        }
        Log.i("filepath:", " " + filepath);
        return filepath;
    }

    /**
     * Inserts a single scenario with id 1 whose icon name serves as both icon paths; the
     * Situacion, Frase and Opcion helpers are only opened and closed, writing nothing.
     */
    private static void CargarDatosBasicos(Context context) {
    	new Escenario(context);
    	int id_escenario=1;
    	String nombreEspanol="Reuniones";
    	String nombreIngles="Meetings";
    	String rutaIcono="reuniones";
    	Escenario e = new Escenario(context);
        e.insert(id_escenario, nombreEspanol, nombreIngles, rutaIcono, rutaIcono);
        e.close();
    
        Situacion s = new Situacion(context);
        
        s = new Situacion(context);
        s.close();
        s = new Situacion(context);
        s.close();
        
        Frase f = new Frase(context);
        f = new Frase(context);
        f.close();
        f = new Frase(context);
        f.close();
        f = new Frase(context);
        f.close();
        
        Opcion o=new Opcion(context);
        o = new Opcion(context);
        o.close();
        o = new Opcion(context);
        o.close();
        o = new Opcion(context);
        o.close();
        o = new Opcion(context);
        o.close();
        o = new Opcion(context);
        o.close();
        o = new Opcion(context);
        o.close();
        o = new Opcion(context);
        o.close();
        o = new Opcion(context);
        o.close();
        o = new Opcion(context);
        o.close();
    }	
}
