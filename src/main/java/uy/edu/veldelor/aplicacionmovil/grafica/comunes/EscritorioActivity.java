/*
 * Home screen whose icons lead to the app's main sections. onCreate shows a progress dialog while
 * a background thread refreshes the about and scenario data through Sistema. Meanwhile it wires
 * each icon to its activity and starts the NotificacionRespuesta service. The drawer, the bar and
 * language handling come from BaseActivity, whose onStart wires them after this layout is set.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.diccionario.DiccionarioActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro.ForoTemasActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro.NotificacionRespuesta;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.traductor.TraductorActivity;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

public class EscritorioActivity extends BaseActivity {

	ImageView iconoDiccionario;
	ImageView iconoFavoritos;
	ImageView iconoTraduccion;
	ImageView iconoTwitter;

	/**
	 * Muestro los escenarios
	 */
	private View.OnClickListener listadoEscenarios = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(EscritorioActivity.this,
					VerEscenariosActivity.class);
			EscritorioActivity.this.startActivity(intent);
		}
	};

	/**
	 * Muestro los foros
	 */
	private View.OnClickListener foro = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(EscritorioActivity.this,
					ForoTemasActivity.class);
			// padre_id 0 is the same value the drawer's forum entry sends.
			intent.putExtra("padre_id", 0);
			EscritorioActivity.this.startActivity(intent);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// se rellena la vista con los datos provenientes de los recursos

		setContentView(R.layout.activity_escritorio);

		// Actualizar Acerca de y escenarios en segundo plano
		final ProgressDialog progressDialog = ProgressDialog
				.show(EscritorioActivity.this, "", getResources().getString(
						R.string.cargando));

		// Updates run off the UI thread while the dialog covers the screen.
		new Thread() {
			public void run() {
				try {
					// The about data is updated before the scenarios. If the first update throws,
					// the scenarios update is skipped.
					Sistema.actualizarAcercaDe(EscritorioActivity.this);
					Sistema.actualizarEscenarios(EscritorioActivity.this);

				} catch (Exception e) {
					// Concatenating with "" turns a null exception message into the text "null"
					// before logging. The failure is only logged and the screen carries on.
					Log.e("ERROR", "" + e.getMessage());
				}
				// Placed after the catch, so the dialog is dismissed whether the updates succeed
				// or fail.
				progressDialog.dismiss();
			}
		}.start();

		// Escenarios
		ImageView icon = (ImageView) findViewById(R.id.desktop_escenarios);
		icon.setOnClickListener(listadoEscenarios);

		iconoFavoritos = (ImageView) findViewById(R.id.desktop_favoritos);
		iconoFavoritos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(EscritorioActivity.this,
						VerFavoritosActivity.class);
				EscritorioActivity.this.startActivity(intent);
			}
		});

		// Twitter
		iconoTwitter = (ImageView) findViewById(R.id.desktop_twitter);
		iconoTwitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(EscritorioActivity.this,
						TwitterActivity.class);
				EscritorioActivity.this.startActivity(intent);
			}
		});

		// Diccionario
		iconoDiccionario = (ImageView) findViewById(R.id.desktop_diccionario);
		iconoDiccionario.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(EscritorioActivity.this,
						DiccionarioActivity.class);
				EscritorioActivity.this.startActivity(intent);
			}
		});

		// Traduccion
		iconoTraduccion = (ImageView) findViewById(R.id.desktop_traductor);
		iconoTraduccion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(EscritorioActivity.this,
						TraductorActivity.class);
				EscritorioActivity.this.startActivity(intent);
			}
		});

		// The icon variable is reused for the forum button.
		icon = (ImageView) findViewById(R.id.desktop_foro);
		icon.setOnClickListener(foro);

		// Runs on every onCreate. Starting a service that is already running does not create a
		// second instance.
		Intent intent = new Intent(this, NotificacionRespuesta.class);
		startService(intent);
	}
}
