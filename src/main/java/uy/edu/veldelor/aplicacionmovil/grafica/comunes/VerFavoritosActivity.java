/*
 * Shows the scenarios from a cursor, each row listing its favourite built-in phrases and its
 * favourite own phrases, with taps to toggle favourite state, play audio and delete own phrases.
 * onStart calls cargarDatos, which builds the player, the data helpers and the scenario cursor
 * behind EscenarioAdapter. Binding a scenario row queries its two phrase sets and inflates one
 * child row per phrase through FraseHolder or FrasePropiaHolder. The holders share the activity's
 * helpers and its single MediaPlayer, and deleting a phrase or finishing playback calls
 * cargarDatos again to rebuild everything. onStop closes the cursors and helpers and releases the
 * player, so onStart must run before rows are bound.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenario;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Frase;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.FrasePropia;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

public class VerFavoritosActivity extends BaseActivity {
	/**
	 * Helper for built-in phrases: each scenario bind reads favourites through it and the star
	 * toggle writes through it, so it stays open from cargarDatos until onStop.
	 */
	Frase frase = null;
	FrasePropia frasePropia = null;
	Escenarios escenarios = null;
	Escenario escenario = null;
	/**
	 * Main cursor of scenario rows behind escenarioAdapter; it is replaced and closed on each
	 * reload.
	 */
	Cursor model = null;
	/**
	 * Scratch cursor reused by every scenario bind for its two phrase queries; each result is
	 * closed right after its rows are inflated.
	 */
	Cursor modelFavoritos = null;
	EscenarioAdapter escenarioAdapter = null;
    /**
     * URL of the audio last started, or empty when none; reproducirAudio compares against it to
     * tell a second press on the same audio from a new one.
     */
    String ultimaUrl = "";
	/**
	 * The one player shared by every phrase row; cargarDatos replaces it, and the holders read
	 * this field at click time, so they always reach the current player.
	 */
	MediaPlayer mediaPlayer;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ver_favoritos);	
		// Kept for the audio error dialog, which is built inside a player listener where "this" is
		// the listener.
		context = this;		
	}

	public void onStop() {
		super.onStop();
		// Releases what the last cargarDatos opened; onStart rebuilds it all, so a returning
		// activity never reuses closed cursors.
		model.close();
		frase.close();
		if(modelFavoritos != null) modelFavoritos.close();
		escenarios.close();
		escenarioAdapter.getCursor().close();
		stopManagingCursor(model);
		stopManagingCursor(modelFavoritos);
        // The player is created in cargarDatos, which onStart always runs, so it is non-null here.
        // Only a playing player is stopped and reset; then it is released, and onStart makes a
        // new one.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        mediaPlayer.release();
        ultimaUrl = "";
	}

	public void onStart() {
		super.onStart();
		cargarDatos();
    }
	
	/**
	 * Rebuilds the player, releasing the previous one, and the data helpers, cursor and adapter
	 * from scratch. It runs on start, after a phrase is deleted, and when playback completes.
	 * Fresh rows come from a new layout inflation, so the "selected" audio icon goes back to its
	 * layout default.
	 */
	private void cargarDatos(){
    	// Releasing before replacing frees the old player's native resources, even when it is
    	// still playing or preparing.
    	if (mediaPlayer != null) mediaPlayer.release();
    	mediaPlayer = new MediaPlayer();
    	// A reload after a deletion or a playback first closes what the previous load opened.
    	if (frase != null) {
    		// The cursor is detached from the activity before it is closed, so the activity no
    		// longer tracks it.
    		stopManagingCursor(model);
    		model.close();
    		frase.close();
    		frasePropia.close();
    	}
    	frase = new Frase(this); 
    	frasePropia = new FrasePropia(this);
    	escenarios = (Escenarios) Sistema.getSistema(this).getIEscenarios(this);
    	escenario = new Escenario(this);
    	ListView list = (ListView) findViewById(R.id.lista_escenarios);
    	// Owned by the activity through startManagingCursor; the adapter reads its rows from it.
    	model = escenarios.getTodosLosEscenariosConFavoritos();
		startManagingCursor(model);
		escenarioAdapter = new EscenarioAdapter(model);
    	list.setAdapter(escenarioAdapter);
		// Cleared because the new player has no source, so the next audio press starts fresh.
		ultimaUrl = "";

    }

    /**
     * Adapter over the scenario cursor: newView inflates a row and stores its holder in the tag,
     * and bindView reuses that holder, so recycled rows skip the view lookups.
     */
    public class EscenarioAdapter extends CursorAdapter {
		public EscenarioAdapter(Cursor c) {
			super(VerFavoritosActivity.this, c);
		}
		@Override
		public void bindView(View row, Context ctxt,
		final Cursor c)
		{
			EscenarioHolder holder = (EscenarioHolder) row.getTag();
			holder.populateFrom(c);
		}

		@Override
		public View newView(Context ctxt, Cursor c, ViewGroup parent)
		{
			View row = getLayoutInflater().inflate(R.layout.row_favoritos, parent, false);
			EscenarioHolder holder = new EscenarioHolder(row);
			
			row.setTag(holder);
			
			return (row);
		}
	}   
    
    /**
     * Holds one scenario row's views; populateFrom fills the title, the icon and the nested phrase
     * list from the current cursor row.
     */
    class EscenarioHolder { 
    	private TextView tituloEscenario = null;
    	private ImageView icono = null;
    	private LinearLayout lista = null;    	
    	
    	EscenarioHolder(View row){         	  
    		tituloEscenario = (TextView) row.findViewById(R.id.escenario_titulo);   	          
    		icono = (ImageView) row.findViewById(R.id.icono_escenario_titulo);
    		lista = (LinearLayout) row.findViewById(R.id.layout_lista);
    	}
    	
    	void populateFrom(Cursor c){    		
    		
    		// "en" picks the English name; any other value falls back to Spanish.
    		if(mLanguage.equals("en")){
    			tituloEscenario.setText(escenario.getNombreIngles(c));
	        }
			else{
				tituloEscenario.setText(escenario.getNombreEspanol(c));
			}
			
			try {
				String rutaIcono="";
				// An empty path means no custom icon and goes straight to the default drawable
				// below.
				rutaIcono = escenario.getRutaIconoBlanco(c);
				if(!rutaIcono.equals("")) {
					// decodeFile returns null for a missing or unreadable file; getWidth then
					// throws, and the catch below shows the default icon.
					Bitmap image = BitmapFactory.decodeFile(rutaIcono);
					if(image.getWidth()>0)
						icono.setImageBitmap(image);
					else{
						Log.d("Leyendo icono", "No tiene icono");
						String recursoIcono = "drawable/ic_top_bar_escenarios";
						// getIdentifier resolves the drawable by name at runtime, in this app's
						// package.
						int imageResource = getResources().getIdentifier(recursoIcono, null, getPackageName());
						Drawable imageAux = getResources().getDrawable(imageResource);
						icono.setImageDrawable(imageAux);
					}
				}
				else
				{
					Log.d("Leyendo icono", "No tiene icono");
					String recursoIcono = "drawable/ic_top_bar_escenarios";
					int imageResource = getResources().getIdentifier(recursoIcono, null, getPackageName());
					Drawable image = getResources().getDrawable(imageResource);
					icono.setImageDrawable(image);
				}
			} catch (Exception e) {
				String recursoIcono = "drawable/ic_top_bar_escenarios";
				int imageResource = getResources().getIdentifier(recursoIcono, null, getPackageName());
				Drawable image = getResources().getDrawable(imageResource);
				icono.setImageDrawable(image);
			}

			// A recycled row still holds the phrases of the scenario it showed before; they are
			// removed so each bind shows this scenario's phrases, once each.
			lista.removeAllViews();
				// Each bind runs a fresh query with the scenario id, and modelFavoritos is left
				// closed after use.
				modelFavoritos = frase.getFavoritos(escenario.getId(c));
				// moveToFirst is false on an empty cursor, so a scenario with no favourites gets
				// no built-in rows.
				if(modelFavoritos != null && modelFavoritos.moveToFirst()){
					int cont = modelFavoritos.getCount();
					// The loop runs getCount times; for example 3 favourites inflate 3 rows, and
					// the cursor advances after each populateFrom.
					while(cont > 0){
						// Inflated with lista as parent only for layout params, not attached,
						// because addView attaches it below.
						View row = getLayoutInflater().inflate(R.layout.row_opciones, lista, false);
						FraseHolder holder = new FraseHolder(row);

						row.setTag(holder);

						holder.populateFrom(modelFavoritos);
						lista.addView(row);
						modelFavoritos.moveToNext();
					    cont--;
						}
				}
				if(modelFavoritos != null) modelFavoritos.close();
				//Carga los favoritos de frases propias
				modelFavoritos = frasePropia.getFavoritosTodos(escenario.getId(c));
				if(modelFavoritos != null && modelFavoritos.moveToFirst()){
					int cont = modelFavoritos.getCount();
					while(cont > 0){
						// Own phrases use a separate layout that carries a delete icon, and they
						// follow the built-in rows in the same container.
						View row = getLayoutInflater().inflate(R.layout.row_opciones_propias, lista, false);
						FrasePropiaHolder holder = new FrasePropiaHolder(row);
						
						holder.populateFrom(modelFavoritos);
						lista.addView(row);
						modelFavoritos.moveToNext();
					    cont--;
					}
				}
				if(modelFavoritos != null) modelFavoritos.close();
				//Fin favoritos frases propias

        }
    }
    
    /**
     * Fills one built-in phrase row and wires its audio, favourite and formality views; the fields
     * keep the row's values for the click handlers.
     */
    class FraseHolder{
    	private TextView nombreEspanol = null;
    	private TextView nombreIngles = null;
    	private ImageView favorito = null;
    	private ImageView iconoFormalidad = null;
    	private TextoVertical textoFormalidad = null;
    	private ImageView IVAudio = null;
    	private String audio;
    	private String fav;
    	private int id;
    	private int situacionId;
    	private int formalidad;
    	private int orden;
  	
    	FraseHolder(View row){ 
    		nombreEspanol = (TextView) row.findViewById(R.id.opcionInfoEspanol);
    		nombreIngles = (TextView) row.findViewById(R.id.opcionInfoIngles);
    		favorito = (ImageView) row.findViewById(R.id.icono_favoritos);
    		IVAudio = (ImageView) row.findViewById(R.id.icono_audio);
    		iconoFormalidad = (ImageView) row.findViewById(R.id.lista_icono_formalidad);
    		textoFormalidad = (TextoVertical) row.findViewById(R.id.lista_texto_formalidad);

    	}
    	
    	void populateFrom(Cursor c){

    		nombreEspanol.setText(frase.getNombreEspanol(c));
    		nombreIngles.setText(frase.getNombreIngles(c));
    		// Captured per row because the click handlers run after the cursor has moved on or
    		// been closed.
    		id = frase.getId(c);
    		fav = frase.getFavorito(c);
    		situacionId = frase.getIdSituacion(c);
    		formalidad = frase.getFormalidad(c);
    		audio = frase.getAudio(c);
    		orden = frase.getOrden(c);

		    	// An empty audio path gets a blank icon and no click listener.
		    	if (!audio.equals("")){    	  
		    		IVAudio.setOnClickListener(new View.OnClickListener() {
		        	    public void onClick(View arg0) {
		        	        try {
		        	        	String recursoIconoAudio = "drawable/ic_escenarios_opciones_audio_selected";
		        	      		int imageResource = getResources().getIdentifier(recursoIconoAudio, null, getPackageName());
		        	      		Drawable image = getResources().getDrawable(imageResource);	
		        	      		// The icon switches to "selected" before playback; the next
		        	      		// cargarDatos rebuilds the rows and brings back the layout's icon.
		        	      		IVAudio.setImageDrawable(image);
		        	      		reproducirAudio(audio);
		        	        } catch (IOException e) {
		        	            e.printStackTrace();
		        	        }
		        	    }
			        });

		    	}
		    	else
		    		IVAudio.setImageDrawable(null);

    		// "SI" marks a favourite; any other value leaves the layout's default star.
    		boolean esFavorito = false;
    		esFavorito = fav.equals("SI");
				if (esFavorito) {
					favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_select);
				}

				favorito.setOnClickListener(new View.OnClickListener() {
	        	    public void onClick(View arg0) {
	        	    	// The current state is read from the database, not from fav, so repeated
	        	    	// taps on the same row keep alternating.
	        	    	boolean modificado = frase.isFavorito(id);
					    if (modificado) {
							favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_no_select);
							// update rewrites the whole record, so every column is passed back
							// with only the favourite flag changed; the names come from the row's
							// text views.
							frase.update(id, nombreEspanol.getText().toString(), nombreIngles.getText().toString(), situacionId, "NO", formalidad, audio, orden );
						} else {
							favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_select);
							frase.update(id, nombreEspanol.getText().toString(), nombreIngles.getText().toString(), situacionId,"SI", formalidad, audio, orden );
						}

	        	    }
		        });
				
	    		// This String shadows the int field formalidad from here on; the update calls
	    		// above still pass the int field.
	    		String formalidad = "";
	    		// Only 1, 2 and 3 have labels; for example 2 gives "Semiformal" and a resource
	    		// name ending in "persona_semiformal". Any other value leaves the label empty, so
	    		// no icon is set and the vertical text is blank.
	    		switch(frase.getFormalidad(c)){
	    		    case 1: {formalidad = "Formal";break;}
	    		    case 2: {formalidad = "Semiformal";break;}
	    		    case 3: {formalidad = "Informal";break;}
	    		    default:
	    		} 

			    if (!formalidad.equals("")){    	   
			    	try{
						String recursoIconoFormalidad = "drawable/ic_escenarios_opciones_persona_"+formalidad.toLowerCase();
						// getIdentifier returns 0 for an unknown name, getDrawable then throws,
						// and the empty catch keeps the layout's icon.
						int imageRes = getResources().getIdentifier(recursoIconoFormalidad, null, getPackageName());
						Drawable imageIF = getResources().getDrawable(imageRes);	
						iconoFormalidad.setImageDrawable(imageIF);
					}catch(Exception e){}
			    }
	        	textoFormalidad.setText(formalidad);
    	}
    } 
    
	/**
	 * Fills one own-phrase row: names, a favourite toggle and a delete icon, without audio or
	 * formality.
	 */
	class FrasePropiaHolder{
	  	private TextView nombreEspanol = null;
    	private TextView nombreIngles = null;
    	private ImageView favorito = null;
    	private ImageView eliminar = null;
    	private int id;
    	/**
    	 * Own phrases count as favourite only when the value read from the cursor is "SI".
    	 */
    	private String fav = "NO";
  	
    	FrasePropiaHolder(View row){ 
    		nombreIngles = (TextView)row.findViewById(R.id.opcionInfoIngles); 
    		nombreEspanol = (TextView)row.findViewById(R.id.opcionInfoEspanol);
    		favorito = (ImageView)row.findViewById(R.id.icono_favoritos);
    		eliminar = (ImageView)row.findViewById(R.id.icono_eliminar);
    	}
    	
    	void populateFrom(Cursor c){
    		nombreEspanol.setText(frasePropia.getNombreEspanol(c));
    		nombreIngles.setText(frasePropia.getNombreIngles(c));
    		id = frasePropia.getId(c);
    		fav = frasePropia.getFavorito(c);
    		
    		boolean esFavorito = false;
    		esFavorito = fav.equals("SI");
				if (esFavorito) {
					favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_select);
				}
				
				favorito.setOnClickListener(new View.OnClickListener() {
	        	    public void onClick(View arg0) {
	        	    	// As with built-in phrases, the state is read from the database on each
	        	    	// tap.
	        	    	boolean modificado = frasePropia.isFavorito(id);
					    if (modificado) {
							favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_no_select);
									frasePropia.setFavorito(id, false);
						} else {
							favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_select);
							frasePropia.setFavorito(id, true);
						}
	        	    	
	        	    }
		        });
				
				eliminar.setOnClickListener(new View.OnClickListener() {
	        	    public void onClick(View arg0) {	        	    	
	        	    	// The id captured at bind time identifies the phrase the confirmation
	        	    	// dialog will delete.
	        	    	showDialog(VerFavoritosActivity.this, "Eliminar Frase Propia", "Desea eliminar la frase seleccionada", id);
	        	    }
		        });
    	}
    } 
    /**
     * Despliega dialogo para borrado de frase propia
     * @param activity
     * @param title
     * @param message
     * @param id_frase_propia
     */
    public void showDialog(final Activity activity, String title, CharSequence message, final int id_frase_propia) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        // Only OK deletes; Cancel has no listener, so the dialog just closes.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	eliminarFrasePropia(id_frase_propia);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }
    
    private void eliminarFrasePropia(int id_frase_propia){
    	// Uses its own FrasePropia, closed at once; the reload then rebuilds every row, so the
    	// deleted phrase disappears.
    	FrasePropia fp = new FrasePropia(this);
    	fp.eliminarFrase(id_frase_propia);
    	fp.close();
    	// recargo la lista de frases a ver
    	cargarDatos();
    }
    
    Context context;
    private void reproducirAudio(String url) throws IOException{
        // Pressing the same audio while it plays stops it instead of restarting it
        boolean mismaUrl=url.equals(ultimaUrl);
       	// Three cases: if the same URL is playing, it is stopped and the list reloads, which
       	// clears ultimaUrl and resets the icon; if another URL is playing, it stops and the new
       	// one starts; if nothing plays, the given URL starts.
       	if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            if(mismaUrl)
            	cargarDatos();
        }else{
        	// When nothing plays, an earlier audio that finished or was stopped must not count as
        	// the same one.
        	ultimaUrl="";
        	mismaUrl=false;
        }
        if(!mismaUrl){
	    	ultimaUrl=url;
	        try {
				// setDataSource is valid only on a player in the idle state; the reset above
				// returns a stopped player to it.
				mediaPlayer.setDataSource(url);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

	                @Override
	                public void onCompletion(MediaPlayer mp) {
	                	// On completion the list reloads, which also replaces the player and
	                	// clears ultimaUrl.
	                	cargarDatos();
	                }
	            });
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
					public boolean onError(MediaPlayer mp, int what, int extra) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
			        	String titulo = "Error en el Audio";
			        	String texto = "No se pudo reproducir el audio correctamente.\nDeber tener conexi\u00f3n a Internet";

			        	builder.setTitle(titulo);
			        	builder.setMessage(texto);
			        	builder.setPositiveButton("OK", null);
			        	builder.show();
						// Returning false tells MediaPlayer the error was not handled, so it also
						// calls the completion listener, which reloads the list.
						return false;
					}
				});
				// The player starts once the source is ready, without holding the UI thread; a
				// failure reaches the error listener.
				mediaPlayer.setOnPreparedListener(reproducirAlPreparar);
				mediaPlayer.prepareAsync();
	        } catch(MalformedURLException ex) {
				 // Bad URLs are rethrown as unchecked exceptions, which escape the click handler.
				 throw new RuntimeException("Wrong url for mediaplayer! "+ex);
		    } catch (IllegalStateException e) {
			} catch (IllegalArgumentException ex) {
				throw new RuntimeException("Wrong url for mediaplayer! "+ex);
			} 
        }        
    }
    
    /**
     * Binds each row through the holder stored in its tag, the same pattern as EscenarioAdapter,
     * with rows inflated from the own-phrase layout.
     */
    public class FrasePropiaAdapter extends CursorAdapter {
		public FrasePropiaAdapter(Cursor c) {
			super(VerFavoritosActivity.this, c);
		}
		@Override
		public void bindView(View row, Context ctxt,
		final Cursor c)
		{
			VerOpcionesFrasesPropiasActivity.OpcionHolder holder = (VerOpcionesFrasesPropiasActivity.OpcionHolder) row.getTag();
			holder.populateFrom(c);
		}

		@Override
		public View newView(Context ctxt, Cursor c, ViewGroup parent)
		{
			View row = getLayoutInflater().inflate(R.layout.row_opciones_propias, parent,false);
			FraseHolder holder = new FraseHolder(row);
			
			row.setTag(holder);
			
			return (row);
		}
	}  

}
