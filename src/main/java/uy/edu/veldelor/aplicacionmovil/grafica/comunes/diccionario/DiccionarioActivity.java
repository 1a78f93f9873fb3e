/*
 * Looks up a word with Diccionario off the main thread and shows definitions, suggestions, a
 * no-results view or a no-connection view in the rSignificado panel. A search starts from the
 * search icon, from a tapped suggestion, or at creation from a "palabra" extra. Each path shows a
 * loading view, hides the keyboard, stores the word in palabraBusar and runs
 * obtenerBusquedaDiccionario. The background step writes its outcome to itemDiccionario, and
 * onPostExecute reads it from there to pick the view. The definition view can play the word's
 * audio through one MediaPlayer, which onStop stops and onDestroy releases.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes.diccionario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.BaseActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.traductor.TraductorActivity;
import uy.edu.veldelor.aplicacionmovil.negocio.diccionario.Diccionario;
import uy.edu.veldelor.aplicacionmovil.negocio.diccionario.ItemDiccionario;

public class DiccionarioActivity extends BaseActivity {

	ImageView botonBuscar;
	EditText palabra;
	String textoDiccionario="";
	Context context;
	RelativeLayout rSignificado;
	/**
	 * Current definition view; the audio completion and error listeners look up its imagen_audio
	 * icon here to restore it.
	 */
	View item;
	ItemDiccionario itemDiccionario;
	ListView list = null;
	/**
	 * URL last handed to the player, compared on the next tap to tell a stop from a new play.
	 */
	String ultimaUrl="";
	MediaPlayer mediaPlayer;
	/**
	 * Word for the next background search; each search path sets it just before executing the
	 * task.
	 */
	String palabraBusar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_diccionario);
		context=this;
		mediaPlayer=new MediaPlayer();
		

		
		
		botonBuscar = (ImageView) findViewById(R.id.imagen_lupa);
		palabra = (EditText) findViewById(R.id.buscar);
		
		palabraBusar="";
		//Obtengo si me pasan datos por medio de un intent.
		try
		{
			// getExtras() is null when the Intent carries no extras, and the catch absorbs that
			// case; a bundle without "palabra" yields null, which the check below allows for.
			palabraBusar=this.getIntent().getExtras().getString("palabra");
		}
		catch(Exception ex)
		{
			
		}
		textoDiccionario="";
		itemDiccionario=new ItemDiccionario();
		rSignificado = (RelativeLayout) findViewById(R.id.layout_significado);
		
		botonBuscar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Muestro el mensaje
            	LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            	View view = inflater.inflate(R.layout.item_cargando, null, false);
            	// The loading view is added on top of the current content; onPostExecute removes
            	// it with removeAllViews when it shows the result.
            	rSignificado.addView(view);
  				
				/*Esconder el teclado*/
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(palabra.getWindowToken(), 0);

				//Busco la palabra
				palabraBusar=palabra.getText().toString();
			
				//Busco la palabra en la api
				new obtenerBusquedaDiccionario().execute("");
			
			}});
		

		//Busco la palabra en la api
		if(palabraBusar!=null && !palabraBusar.equals(""))
			{

	            	// Muestro el mensaje
	            	LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
	            	View view = inflater.inflate(R.layout.item_cargando, null, false);
	            	rSignificado.addView(view);
		  				
					/*Esconder el teclado*/
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(palabra.getWindowToken(), 0);

					// Puts the passed word into the search box so the box shows what is being
					// looked up.
					palabra.setText(palabraBusar);
					//Busco la palabra
					palabraBusar=palabra.getText().toString();
				
					//Busco la palabra en la api
					new obtenerBusquedaDiccionario().execute("");
			}

	}
	
	@Override 
	public void onStop() 
	{ 
		super.onStop();
		// Only a player that is playing gets stopped here; clearing ultimaUrl makes the next tap
		// start playback instead of counting as a stop.
		if(mediaPlayer.isPlaying()){
	    	mediaPlayer.stop();
	    	mediaPlayer.reset();
	    }
		ultimaUrl="";
	 

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Frees the player's resources; the player must not be used after this call.
		mediaPlayer.release();
	}
	

	/**
	 * Plays the audio at a URL with the shared MediaPlayer. Current playback is stopped and reset
	 * first, and a tap on the URL that was playing ends there; the stream starts once it is ready,
	 * without holding the calling thread.
	 */
	private void reproducirAudio(String url) throws IOException
	{
    	// Pressing the same audio while it plays stops it instead of restarting it
    	boolean ejecutado=url.equals(ultimaUrl);
			
	    // Example: while "u1" plays, a tap on "u1" leaves the player stopped, and a tap on "u2"
	    // goes on to start "u2". When the player is idle, ultimaUrl is cleared first, so even "u1"
	    // starts again.
	    if(mediaPlayer.isPlaying()){
	    	
	    	mediaPlayer.stop();
	    	mediaPlayer.reset();
	    }else{
	    	// Back to idle: after a clip ends setDataSource would not take a new source
	    	mediaPlayer.reset();
	    	ultimaUrl="";
	    	ejecutado=false;
	    }


	    if(ejecutado==false) {
	    	ultimaUrl=url;
	    	
	    	try {
				
				
				Log.d("Ejecutando audio",ultimaUrl);

				// An IOException from setDataSource other than MalformedURLException propagates to
				// the caller, whose click handler prints it.
				mediaPlayer.setDataSource(url);
				
				
				// Both listeners are set again on each play, and both restore the icon in the view
				// held by item.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
	
					@Override
					public void onCompletion(MediaPlayer mp) {
						ImageView ivAudio=(ImageView)item.findViewById(R.id.imagen_audio);
						String uri = "drawable/ic_escenarios_opciones_audio";
						int imageResource = getResources().getIdentifier(uri, null, getPackageName());
						Drawable image = getResources().getDrawable(imageResource);
						ivAudio.setImageDrawable(image);
					}
		    		
		    	});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
		    		 @Override
		    		 public boolean onError(MediaPlayer mp, int what, int extra)
		    		    {
		               	 //Creo el mensaje
		                  AlertDialog.Builder builder = new AlertDialog.Builder(context);
		                  builder.setTitle("Error en el Audio");
		                  builder.setMessage("No se pudo reproducir el audio correctamente.\n" +
											"Se produjo un error en la conexión a Internet");
		                  builder.setPositiveButton("OK", null);
		                  builder.show();
			  				
		  				
			            	// Restauro el icono del audio
			            	ImageView ivAudio=(ImageView)item.findViewById(R.id.imagen_audio);
							String uri = "drawable/ic_escenarios_opciones_audio";
							int imageResource = getResources().getIdentifier(uri, null, getPackageName());
							Drawable image = getResources().getDrawable(imageResource);
							ivAudio.setImageDrawable(image);	
			            	        	
		    		        // Returning false tells MediaPlayer the error is unhandled, which
		    		        // makes it call the OnCompletionListener as well.
		    		        return false;
		    		    }
		    	});

				 mediaPlayer.setOnPreparedListener(reproducirAlPreparar);
				 mediaPlayer.prepareAsync(); // might take long! (for buffering, etc)
			} catch (IllegalArgumentException e) {
				 // These become unchecked exceptions, so the click handler's IOException catch
				 // does not see them.
				 throw new RuntimeException("Wrong url for mediaplayer! " + e);
			} catch (IllegalStateException e) {
			} catch (MalformedURLException e) {
				 throw new RuntimeException("Wrong url for mediaplayer! " + e);
			}
	    }
		
    }

	/**
	 * Adapter over the suggestion strings; getItemId returns the position itself.
	 */
	private class AdapterItemSugerencia extends BaseAdapter {
		private ArrayList<String> mData = new ArrayList<String>();
	 

	    // Constructor
	    public AdapterItemSugerencia(ArrayList<String> data) {

	        mData = data;
	    }
	 
	    @Override
	    public int getCount() {
	        return mData.size();
	    }
	 
	    @Override
	    public String getItem(int position) {
	        return mData.get(position);
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    @Override
	    public View getView(int pos, View convertView, ViewGroup parent) {
	    	
			 // Inflates a new row on every call without using convertView; each row's listener
			 // captures its own suggestion.
			 final String sugerencia=getItem(pos);
			 Log.d("Diccionario","Sugerencia: "+sugerencia);
			 LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);  
			 View view = inflater.inflate(R.layout.row_diccionario_sugerencias, null, false);
			
			 RelativeLayout layout=(RelativeLayout)view.findViewById(R.id.InfoSugerencia);
			 TextView tvSugerencia=(TextView)view.findViewById(R.id.sugerencia);

			 tvSugerencia.setText(sugerencia);
			
			
			//Agregar Listener
		    layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Muestro el mensaje
	            	LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
	            	View view = inflater.inflate(R.layout.item_cargando, null, false);
	            	rSignificado.addView(view);
	  				
					/*Esconder el teclado*/
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(palabra.getWindowToken(), 0);

					//Busco la palabra
					palabraBusar=sugerencia;
				
					//Busco la palabra en la api
					new obtenerBusquedaDiccionario().execute("");
				}
			});
	        return view;
	    }
	}

	/**
	 * Runs the lookup: doInBackground calls Diccionario, and onPostExecute, on the UI thread,
	 * turns itemDiccionario into the view that is shown.
	 */
	private class obtenerBusquedaDiccionario extends AsyncTask<String, Void, String> {
		 

		
		@Override
        protected String doInBackground(String... urls) {
			String s="Unable to retrieve web page. URL may be invalid.";
			 try {
				 // The result goes into the field rather than the return value; an exception is
				 // swallowed and leaves itemDiccionario as it was.
				 itemDiccionario=Diccionario.obtenerBusquedaDiccionario(context, palabraBusar);
				 s=textoDiccionario;
	            } catch (Exception e) {
	            }	
            return s;
        }
	

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
			// Null means the lookup returned no result object, which is shown as the no-connection
			// view.
			if(itemDiccionario==null){
				
            	// Muestro el mensaje
            	LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            	View view = inflater.inflate(R.layout.item_sin_conexion, null, false);
            	rSignificado.removeAllViews();
            	rSignificado.addView(view);
			}else{
				// When both lists are empty, the no-results view is shown and neither branch below
				// runs; definitions take precedence over suggestions when both exist.
				if(itemDiccionario.getDefiniciones().size()<=0 && itemDiccionario.getSugerencias().size()<=0)
				{

	            	// Muestro el mensaje
	            	LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
	            	View view = inflater.inflate(R.layout.item_sin_resultados, null, false);
	            	rSignificado.removeAllViews();
	            	rSignificado.addView(view);
				}
				
				if(itemDiccionario.getDefiniciones().size()>0)
				{
					datosPalabra();
				}
				else if(itemDiccionario.getSugerencias().size()>0)
				{
					sugerencias();
				}
			}
            

        }

        private void sugerencias() {
			
       	 // Muestro las sugerencias
       	 LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);  
	       	 View view = inflater.inflate(R.layout.item_sugerencias, null, false);
	       	 
	       	 // The list field is pointed at the new suggestions list each time suggestions are
	       	 // shown.
	       	 list = (ListView)view.findViewById(R.id.lista_sugerencias);
	       	 
	       	 AdapterItemSugerencia adapter= new AdapterItemSugerencia(itemDiccionario.getSugerencias());
		 	list.setAdapter(adapter);
		 	
		 	rSignificado.removeAllViews();
	       	 rSignificado.addView(view);
		}

		private void datosPalabra() {
			// Muestro los datos de la palabra
	       	 LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);  
	       	 // Assigned before any audio can play, so the listeners set in reproducirAudio find
	       	 // this view's icon.
	       	 item = inflater.inflate(R.layout.item_diccionario, null, false);
				
            	TextView tvPalabra = (TextView) item.findViewById(R.id.palabra);
            	TextView tvSilabas = (TextView) item.findViewById(R.id.silabas);
            	TextView tvPronunciacion = (TextView) item.findViewById(R.id.pronunciacion);
            	final ImageView ivAudio=(ImageView)item.findViewById(R.id.imagen_audio);
				TextView tvDefinicion = (TextView) item.findViewById(R.id.definicion);
				
				// Shown as "word (type)": palabra "casa" and tipo "noun" give "casa (noun)".
				tvPalabra.setText(itemDiccionario.getPalabra()
						+" ("+itemDiccionario.getTipo()+")");
				
				
				ImageView imagen_diccionario=(ImageView)item.findViewById(R.id.imagen_traducir);
				
				imagen_diccionario.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) 
					{
						Intent i = new Intent(DiccionarioActivity.this, TraductorActivity.class);
						// Passes the word under "palabra", the same key this activity reads from
						// its own extras.
						i.putExtra("palabra",itemDiccionario.getPalabra());
						startActivity(i);
					}
				});
				
				
				// Agregar silabas
				tvSilabas.setText(itemDiccionario.getSilabas());
				
				//Agregar pronunciacion
				Log.d("Diccionario",itemDiccionario.getPronunciacion());
				// Html.fromHtml turns markup and entities in the pronunciation into plain text,
				// which is shown in the font from assets/fonts/pronunciacion.ttf.
				tvPronunciacion.setText(Html.fromHtml(itemDiccionario.getPronunciacion()).toString());
				Typeface face= Typeface.createFromAsset(getAssets(),"fonts/pronunciacion.ttf");
				tvPronunciacion.setTypeface(face);
				
				//Agregar definicion
				String definicionCadena="";
				for (String def : itemDiccionario.getDefiniciones()) 
				{
					// Each definition is followed by a blank line: ["a", "b"] becomes
					// "a\n\nb\n\n".
					definicionCadena+=def+"\n\n";
			    }
				tvDefinicion.setText(definicionCadena);

				
				
				//if exist audio
				final String audio=itemDiccionario.getAudio();
				// getAudio must not return null, since equals is called on it. An empty string
				// means there is no audio, so the icon is cleared and gets no listener.
				if(!audio.equals(""))
				{

					//Agregar listener
					ivAudio.setOnClickListener( new  View.OnClickListener(){
						@Override
						public void onClick(View v) {
							try {
							
								// The selected icon shows while the clip plays; the completion and
								// error listeners set the normal icon back.
								String uri = "drawable/ic_escenarios_opciones_audio_selected";
								int imageResource = getResources().getIdentifier(uri, null, getPackageName());
								Drawable image = getResources().getDrawable(imageResource);
								ivAudio.setImageDrawable(image);
								
								reproducirAudio(audio);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				}
				else
				{
					ivAudio.setImageDrawable(null); //Borro Imagen si no tiene audio.
				}

            	// Replaces whatever the panel held, including the loading view, with the
            	// definition view.
            	rSignificado.removeAllViews();
            	rSignificado.addView(item);

		}
    }
}
