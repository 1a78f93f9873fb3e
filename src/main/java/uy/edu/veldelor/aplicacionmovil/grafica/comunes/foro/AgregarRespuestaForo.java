/*
 * Form for answering one forum question, whose id comes from the launching Intent. A non-empty
 * answer is sent in the background by MandarRespuestaForo with a progress dialog shown. The result
 * in enviado decides whether the form closes at once or after a moderation notice, while a failed
 * call keeps it open.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.BaseActivity;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.Foro.Foro;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

public class AgregarRespuestaForo extends BaseActivity {

	Sistema sistema;
	Escenarios escenarios;
	Context context;
	AlertDialog.Builder builder;
	/**
	 * Set from Foro.mandarRespuesta on the background thread and read in onPostExecute; false
	 * until a send returns true.
	 */
	boolean enviado;

	ImageView iconoFavoritos;

	String respuesta;
	int id_consulta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		enviado = false;
		setContentView(R.layout.foro_agregar_respuesta);

		context = this;
		sistema = Sistema.getSistema(this);
		// The launching Intent must carry extras; getInt returns 0 when the "consulta_id" key is
		// absent.
		id_consulta = getIntent().getExtras().getInt("consulta_id");
		respuesta = "";

		Button icon = (Button) findViewById(R.id.btn_agregar);
		icon.setOnClickListener(agregarRespuesta);

		Button iconCancelar = (Button) findViewById(R.id.btn_cancelar);
		iconCancelar.setOnClickListener(cancelar);
		
		// Shared by the result dialogs in MandarRespuestaForo, which is why each case sets the
		// title, message and button again.
		builder = new AlertDialog.Builder(context);
		
	}

	private View.OnClickListener agregarRespuesta = new View.OnClickListener() {

		public void onClick(View v) {

			TextView tvRespuesta = (TextView) findViewById(R.id.respuesta);

			// Only an exactly empty answer is rejected; text made only of spaces is sent.
			if (tvRespuesta.getText().toString().equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResources().getString(R.string.errorDatos));
				builder.setMessage(getResources().getString(
						R.string.errorIngresarRespuesta));
				builder.setPositiveButton("OK", null);
				builder.show();
			} else {
				// Stored in a field because the task reads it from its background thread.
				respuesta = tvRespuesta.getText().toString();
				new MandarRespuestaForo().execute("");
			}
		}
	};

	private View.OnClickListener cancelar = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	private class MandarRespuestaForo extends AsyncTask<String, Void, String> {
		/**
		 * Created in the click handler on the UI thread, before execute runs onPreExecute.
		 */
		private ProgressDialog dialog = new ProgressDialog(context);

		protected void onPreExecute() {
			//NOTE: You can call UI Element here.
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
				enviado = Foro.mandarRespuesta(context, id_consulta, respuesta);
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
				// Clears any moderation message left on the shared builder by an earlier attempt.
				builder.setMessage(null);
				builder.setPositiveButton("OK", null);
				builder.show();

			} else if (!enviado){
				builder.setTitle(getResources().getString(R.string.moderacion_enviado_respuesta));
				builder.setMessage(getResources().getString(R.string.moderacion));
				// Overrides the null button from the error case, so OK here ends the activity.
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				builder.show();
	
			}else {
				finish();
			}
		}
	}

}
