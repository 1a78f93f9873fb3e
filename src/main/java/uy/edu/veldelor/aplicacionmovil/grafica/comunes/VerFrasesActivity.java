/*
 * Shows the phrases of one situation within a scenario, chosen by the ESCENARIO_ID and
 * SITUACION_ID extras of the launch intent. It lets the user play a phrase's audio, toggle
 * favourites, delete their own phrases and open a screen to add one. Every onStart calls
 * cargarDatos, which opens the data helpers and a fresh MediaPlayer, sets the title and icon, and
 * hands a scenario cursor to EscenarioAdapter. Each scenario row's EscenarioHolder fills itself
 * with one FraseHolder row per built-in phrase, then one FrasePropiaHolder row per own phrase.
 * Deleting a phrase, finished or failed playback and a second tap on the playing audio all call
 * cargarDatos again, which rebuilds the list; onStop closes the cursors and helpers and releases
 * the player.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.util.ArrayList;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenario;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Frase;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.FrasePropia;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.IFrases;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Situacion;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

public class VerFrasesActivity extends BaseActivity{

	/**
	 * The activity itself, kept so the playback error listener can build its dialog.
	 */
	Context context;
	/**
	 * Replaced by every cargarDatos call; reproducirAudio dereferences it without a check, so
	 * cargarDatos must have run before any audio tap.
	 */
	MediaPlayer mediaPlayer;
	Situacion situacion=null;
	Frase frase=null;
	/**
	 * Helpers opened by cargarDatos and read by the row holders while they bind; a reload closes
	 * frase, frasePropia and model before replacing them.
	 */
	FrasePropia frasePropia=null;
	int idEscenario=0;
	int idSituacion=0;
	Escenarios escenarios=null;
	Escenario escenario=null;
	Cursor model=null;
	/**
	 * Cursor of the phrases being turned into rows, shared by EscenarioHolder and onStop.
	 */
	Cursor  modelFrases =null;
	EscenarioAdapter escenarioAdapter=null;
	/**
	 * URL of the audio now playing, or empty when none; reproducirAudio uses it to treat a second
	 * tap on the same audio as a stop.
	 */
	String ultimaUrl="";
	final ArrayList<IFrases> listaFrases = new ArrayList<IFrases>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ver_opciones);
		
		context=this;		
		ImageView icon = (ImageView) findViewById(R.id.icono_escenario_opciones_propias);
        icon.setOnClickListener( agregarFrase);
		
	}
	@Override
	public void onStop() {
		super.onStop();
		
		// Assumes cargarDatos has run, since model, frase, escenarios and escenarioAdapter are
		// dereferenced without null checks.
		model.close();
		frase.close();
		escenarios.close();
		escenarioAdapter.getCursor().close();
		stopManagingCursor(model);
		if(modelFrases!=null) modelFrases.close();
		stopManagingCursor(modelFrases);
		if(mediaPlayer!=null){			
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
				mediaPlayer.reset();	
       		}
			// onStart makes a new player
			mediaPlayer.release();
		}
		// Cleared so that the first tap after the activity returns is never taken for a second tap
		// on the same audio.
		ultimaUrl="";
	}

	@Override
	public void onStart() {
		super.onStart();
        if(listaFrases.size()>0) listaFrases.clear();
		cargarDatos();
	}
	
	private void cargarDatos(){
		// Releasing the previous player before replacing it ends any playback it still had and
		// frees its resources.
		if(mediaPlayer!=null) mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		
		// getExtras returns null when the intent carries no extras, so the activity must be
		// started with both ids.
		Bundle extra = getIntent().getExtras();
		idEscenario=extra.getInt("ESCENARIO_ID");
		idSituacion=extra.getInt("SITUACION_ID");
		
		// A reload after a deletion or a playback first closes what the previous load opened.
		if(frase!=null){
			stopManagingCursor(model);
			model.close();
			frase.close();
			frasePropia.close();
		}
		frase=new Frase(this);
	    frasePropia= new FrasePropia(this); 
	    situacion= new Situacion(this);
	    escenarios = (Escenarios) Sistema.getSistema(this).getIEscenarios(this);
		escenario=new Escenario(this);
		
		ListView list = (ListView) findViewById(R.id.lista_opciones);		
		
		model=escenario.getEscenario(idEscenario);
        startManagingCursor(model);
        // A new adapter creates new rows whose holders start with an empty lista, so the phrase
        // rows are rebuilt from the database.
        escenarioAdapter = new EscenarioAdapter(model);
        list.setAdapter(escenarioAdapter);
        
        Situacion s= new Situacion(this);
        Cursor cS=s.getSituacion(idSituacion);
        if(cS.moveToFirst()){
            TextView nombreEscenario=(TextView) findViewById(R.id.escenario_titulo);
            
            // Only the value "en" selects the English name; any other language gets the Spanish
            // one.
            if (mLanguage.equals("en")) nombreEscenario.setText(s.getNombreIngles(cS));
            else  nombreEscenario.setText(s.getNombreEspanol(cS));
            
            Escenario e=new Escenario(this);
            // The icon is taken from the situation's own scenario id, not from idEscenario.
            Cursor c=e.getEscenario(s.getIdEscenario(cS));
            if(c.moveToFirst()){
			    try{ 
			    	String rutaIcono=e.getRutaIconoBlanco(c);
			        if(!rutaIcono.equals("")){
			           // decodeFile returns null for a missing or unreadable file; getWidth then
			           // throws, and the catch below shows the same default top bar icon as the
			           // zero-width case.
			           Bitmap image = BitmapFactory.decodeFile(rutaIcono);
			           if(image.getWidth()>0){
			        	   ImageView iconoEscenario=(ImageView) findViewById(R.id.icono_escenario_titulo);
			        	   iconoEscenario.setImageBitmap(image);
			           } else {
			   	        	String nombreRecurso="drawable/ic_top_bar_escenarios";
			  	        	int imageResource = getResources().getIdentifier(nombreRecurso, null, getPackageName());
			  	        	Drawable imageAux = getResources().getDrawable(imageResource);
		        	    	ImageView iconoEscenario=(ImageView) findViewById(R.id.icono_escenario_titulo);
			        	    iconoEscenario.setImageDrawable(imageAux);			        		 
			           }

			        }
			        else{
			        	Log.d("Leyendo icono","No tiene icono");
			        	String nombreRecurso="drawable/ic_top_bar_escenarios";
	  		        	int imageResource = getResources().getIdentifier(nombreRecurso, null, getPackageName());
			        	Drawable image = getResources().getDrawable(imageResource);
			        	ImageView iconoEscenario=(ImageView) findViewById(R.id.icono_escenario_titulo);
			        	iconoEscenario.setImageDrawable(image);			        	
			        }			 			        			
			    }catch (Exception ex) {
		        	String nombreRecurso="drawable/ic_top_bar_escenarios";
  		        	int imageResource = getResources().getIdentifier(nombreRecurso, null, getPackageName());
		        	Drawable image = getResources().getDrawable(imageResource);
		        	ImageView iconoEscenario=(ImageView) findViewById(R.id.icono_escenario_titulo);
		        	iconoEscenario.setImageDrawable(image);
				}	
            }
            e.close();
            c.close();
        }
        s.close();
        cS.close();
	}
	/**
	 * Cursor adapter over the scenario cursor; each row holds the whole phrase list for that
	 * scenario and situation.
	 */
	public class EscenarioAdapter extends CursorAdapter {
		public EscenarioAdapter(Cursor c) {
			super(VerFrasesActivity.this, c);
	    }

	    @Override
	    public void bindView(View row, Context ctxt, Cursor c) {
	    	// The holder was attached by newView, so a recycled row keeps its holder and its
	    	// already-built phrase rows.
	    	EscenarioHolder holder = (EscenarioHolder) row.getTag();
				holder.populateFrom(c);
		    	
	    }

	    @Override
	    public View newView(Context ctxt, Cursor c, ViewGroup parent) {
	      View row = getLayoutInflater().inflate(R.layout.row_frases_todas, parent, false);
	      EscenarioHolder holder = new EscenarioHolder(row);
	      row.setTag(holder);
	      return(row);
	    }
	  }
	 class EscenarioHolder {
		    private TextView tituloEscenario=null;		    
		    private ImageView icono=null;
		    private LinearLayout lista=null;


		    EscenarioHolder(View row) {
		    	
		    	// Only the container is looked up; tituloEscenario and icono stay null.
		    	lista=(LinearLayout) row.findViewById(R.id.layout_lista);		    	

		    }
		    
		    void populateFrom(Cursor c) {		    	
		    	
		    	// A row that already holds phrase rows is not filled again; without this guard
		    	// every rebind would append duplicates.
		    	if(lista.getChildCount()==0){
		   	   			    	
			    	modelFrases=situacion.getFrases(escenario.getId(c),idSituacion); 
			    	int cont=0;
	        		if(modelFrases!=null && modelFrases.moveToFirst()){		        		
		        		// Counting down from getCount runs the body once per row; with 3 rows cont
		        		// takes 3, 2, 1, and the cursor moves forward after each.
		        		for(cont=modelFrases.getCount();cont>0;cont--){		        			
		        			View view = getLayoutInflater().inflate(R.layout.row_opciones, lista, false);
		        			FraseHolder holder = new FraseHolder(view);
		        			view.setTag(holder);
		        			holder.populateFrom(modelFrases);
		        			lista.addView(view); // This is the layout defined at the xml
		        			modelFrases.moveToNext();		        		
		        		}	                	
	        		}

	        		situacion.close();
	        		escenario.close();
	        		modelFrases.close();
	        		
	        		// Own phrases are appended after the built-in ones in the same container.
	        		modelFrases = escenario.getFrasesPropiasSituacion(escenario.getId(c),idSituacion);	        		
	        		if(modelFrases!=null && modelFrases.moveToFirst()){		        		
			        		for(cont=modelFrases.getCount();cont>0;cont--){
			        			View view = getLayoutInflater().inflate(R.layout.row_opciones_propias, lista, false);
			        			// Unlike FraseHolder rows, this view does not keep its holder as a
			        			// tag; the listeners it sets capture the holder instead.
			        			FrasePropiaHolder holder = new FrasePropiaHolder(view);		        			
			        			holder.populateFrom(modelFrases);
			        			lista.addView(view); // This is the layout defined at the xml
			        			modelFrases.moveToNext();		        			
		        			}		                	
	        		}		        		
	        		escenario.close();		        		
	        		modelFrases.close();
		    	}
		    }		    
		  }	
	 /**
	  * Binds one built-in phrase row and keeps every column value, so the favourite listener can
	  * write the whole record back.
	  */
	 class FraseHolder {
		    private TextView nombreEspanol=null;
		    private TextView nombreIngles=null;		    
		    private ImageView favorito=null;
		    private ImageView iconoFormalidad=null;
		    private TextoVertical textoFormalidad=null;
		    private ImageView IVAudio=null;
		    private int id;
		    private String fav;
		    private int situacionId;
		    private int formalidad;
		    private String audio;
		    private int orden;
		    

		    FraseHolder(View row) {
		    
		    	nombreIngles=(TextView) row.findViewById(R.id.opcionInfoIngles);
		    	nombreEspanol=(TextView) row.findViewById(R.id.opcionInfoEspanol);		    	
		    	favorito=(ImageView) row.findViewById(R.id.icono_favoritos);
		    	IVAudio=(ImageView) row.findViewById(R.id.icono_audio);
		    	iconoFormalidad=(ImageView) row.findViewById(R.id.lista_icono_formalidad);
			    textoFormalidad=(TextoVertical) row.findViewById(R.id.lista_texto_formalidad);
			    
		    }
		    
		    void populateFrom(Cursor c) {
		    	nombreEspanol.setText(frase.getNombreEspanol(c));
		    	nombreIngles.setText(frase.getNombreIngles(c));
		    	id=frase.getId(c);
		    	fav=frase.getFavorito(c);
		    	situacionId=frase.getIdSituacion(c);
		    	formalidad =frase.getFormalidad(c);
		    	audio=frase.getAudio(c);	
		    	orden=frase.getOrden(c);
		    	
		    	// An empty audio value means no sound: the icon is cleared and no click listener
		    	// is set.
		    	if(!audio.equals("")){
          	
		    		IVAudio.setOnClickListener( new View.OnClickListener() {
		    			public void onClick(View arg0) {
		    			try {
		    				
		    				// The icon switches to its selected state before playback starts; it
		    				// stays that way until cargarDatos rebuilds the rows.
		    				String uri = "drawable/ic_escenarios_opciones_audio_selected";
				  			int imageResource = getResources().getIdentifier(uri, null, getPackageName());
				  			Drawable image = getResources().getDrawable(imageResource);
				  			IVAudio.setImageDrawable(image);		    				
		    				reproducirAudio(audio);
		    				
		    			} catch (IOException e) {
		    				e.printStackTrace();
	    				}
		    		}});        	
	    		} else IVAudio.setImageDrawable(null);
		    	
		    	// Only the exact value "SI" counts as favourite; otherwise the layout's default
		    	// icon stays.
		    	boolean esFavorito=fav.equals("SI");
		    	if(esFavorito){ favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_select); }

		    	favorito.setOnClickListener( new View.OnClickListener() {
		    		public void onClick(View arg0) {
		    			// The toggle reads the current state from the store rather than from fav,
		    			// so repeated taps keep alternating.
		    			boolean modificado=frase.isFavorito(id);
		    			if(modificado){
		    				favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_no_select);		               
		    				// update rewrites the whole record, taking the names from the text
		    				// shown and formalidad from the int field, since the String local
		    				// declared below is not yet in scope here.
		    				frase.update(id,nombreEspanol.getText().toString(),nombreIngles.getText().toString(), situacionId, "NO",formalidad,audio,orden);
		    			}else{
		    				favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_select);		    				
		    				frase.update(id,nombreEspanol.getText().toString(),nombreIngles.getText().toString(), situacionId, "SI",formalidad,audio,orden);	                 
		    			}	                   
		    		}});

		    	
		    	String formalidad="";
		    	
		    	// Maps 1, 2 and 3 to a label, e.g. 2 gives "Semiformal" and the resource
		    	// "drawable/ic_escenarios_opciones_persona_semiformal"; any other value leaves the
		    	// label empty, sets no icon and blanks the text.
		    	switch (frase.getFormalidad(c)) {
		    		case 1: formalidad="Formal";
		    		break;
		    		case 2: formalidad="Semiformal";
		    		break;
		    		case 3: formalidad="Informal";
		    		break;
		    	default:
		    		break;
		    	}
		    	if(!formalidad.equals("")){
		    		// If the resource lookup fails, the exception is ignored and the icon stays as
		    		// the layout defines it.
		    		try {
		  			  
		  			  String uri = "drawable/ic_escenarios_opciones_persona_"+formalidad.toLowerCase();
		  			  int imageResource = getResources().getIdentifier(uri, null, getPackageName());
		  			  Drawable image = getResources().getDrawable(imageResource);
		  			  iconoFormalidad.setImageDrawable(image);
		  		  	} catch (Exception e) {

		  		    }
		    	}	    	
		    	textoFormalidad.setText(formalidad);
		    	
		    }		    		    
		  }
	 /**
	  * Cursor adapter for own-phrase rows inflated from row_opciones_propias; newView tags each
	  * row with a FraseHolder.
	  */
	 public class FrasePropiaAdapter extends CursorAdapter {
			public FrasePropiaAdapter(Cursor c) {
				super(VerFrasesActivity.this, c);
		    }

		    @Override
		    public void bindView(View row, Context ctxt, Cursor c) {
		    	VerOpcionesActivity.OpcionHolder holder = (VerOpcionesActivity.OpcionHolder) row.getTag();
					holder.populateFrom(c);
		    	
		    }

		    @Override
		    public View newView(Context ctxt, Cursor c, ViewGroup parent) {
		      View row = getLayoutInflater().inflate(R.layout.row_opciones_propias, parent, false);
		     FraseHolder holder = new FraseHolder(row);
		      row.setTag(holder);
		      return(row);
		    }
		  }
	 /**
	  * Binds one of the user's own phrases, with a favourite toggle and a delete button.
	  */
	 class FrasePropiaHolder {
		    private TextView nombreEspanol=null;
		    private TextView nombreIngles=null;		    
		    private ImageView favorito=null;
		    private ImageView eliminar=null;
		    private int id;
		    private String fav="NO";
		    

		    FrasePropiaHolder(View row) {
		    
		    	nombreIngles=(TextView) row.findViewById(R.id.opcionInfoIngles);
		    	nombreEspanol=(TextView) row.findViewById(R.id.opcionInfoEspanol);		    	
		    	favorito=(ImageView) row.findViewById(R.id.icono_favoritos);
		    	eliminar=(ImageView) row.findViewById(R.id.icono_eliminar);
			    		    
		    }
		    
		    void populateFrom(Cursor c) {
		    	nombreEspanol.setText(frasePropia.getNombreEspanol(c));
		    	nombreIngles.setText(frasePropia.getNombreIngles(c));
		    	id=frasePropia.getId(c);
		    	fav=frasePropia.getFavorito(c);
		    	
		    	boolean esFavorito=fav.equals("SI");
		    	if(esFavorito){ favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_select); }
		    	    		    	
		    	favorito.setOnClickListener( new View.OnClickListener() {
		    		public void onClick(View arg0) {
		    			// As with built-in phrases, the current state comes from the store, and
		    			// setFavorito writes only the flag.
		    			boolean modificado=frasePropia.isFavorito(id);
		    			
		    			if(modificado){
		    				favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_no_select);		    		           
		    				frasePropia.setFavorito(id,false);
		    			}else{
		    				favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_select);             
		    				frasePropia.setFavorito(id,true);	                 
		    			}	                   
		    		}
		    	
		    	});
		    	
		    	eliminar.setOnClickListener( new View.OnClickListener() {
		    		public void onClick(View arg0) {
		    			// Deletion asks for confirmation first; the phrase id is captured now and
		    			// passed through to the dialog's OK button.
		    			showDialog(VerFrasesActivity.this, getResources().getString(R.string.eliminar_frase_titulo), getResources().getString(R.string.eliminar_frase_mensaje),id);		    			
		    		}
		    	});
		    }		    		    
		  }	
	 /**
	  * Builds a two-button confirmation; the title is skipped when null, and only OK deletes the
	  * phrase given by id_frase_propia.
	  */
	 public void showDialog(Activity activity, String title, CharSequence message,final int id_frase_propia) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		    if (title != null) builder.setTitle(title);
		    
		    builder.setMessage(message);
		    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int whichButton) {
	    	    	eliminarFrasePropia(id_frase_propia);    	    	    	
    	    	}
    	    });    	    
    		// With a null listener, the cancel button only dismisses the dialog.
    		builder.setNegativeButton(getResources().getString(R.string.cancelar),null);
    		
    		builder.show();
		 }
	 private void eliminarFrasePropia(int id_frase_propia){
		// Uses its own FrasePropia instance, closed right after, rather than the shared
		// frasePropia.
		FrasePropia fp = new FrasePropia(this);
		fp.eliminarFrase(id_frase_propia);		
		fp.close();
		// Reloading rebuilds the list, so the deleted row disappears.
		cargarDatos();
	 }
	  
	  private void reproducirAudio(String url) throws IOException{		  
		  
		  // Pressing the same audio while it plays stops it instead of restarting it
		  boolean mismaUrl=url.equals(ultimaUrl);
		  // Example: audio A playing and A tapped again stops it and reloads with no new playback;
		  // A playing and B tapped stops A, then B starts.
		  if(mediaPlayer.isPlaying()){
        		mediaPlayer.stop();
        		mediaPlayer.reset();
        		// cargarDatos replaces the player and rebuilds the rows, so the stopped audio
        		// leaves a fresh idle player and unselected icons.
        		if(mismaUrl) cargarDatos();
        	}
        	else{
        		// Nothing is playing, so a stale URL is forgotten and even the same audio starts
        		// again once it has finished.
        		ultimaUrl="";
        		mismaUrl=false;
        	}
        	if(!mismaUrl){

        		ultimaUrl=url; 
        		try {
        			// After stop and reset the player is idle again, so a new data source can be
        			// set on it.
        			mediaPlayer.setDataSource(url);
	        		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {    				        		
		        		public void onCompletion(MediaPlayer mp) {
		        			// Rebuilding the rows restores the audio icons to their unselected
		        			// state.
		        			cargarDatos(); 
		                }
		        	}); 
	        		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	        			public boolean onError(MediaPlayer mp, int what, int extra) {
	        				 
	        				AlertDialog.Builder builder = new AlertDialog.Builder(context);        			   
	        				builder.setTitle(getResources().getString(R.string.error_audio_titulo));        				 
	        				builder.setMessage(getResources().getString(R.string.error_audio_mensaje));
	        			    builder.setPositiveButton("OK",null);
	        			    builder.show();
	        				// Returning false makes the MediaPlayer call the completion listener
	        				// afterwards, so an error also triggers a reload.
	        				return false;
	        			}
	        		});
	        		mediaPlayer.setOnPreparedListener(reproducirAlPreparar);
	        		// prepareAsync returns at once; reproducirAlPreparar is called once the source
	        		// is ready.
	        		mediaPlayer.prepareAsync();
        		} 
        		catch (MalformedURLException e) {
        			throw new RuntimeException("Wrong url for mediaplayer! " + e);
        		} catch (IllegalStateException e) {}
        		catch (IllegalArgumentException e) {
        			throw new RuntimeException("Wrong url for mediaplayer! " + e);
        		}
        	}        	 
    }
	    /**
	     * Opens the add-phrase screen for the same scenario and situation; on return, onStart
	     * reloads the list, so the new phrase appears.
	     */
	    private View.OnClickListener agregarFrase= new View.OnClickListener() {
			public void onClick(View v) {				
				Intent intent = new Intent(VerFrasesActivity.this, AgregarFrasePropiaActivity.class);				
				intent.putExtra("ESCENARIO_ID", idEscenario);
				intent.putExtra("SITUACION_ID", idSituacion);
				startActivity(intent);
			}
		};
	  
}
