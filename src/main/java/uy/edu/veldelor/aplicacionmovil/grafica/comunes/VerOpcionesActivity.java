package uy.edu.veldelor.aplicacionmovil.grafica.comunes;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenario;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Frase;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Opcion;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Situacion;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

/**
 * Muestra las opciones de una frase
 */
public class VerOpcionesActivity extends BaseActivity {

	/**
	 * Also used as the Context for the error dialog that the MediaPlayer listener builds.
	 */
	Context context;
	MediaPlayer mediaPlayer;
	
	Opcion opcion = null;

	int idFrase = 0;

	Escenarios escenarios = null;
	Cursor model = null;
	OpcionAdapter opcionAdapter = null;
	/**
	 * Media path last handed to reproducirAudio. It is cleared on every reload and on stop.
	 */
	String ultimaUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ver_opciones);
		
		this.context = this;
	}

	/**
	 * Releases what cargarDatos opened. Because onStart reloads everything, each start and stop
	 * pair opens and closes one set. The player is stopped and reset only if it is still playing,
	 * and then released.
	 */
	@Override
	public void onStop() {
		super.onStop();
		model.close();
		opcion.close();
		escenarios.close();
		opcionAdapter.getCursor().close();
		stopManagingCursor(model);
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		mediaPlayer.release();
		ultimaUrl="";
	}

	/**
	 * Data is loaded here rather than in onCreate so that coming back after onStop reopens what
	 * onStop closed.
	 */
	@Override
	public void onStart() {
		super.onStart();

		this.cargarDatos();
	}

	/**
	 * Rebuilds the whole screen and a fresh MediaPlayer, releasing the previous one. It also runs
	 * when playback completes, which redraws the rows and so restores each audio icon. The
	 * launching intent must carry FRASE_ID.
	 */
	private void cargarDatos() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// A reload after playback first closes what the previous load opened.
			this.stopManagingCursor(this.model);
			this.model.close();
			this.opcion.close();
		}
		mediaPlayer = new MediaPlayer();
		
		Bundle extra = getIntent().getExtras();
		this.idFrase = extra.getInt("FRASE_ID");

		this.opcion = new Opcion(this);
		this.escenarios = (Escenarios) Sistema.getSistema(this)
				.getIEscenarios(this);

		ListView list = (ListView) this.findViewById(R.id.lista_opciones);

		this.model = this.opcion.getOpciones(this.idFrase);
		this.startManagingCursor(this.model);

		this.opcionAdapter = new OpcionAdapter(this.model);
		list.setAdapter(this.opcionAdapter);

		// Seteo el nombre de la frase
		Frase f = new Frase(this);
		Cursor cF = f.getFrase(this.idFrase);

		// The title and icon are only set when the phrase exists. Lookups chain from the phrase to
		// its situation and then to the scenario.
		if (cF.moveToFirst()) {
			TextView nombreEscenario = (TextView) this
					.findViewById(R.id.escenario_titulo);
			// Si el idioma es activo queda en ingles
			if (this.mLanguage.equals("en"))
				nombreEscenario.setText(f.getNombreIngles(cF));
			else
				nombreEscenario.setText(f.getNombreEspanol(cF));

			// Obtengo el escenario asociado a la frase
			Situacion s = new Situacion(this);
			Cursor cS = s.getSituacion(f.getIdSituacion(cF));

			if (cS.moveToFirst()) {
				// Obtengo el icono del escenario
				Escenario e = new Escenario(this);
				Cursor c = e.getEscenario(s.getIdEscenario(cS));
				if (c.moveToFirst()) {
					try {
						String uri = "";
						// Every failure falls back to drawable/ic_top_bar_escenarios. This covers
						// an empty path, an image with no width, and any exception.
						// BitmapFactory.decodeFile returns null for an unreadable file, so
						// getWidth throws and the catch applies the fallback.
						String rutaIcono = e.getRutaIconoBlanco(c);
						if (!rutaIcono.equals("")) {
							Bitmap image;
							image = BitmapFactory.decodeFile(rutaIcono);
							if (image.getWidth() > 0) {
								ImageView iconoEscenario = (ImageView) findViewById(R.id.icono_escenario_titulo);
								iconoEscenario.setImageBitmap(image);
							} else {
								uri = "drawable/ic_top_bar_escenarios";
								int imageResource = getResources()
										.getIdentifier(
												uri,
												null,
												this.context
														.getPackageName());
								Drawable imageAux = getResources().getDrawable(
										imageResource);
								ImageView iconoEscenario = (ImageView) findViewById(R.id.icono_escenario_titulo);
								iconoEscenario.setImageDrawable(imageAux);
							}
						} else {
							Log.d("Leyendo icono", "No tiene icono");
							uri = "drawable/ic_top_bar_escenarios";
							int imageResource = getResources().getIdentifier(
									uri, null, this.context.getPackageName());
							Drawable image = getResources().getDrawable(
									imageResource);
							ImageView iconoEscenario = (ImageView) findViewById(R.id.icono_escenario_titulo);
							iconoEscenario.setImageDrawable(image);
						}
					} catch (Exception ex) {
						String uri = "drawable/ic_top_bar_escenarios";
						int imageResource = getResources().getIdentifier(uri,
								null, this.context.getPackageName());
						Drawable image = getResources()
								.getDrawable(imageResource);
						ImageView iconoEscenario = (ImageView) findViewById(R.id.icono_escenario_titulo);
						iconoEscenario.setImageDrawable(image);
					}
				}
				c.close();
			}
			cS.close();
		}
		cF.close();
		this.ultimaUrl = "";
	}

	/**
	 * newView inflates a row once and caches its holder in the tag. bindView reuses that holder
	 * for whatever cursor position the row now shows.
	 */
	public class OpcionAdapter extends CursorAdapter {
		public OpcionAdapter(Cursor c) {
			super(VerOpcionesActivity.this, c);
		}

		@Override
		public void bindView(View row, Context ctxt, Cursor c) {
			OpcionHolder holder = (OpcionHolder) row.getTag();

			holder.populateFrom(c);
		}

		@Override
		public View newView(Context ctxt, Cursor c, ViewGroup parent) {
			View row = VerOpcionesActivity.this.getLayoutInflater().inflate(
					R.layout.row_opciones, parent, false);
			OpcionHolder holder = new OpcionHolder(row);

			row.setTag(holder);

			return row;
		}
	}

	/**
	 * Keeps the row's views plus the values of the option currently bound, which the click
	 * listeners read.
	 */
	class OpcionHolder {
		private TextView nombreEspanol = null;
		private TextView nombreIngles = null;
		private ImageView favorito = null;
		private ImageView iconoFormalidad = null;
		private TextoVertical textoFormalidad = null;
		private ImageView IVAudio = null;
		private int id;
		private String fav;
		private int fraseId;
		private int formalidad;
		private String audio;

		OpcionHolder(View row) {
			this.nombreIngles = (TextView) row
					.findViewById(R.id.opcionInfoIngles);

			this.nombreEspanol = (TextView) row
					.findViewById(R.id.opcionInfoEspanol);

			this.favorito = (ImageView) row.findViewById(R.id.icono_favoritos);

			this.IVAudio = (ImageView) row.findViewById(R.id.icono_audio);

			this.iconoFormalidad = (ImageView) row
					.findViewById(R.id.lista_icono_formalidad);

			this.textoFormalidad = (TextoVertical) row
					.findViewById(R.id.lista_texto_formalidad);
		}

		/**
		 * Runs on every bind, so the fields and listeners are replaced whenever a row is recycled
		 * for another option.
		 */
		void populateFrom(Cursor c) {
			// Nombre espanol
			this.nombreEspanol.setText(opcion.getNombreEspanol(c));
			// Nombre ingles
			this.nombreIngles.setText(opcion.getNombreIngles(c));
			// Id
			this.id = opcion.getId(c);
			// Favorito
			this.fav = opcion.getFavorito(c);
			// Id_frase
			this.fraseId = opcion.getIdFrase(c);
			// Formalidad
			this.formalidad = opcion.getFormalidad(c);
			// Audio
			this.audio = opcion.getAudio(c);

			// Options with no audio get no click listener. A click first shows the "selected"
			// icon, which stays until cargarDatos redraws the list. A recycled row gets back the
			// audio icon, or loses the listener of the option it showed before.
			if (!this.audio.equals("")) {
				IVAudio.setImageResource(R.drawable.ic_escenarios_opciones_audio);
				IVAudio.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {

						try {
							String uri = "drawable/ic_escenarios_opciones_audio_selected";
							int imageResource = getResources()
									.getIdentifier(
											uri,
											null,
											VerOpcionesActivity.this
													.getPackageName());
							Drawable image = getResources().getDrawable(
									imageResource);
							IVAudio.setImageDrawable(image);

							reproducirAudio(audio);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				// deshabilito el boton de audio
				this.IVAudio.setImageDrawable(null);
				this.IVAudio.setOnClickListener(null);
			}

			// The favourite flag is stored as the text "SI" or "NO".
			boolean esFavorito = (this.fav.equals("SI")) ? true : false;

			if (esFavorito) {
				this.favorito
						.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_select);
			} else {
				this.favorito
						.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_no_select);
			}

			this.favorito.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					// The new state comes from storage through isFavorito(id), not from the cached
					// fav. update rewrites the whole option, taking the names from the row's
					// TextViews and changing only the flag.
					boolean modificado = opcion.isFavorito(id);

					if (modificado) {
						favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_no_select);

						opcion.update(id, nombreEspanol.getText()
								.toString(), nombreIngles.getText().toString(),
								fraseId, "NO", formalidad,audio);

					} else {
						favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_select);

						opcion.update(id, nombreEspanol.getText()
								.toString(), nombreIngles.getText().toString(),
								fraseId, "SI", formalidad,audio);

					}

				};
			});

			// Formalidad
			String formalidad = "";
			// Formality codes 1 to 3 map to labels. Any other code leaves the label empty, sets no
			// icon and shows empty text. For example, code 2 gives
			// drawable/ic_escenarios_opciones_persona_semiformal.
			switch (opcion.getFormalidad(c)) {
			case 1:
				formalidad = "Formal";
				break;

			case 2:
				formalidad = "Semiformal";
				break;

			case 3:
				formalidad = "Informal";
				break;
			}

			if (!formalidad.equals("")) {
				// getIdentifier returns 0 for an unknown name and getDrawable then throws. Such a
				// failure leaves the icon unchanged.
				try {
					String uri = "drawable/ic_escenarios_opciones_persona_"
							+ formalidad.toLowerCase();
					int imageResource = getResources().getIdentifier(uri, null,
							VerOpcionesActivity.this.getPackageName());
					Drawable image = getResources().getDrawable(imageResource);
					this.iconoFormalidad.setImageDrawable(image);
				} catch (Exception e) {
					
				}
			}

			this.textoFormalidad.setText(formalidad);
		}
	}

	/**
	 * Stops any current playback. If it was this same path it ends there; otherwise the path is
	 * loaded and started. The completion listener reloads the screen.
	 */
	private void reproducirAudio(String url) throws IOException {
		// Pressing the same audio while it plays stops it instead of restarting it
		boolean mismaUrl = url.equals(this.ultimaUrl);
		if (mediaPlayer.isPlaying()) {
		    // stop followed by reset puts the player back in the idle state that setDataSource
		    // needs.
		    mediaPlayer.stop();
		    mediaPlayer.reset();
		    if(mismaUrl){
		    	this.cargarDatos();
		    }    
		}else{
			this.ultimaUrl = "";
			mismaUrl = false;
		}
		
		if(!mismaUrl){
			this.ultimaUrl = url;

			   try {
			     // set the audio file to play
			     mediaPlayer.setDataSource(url);
			     mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer arg0) {
							//reseteo el icono
							cargarDatos();
						}
					});
			     // Returning false makes MediaPlayer also call onCompletion after an error, so the
			     // screen is reloaded after the dialog.
			     mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){

					@Override
					public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context); 
						builder.setTitle("Error en el Audio");
						builder.setMessage("No se pudo reproducir el audio correctamente.\nDeber tener conexión a Internet");
						builder.setPositiveButton("OK", null);
						builder.show();
						return false;
					}
			    	 
			     });
			     // The player starts once the source is ready, without holding the UI thread.
			     // IOException from setDataSource goes to the caller; a failed prepare reaches the
			     // error listener.
			     mediaPlayer.setOnPreparedListener(reproducirAlPreparar);
			     mediaPlayer.prepareAsync();
			   } catch (MalformedURLException ex) {
			      // Bad paths are rethrown unchecked. IllegalStateException is ignored and nothing
			      // plays.
			      throw new RuntimeException("Wrong url for mediaplayer! " + ex);
			   } catch (IllegalStateException e) {
				  
			   } catch (IllegalArgumentException ex) {
			      throw new RuntimeException("Wrong url for mediaplayer! " + ex);
			   }
		}
	}
}
