/*
 * Form for posting a new forum question under an existing topic or a new one. onStart fills the
 * topic spinner with a local "new topic" entry (id 0) and then replaces it with the list fetched
 * by obtenerTemasDelForo. The submit button validates the topic name, title and text into fields,
 * then MandarCosnultaForo sends them in the background. Its result, stored in enviado, decides
 * whether the form closes at once or after a moderation notice.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.BaseActivity;
import uy.edu.veldelor.aplicacionmovil.negocio.Foro.Foro;
import uy.edu.veldelor.aplicacionmovil.negocio.Foro.ItemForo;

public class AgregarConsultaForo extends BaseActivity {

	Context context;
	AlertDialog.Builder builder;
	String titulo;
	String consulta;
	/**
	 * Set only when the submit button is pressed; it is read by MandarCosnultaForo on its
	 * background thread.
	 */
	int id_tema;
	String nombre_tema;
	/**
	 * Written by the background send and read in onPostExecute; reset to false in onCreate.
	 */
	boolean enviado;
	/**
	 * Holds the spinner's items; obtenerTemasDelForo replaces the whole list, or sets null, from
	 * its background thread.
	 */
	ArrayList<ItemForo> array_spinner;
	int id_consulta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		enviado = false;
		setContentView(R.layout.foro_agregar_consulta);
		context = this;

		Button icon = (Button) findViewById(R.id.btn_agregar);
		icon.setOnClickListener(agregarRespuesta);

		Button iconCancelar = (Button) findViewById(R.id.btn_cancelar);
		iconCancelar.setOnClickListener(cancelar);

		Spinner sTema = (Spinner) findViewById(R.id.tema);
		// Selecting id 0 shows the topic name field; any other topic hides it and moves focus to
		// the title.
		sTema.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				Spinner sTema = (Spinner) findViewById(R.id.tema);
				ItemForo itF = (ItemForo) sTema.getSelectedItem();
				// This local variable only drives the field's visibility; the id_tema field is
				// read from the spinner again on submit.
				int id_tema = itF.getId();

				Log.d("Spinner", "Entro: " +id_tema);
				
				// Id 0 is the "new topic" entry: show the field for its name
				if (id_tema == 0) {
					EditText tvTema = (EditText) findViewById(R.id.nombre_tema);
					tvTema.setVisibility(View.VISIBLE);
					tvTema.requestFocus();
					
				} else {
					EditText tvTema = (EditText) findViewById(R.id.nombre_tema);
					tvTema.setVisibility(View.GONE);
					
					EditText tvTitulo = (EditText) findViewById(R.id.titulo);
					tvTitulo.requestFocus();

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Reused by MandarCosnultaForo for its result dialogs, so each use resets the title,
		// message and button.
		builder = new AlertDialog.Builder(context);

	}

	@Override
	public void onStart() {
		super.onStart();

		// Topics load in the background. Until they arrive the spinner holds only the local "new
		// topic" item added here, so id 0 can already be chosen. A restart begins a new list, so
		// the item is not added twice.
		array_spinner = new ArrayList<ItemForo>();
		ItemForo itForo = new ItemForo();
		itForo.setId(0);
		itForo.setTitulo(getResources().getString(R.string.nuevoTema));
		array_spinner.add(itForo);

		ArrayAdapter<ItemForo> adapter = new ArrayAdapter<ItemForo>(this,
				android.R.layout.simple_dropdown_item_1line, array_spinner);

		Spinner temas = (Spinner) findViewById(R.id.tema);
		temas.setAdapter(adapter);

		// Started once the local list is in place, since the task replaces array_spinner.
		new obtenerTemasDelForo().execute("");
	}

	private View.OnClickListener agregarRespuesta = new View.OnClickListener() {

		public void onClick(View v) {

			// Both checks always run, so a missing topic name and a missing title or text each
			// show their own dialog.
			boolean ok = true;

			Spinner sTema = (Spinner) findViewById(R.id.tema);
			ItemForo itF = (ItemForo) sTema.getSelectedItem();
			id_tema = itF.getId();
			nombre_tema = itF.getTitulo();

			// For the new topic entry the typed name replaces the entry's own label, so what is
			// sent is the user's topic name.
			if (id_tema == 0) {
				EditText tvTitulo = (EditText) findViewById(R.id.nombre_tema);
				nombre_tema = tvTitulo.getText().toString();
			}
			
			EditText tvTitulo = (EditText) findViewById(R.id.titulo);
			titulo = tvTitulo.getText().toString();

			EditText tvconsulta = (EditText) findViewById(R.id.consulta);
			consulta = tvconsulta.getText().toString();

			// For example, id 0 with an empty name field fails here even if the title and text are
			// filled.
			if (id_tema == 0 && nombre_tema.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResources().getString(R.string.errorDatos));
				builder.setMessage(getResources().getString(
						R.string.errorAgregarNombreTema));
				builder.setPositiveButton("OK", null);
				builder.show();
				ok = false;
			}

			if (titulo.equals("") || consulta.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResources().getString(R.string.errorDatos));
				builder.setMessage(getResources().getString(
						R.string.errorCamposObligatorios));
				builder.setPositiveButton("OK", null);
				builder.show();
				ok = false;
			}

			if (ok)
				new MandarCosnultaForo().execute("");
		}
	};

	private View.OnClickListener cancelar = new View.OnClickListener() {

		public void onClick(View v) {

			finish();
		}
	};

	private class MandarCosnultaForo extends AsyncTask<String, Void, String> {
		/**
		 * Built when the task is created in the click handler, which runs on the UI thread, using
		 * the activity as context.
		 */
		private ProgressDialog dialog = new ProgressDialog(context);

		protected void onPreExecute() {
			// NOTE: You can call UI Element here.
			// UI Element
			dialog.setMessage(context.getResources().getString(R.string.enviando));
			dialog.show();
		}

		// Call after onPreExecute method
		protected String doInBackground(final String... args) {
			String s = "error";
			try {
				// If this throws, for example with no answer from the server, s stays "error" and
				// onPostExecute reports it.
				enviado = Foro.mandarConsulta(context, id_tema, nombre_tema,
						titulo, consulta);
				s = "ok";
			} catch (Exception e) {
			}
			return s;
		}

		protected void onPostExecute(final String result) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A failed call shows that there is no connection and the form stays open with what was
			// typed. A false result shows the moderation notice and its OK closes the form; true
			// closes at once.
			if (result.equals("error")) {
				builder.setTitle(getResources().getString(R.string.sin_conexion));
				// Because the builder is shared, this clears a moderation message left from an
				// earlier attempt.
				builder.setMessage(null);
				builder.setPositiveButton("OK", null);
				builder.show();

			} else if (!enviado) {
				builder.setTitle(getResources().getString(
						R.string.moderacion_enviado_consulta));
				builder.setMessage(getResources().getString(
						R.string.moderacion));
				// Replaces the null button set for the error case, so OK here closes the form.
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				builder.show();

			} else {
				finish();
			}
		}
	}

	private class obtenerTemasDelForo extends AsyncTask<String, Void, String> {

		protected String doInBackground(final String... args) {
			// The returned text is not what onPostExecute checks; it checks whether array_spinner
			// is null.
			String s = "Unable to retrieve web page. URL may be invalid.";
			try {

				// The "new topic" label is passed along with the context, and the returned list
				// replaces the local one built in onStart.
				array_spinner = Foro.obtenerTemasForoSpinner(context,
						getResources().getString(R.string.nuevoTema));

				s = "ok";
			} catch (Exception e) {
			}
			return s;
		}

		protected void onPostExecute(final String result) {

			// Only a null list shows the error dialog whose OK closes the form. If the call
			// throws, array_spinner keeps the local list and the spinner is rebuilt from it.
			if (array_spinner == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Error en la conexión");
				builder.setMessage("No se pude agregar una consulta al foro,\ndeber tener conexión a Internet");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				builder.show();
			} else {

				// A new adapter is needed because array_spinner now refers to a different list
				// from the one the onStart adapter holds.
				ArrayAdapter<ItemForo> adapter = new ArrayAdapter<ItemForo>(
						context, android.R.layout.simple_dropdown_item_1line,
						array_spinner);

				Spinner temas = (Spinner) findViewById(R.id.tema);
				temas.setAdapter(adapter);
			}
		}
	}

}
