/*
 * Lists every scenario in a cursor-backed list and opens the situations screen for the one tapped.
 * onStart builds an Escenario column reader and the Escenarios source from Sistema, takes the
 * cursor of all scenarios, and hands it to an EscenariosAdapter on the list. For each row, the
 * adapter's holder reads the icon path, names and id from the cursor at its current position.
 * onStop closes the cursor and both helpers, so the fields it uses must first be set by onStart,
 * which the activity lifecycle runs before onStop.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenario;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

public class VerEscenariosActivity extends BaseActivity {

	/**
	 * Reads columns from the cursor's current row for the holder; it is created in onStart and
	 * closed in onStop.
	 */
	Escenario escenario = null;
	EscenariosAdapter escenariosAdapter = null;
	Context cont = null;
	Cursor model = null;
	Escenarios escenarios = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ver_escenarios);
		cont = this;
	}

	@Override
	public void onStop() {
		super.onStop();

		// Each object closed here was opened in onStart, so the next onStart must build them all
		// again.
		model.close();
		escenario.close();
		escenarios.close();

		escenariosAdapter.getCursor().close();
		stopManagingCursor(model);
	}

	@Override
	public void onStart() {
		super.onStart();
		escenario = new Escenario(this);
		escenarios = (Escenarios) Sistema.getSistema(this).getIEscenarios(this);
		model = escenarios.getTodosLosEscenarios();
		// Registers the cursor with the activity so that it follows the activity's lifecycle.
		startManagingCursor(model);

		// A new adapter is built on each start because the previous cursor was closed in onStop.
		escenariosAdapter = new EscenariosAdapter(model);

		ListView list = (ListView) findViewById(R.id.lista_escenarios);
		list.setAdapter(escenariosAdapter);
	}

	/**
	 * Adaptador para mostrar escenarios en la aplicación.
	 */
	public class EscenariosAdapter extends CursorAdapter {

		public EscenariosAdapter(Cursor c) {
			super(VerEscenariosActivity.this, c);

		}

		/**
		 * Reuses the holder that newView stored in the row's tag, so the view lookups run once per
		 * row view, not once per bind.
		 */
		public void bindView(View row, Context ctxt, Cursor c) {

			EscenariosHolder holder = (EscenariosHolder) row.getTag();
			holder.populateFrom(c);

		}

		public View newView(Context ctxt, Cursor c, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.row_escenarios,
					parent, false);
			EscenariosHolder holder = new EscenariosHolder(row);
			row.setTag(holder);
			return (row);
		}

	}

	/**
	 * Representa un registro en al lista
	 */
	class EscenariosHolder {

		private ImageView iconoEscenarios = null;
		private TextView nombrePrimario = null;
		private TextView nombreSecundario = null;
		private RelativeLayout layout = null;

		EscenariosHolder(View row) {
			iconoEscenarios = (ImageView) row.findViewById(R.id.escenario_icono);
			nombrePrimario = (TextView) row
					.findViewById(R.id.escenarioInfoPrimario);
			nombreSecundario = (TextView) row
					.findViewById(R.id.escenarioInfoSecundario);
			layout = (RelativeLayout) row.findViewById(R.id.layout_escenario);
		}

		/**
		 * An empty path or an undecodable file falls back to the drawable ic_desktop_escenarios,
		 * and so does any exception, after which name binding still runs.
		 */
		void populateFrom(Cursor c) {
			try {
				Log.d("Leyendo icono", escenario.getRutaIcono(c));
				String uri = escenario.getRutaIcono(c);
				if (!uri.equals("")) {
					// decodeFile returns null when the file is missing or cannot be decoded, and
					// that case takes the same drawable fallback as an empty path.
					Bitmap image = BitmapFactory.decodeFile(uri);
					if (image != null && image.getWidth() > 0) {
						iconoEscenarios.setImageBitmap(image);
					} else {
						uri = "drawable/" + "ic_desktop_escenarios";
						int imageResource = getResources().getIdentifier(uri,
								null, getPackageName());
						Drawable imageAux = getResources().getDrawable(
								imageResource);
						iconoEscenarios.setImageDrawable(imageAux);
					}
				} else {
					Log.d("Leyendo icono", "No tiene icono");
					uri = "drawable/" + "ic_desktop_escenarios";
					int imageResource = getResources().getIdentifier(uri, null,
							getPackageName());
					Drawable image = getResources().getDrawable(imageResource);
					iconoEscenarios.setImageDrawable(image);
				}
			} catch (Exception exc) {
				iconoEscenarios.setImageResource(R.drawable.ic_desktop_escenarios);
			}

			// The id is copied now because the cursor moves on as other rows are bound; the
			// listener must keep this row's scenario.
			final int id = escenario.getId(c);
			// With "en" the English name is primary and the Spanish one secondary; any other
			// language swaps them.
			if (mLanguage.equals("en")) {
				nombrePrimario.setText(escenario.getNombreIngles(c));
				nombreSecundario.setText(escenario.getNombreEspanol(c));
			} else {
				nombrePrimario.setText(escenario.getNombreEspanol(c));
				nombreSecundario.setText(escenario.getNombreIngles(c));
			}

			// Listener para darle click a un item de la lista
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(VerEscenariosActivity.this,
							VerSituacionesActivity.class);
					// VerSituacionesActivity receives the scenario id under the ESCENARIO_ID key.
					intent.putExtra("ESCENARIO_ID", id);
					startActivity(intent);
				}
			});

		}
	}
}
