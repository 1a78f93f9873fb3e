/*
 * Lists the user's own phrases for the scenario whose id arrives as the ESCENARIO_ID extra, and
 * shows that scenario's icon in the title bar. Each row lets the user toggle the phrase as
 * favorite or delete it after a confirmation dialog, and the title icon opens the screen for
 * adding a phrase. onStart loads everything through cargarDatos and onStop closes it. A deletion
 * calls cargarDatos again, which first closes the cursor and FrasePropia from the previous load.
 * Rows read their columns through the shared frasePropia field, so that field must be open while
 * the list is drawn.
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
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenario;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.FrasePropia;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

/**
 * Muestra las frases propias de un escenario
 */
public class VerOpcionesFrasesPropiasActivity extends BaseActivity {

	FrasePropia frasePropia = null;

	int idEscenario = 0;
	/**
	 * Final and zero, so every launch of the add screen sends SITUACION_ID as 0.
	 */
	final int idSituacion = 0;

	Escenarios escenarios = null;
	Cursor model = null;
	OpcionAdapter opcionAdapter = null;
	Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ver_opciones_frases_propias);

		this.context = this;
	}

	/**
	 * Closes the cursor, FrasePropia and Escenarios that the last cargarDatos opened. Coming back
	 * from the add screen runs onStart, which reopens them and so shows any new phrase.
	 */
	@Override
	public void onStop() {
		super.onStop();
		model.close();
		frasePropia.close();
		escenarios.close();
		opcionAdapter.getCursor().close();
		stopManagingCursor(model);
	}

	@Override
	public void onStart() {
		super.onStart();

		this.cargarDatos();
	}

	/**
	 * Runs at every start and after each deletion. The launching intent must carry ESCENARIO_ID.
	 */
	private void cargarDatos() {
		Bundle extra = getIntent().getExtras();
		this.idEscenario = extra.getInt("ESCENARIO_ID");

		// Listener para agregar una frase
		ImageView icon = (ImageView) findViewById(R.id.icono_escenario_opciones_propias);
		icon.setOnClickListener(this.agregarFrase);

		// A reload after a deletion first closes what the previous load opened.
		if (this.frasePropia != null) {
			this.stopManagingCursor(this.model);
			this.model.close();
			this.frasePropia.close();
		}
		this.frasePropia = new FrasePropia(this);
		this.escenarios = (Escenarios) Sistema.getSistema(this)
				.getIEscenarios(this);

		ListView list = (ListView) this.findViewById(R.id.lista_opciones);

		// Cursor con las frases propias del escenario
		this.model = this.escenarios.getFrasesPropiasEscenario(this, idEscenario);
		this.startManagingCursor(this.model);

		this.opcionAdapter = new OpcionAdapter(this.model);
		list.setAdapter(this.opcionAdapter);

		// Obtengo el escenario
		Escenario e = new Escenario(this);
		Cursor c = e.getEscenario(idEscenario);

		// If the scenario has no row, the title icon is left as the layout sets it.
		if (c.moveToFirst()) {
			try {
				String uri = "";
				String rutaIcono = e.getRutaIconoBlanco(c);
				// An empty icon path, a bitmap of width zero, or any exception (such as decodeFile
				// returning null for an unreadable file) all fall back to the
				// ic_top_bar_escenarios drawable.
				if (!rutaIcono.equals("")) {
					Bitmap image;
					image = BitmapFactory.decodeFile(rutaIcono);
					if (image.getWidth() > 0) {
						ImageView iconoEscenario = (ImageView) findViewById(R.id.icono_escenario_titulo);
						iconoEscenario.setImageBitmap(image);
					} else {
						uri = "drawable/ic_top_bar_escenarios";
						int imageResource = getResources().getIdentifier(uri,
								null, this.context.getPackageName());
						Drawable imageAux = getResources().getDrawable(
								imageResource);
						ImageView iconoEscenario = (ImageView) findViewById(R.id.icono_escenario_titulo);
						iconoEscenario.setImageDrawable(imageAux);
					}
				} else {
					Log.d("Leyendo icono", "No tiene icono");
					uri = "drawable/ic_top_bar_escenarios";
					int imageResource = getResources().getIdentifier(uri, null,
							this.context.getPackageName());
					Drawable image = getResources().getDrawable(imageResource);
					ImageView iconoEscenario = (ImageView) findViewById(R.id.icono_escenario_titulo);
					iconoEscenario.setImageDrawable(image);
				}
			} catch (Exception ex) {
				String uri = "drawable/ic_top_bar_escenarios";
				int imageResource = getResources().getIdentifier(uri, null,
						this.context.getPackageName());
				Drawable image = getResources().getDrawable(imageResource);
				ImageView iconoEscenario = (ImageView) findViewById(R.id.icono_escenario_titulo);
				iconoEscenario.setImageDrawable(image);
			}
		}
		c.close();
	}

	/**
	 * newView inflates a row and stores its holder as the tag, and bindView reuses that holder, so
	 * a recycled row is only refilled and never looked up again.
	 */
	public class OpcionAdapter extends CursorAdapter {
		public OpcionAdapter(Cursor c) {
			super(VerOpcionesFrasesPropiasActivity.this, c);
		}

		@Override
		public void bindView(View row, Context ctxt, Cursor c) {
			OpcionHolder holder = (OpcionHolder) row.getTag();

			holder.populateFrom(c);
		}

		@Override
		public View newView(Context ctxt, Cursor c, ViewGroup parent) {
			View row = VerOpcionesFrasesPropiasActivity.this
					.getLayoutInflater().inflate(
							R.layout.row_opciones_propias, parent, false);
			OpcionHolder holder = new OpcionHolder(row);

			row.setTag(holder);

			return row;
		}
	}

	public class OpcionHolder {
		private TextView nombreEspanol = null;
		private TextView nombreIngles = null;
		private ImageView favorito = null;
		private ImageView eliminar = null;
		private int id;
		private String fav = "NO";

		OpcionHolder(View row) {
			this.nombreIngles = (TextView) row
					.findViewById(R.id.opcionInfoIngles);

			this.nombreEspanol = (TextView) row
					.findViewById(R.id.opcionInfoEspanol);

			this.favorito = (ImageView) row.findViewById(R.id.icono_favoritos);
			this.eliminar = (ImageView) row.findViewById(R.id.icono_eliminar);
		}

		/**
		 * Listeners are set again on each bind, so a recycled row acts on the id of the phrase it
		 * now shows.
		 */
		void populateFrom(Cursor c) {
			// Nombre espanol
			this.nombreEspanol.setText(frasePropia.getNombreEspanol(c));
			// Nombre ingles
			this.nombreIngles.setText(frasePropia.getNombreIngles(c));
			// Id
			this.id = frasePropia.getId(c);
			// Favorito
			this.fav = frasePropia.getFavorito(c);

			// Only the exact value "SI" counts as favorite; any other value shows the unselected
			// star.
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

					// Reads the stored state instead of the fav field, so repeated clicks keep
					// toggling even though the list cursor is not requeried. The icon is changed
					// by hand to match the new state.
					boolean modificado = frasePropia.isFavorito(id);

					if (modificado) {
						favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_no_select);
						frasePropia.setFavorito(id, false);
					} else {
						favorito.setImageResource(R.drawable.ic_escenarios_opciones_favoritos_select);
						frasePropia.setFavorito(id, true);
					}
				};
			});

			// Deletion goes through a confirmation dialog that carries this row's id.
			this.eliminar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					showDialog(
							VerOpcionesFrasesPropiasActivity.this,
							getResources().getString(
									R.string.eliminar_frase_titulo),
							getResources().getString(
									R.string.eliminar_frase_mensaje), id);
				};
			});
		}
	}

	/**
	 * A null title is left out of the dialog. OK deletes the phrase and Cancel only dismisses the
	 * dialog.
	 */
	public void showDialog(Activity activity, String title, CharSequence message,
			final int id_frase_propia) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		if (title != null)
			builder.setTitle(title);

		builder.setMessage(message);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				eliminarFrasePropia(id_frase_propia);
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.cancelar),
				null);
		builder.show();

	}
	
	/**
	 * Uses its own FrasePropia, closed right after the delete, and then reloads the screen so the
	 * list drops the removed row.
	 */
	private void eliminarFrasePropia(int id_frase_propia){
		FrasePropia fp = new FrasePropia(this);
		fp.eliminarFrase(id_frase_propia);
		fp.close();
		cargarDatos();
	}
	
	/**
	 * Opens the add screen for this scenario with situation id 0; nothing is read back from that
	 * screen.
	 */
	private View.OnClickListener agregarFrase = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(VerOpcionesFrasesPropiasActivity.this,
					AgregarFrasePropiaActivity.class);

			intent.putExtra("ESCENARIO_ID", idEscenario);
			intent.putExtra("SITUACION_ID", idSituacion);

			startActivity(intent);
			
		}
	};

}
