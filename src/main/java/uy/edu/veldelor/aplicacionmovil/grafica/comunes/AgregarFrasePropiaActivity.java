/*
 * Collects a Spanish and an English phrase from the user and hands the pair to the scenarios
 * object for one scenario and situation, then closes the screen. onCreate reads both ids from the
 * launching intent and loads that scenario's row to show its icon in the title bar. It falls back
 * to the bundled default icon when the path is empty, when the decoded image has no width, or when
 * any exception is thrown. It then wires the add and cancel buttons, whose handlers rely on the
 * context, escenarios and id fields that onCreate set beforehand.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenario;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

public class AgregarFrasePropiaActivity extends BaseActivity {

	Context context;
	Escenarios escenarios;
	int idEscenario;
	int idSituacion;
	ImageView iconoFavoritos;
	Sistema sistema;

	/**
	 * Agregar Frase
	 */
	private View.OnClickListener agregarFrase = new View.OnClickListener() {
		public void onClick(View v) {
			TextView tvE = (TextView) findViewById(R.id.frase_propia_espanol);
			TextView tvI = (TextView) findViewById(R.id.frase_propia_ingles);
			// Both fields must be non-empty. Text made only of spaces passes, because nothing is
			// trimmed.
			if (!tvE.getText().toString().equals("")
					&& !tvI.getText().toString().equals("")) {
				// The ids come from the launching intent, so the phrase is attached to the
				// scenario and situation the caller chose.
				escenarios.agregarFrasePropia(context, tvE.getText().toString(), tvI
						.getText().toString(), idEscenario, idSituacion);
				// Finishing returns to the calling screen; nothing is passed back as a result.
				AgregarFrasePropiaActivity.this.finish();
			} else {
				// Uses the context stored in onCreate, which is this activity, so the dialog can
				// attach to its window.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Error en el ingreso de datos");
				builder.setMessage("Todos los campos son obligatorios para agregar una frase propia");
				builder.setPositiveButton("OK", null);
				builder.show();
			}
		}
	};

	/**
	 * Cancelar agregar frase propia
	 */
	private View.OnClickListener cancelar = new View.OnClickListener() {
		public void onClick(View v) {
			AgregarFrasePropiaActivity.this.finish();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.frases_propias_agregar);
		context = this;
		sistema = Sistema.getSistema(this);

		Bundle extra = this.getIntent().getExtras();
		// The launching intent must carry these extras. getExtras returns null when there are
		// none, and getInt yields 0 for a missing key.
		idEscenario = extra.getInt("ESCENARIO_ID");
		idSituacion = extra.getInt("SITUACION_ID");

		// Obtengo los escenarios
		escenarios = (Escenarios)sistema.getIEscenarios(this);

		// Buscamos el escenario
		Escenario e = new Escenario(this);
		// The cursor is closed after the if block, whether or not a row was found.
		Cursor c = e.getEscenario(idEscenario);

		// Si encuentro el escenario...
		if (c.moveToFirst()) {	
			try {
				// Busco la ruta del icono
				String rutaIcono = e.getRutaIconoBlanco(c);
				// An empty path skips decoding and goes straight to the default icon.
				if (!rutaIcono.equals("")) {
					// BitmapFactory.decodeFile returns null for a missing or unreadable file. The
					// getWidth call then throws, and the catch below shows the default icon.
					Bitmap image = BitmapFactory.decodeFile(rutaIcono);
					if (image.getWidth() > 0) {
						// Seteo el icono
						ImageView iconoEscenario = (ImageView) findViewById(R.id.icono_escenario_titulo);
						iconoEscenario.setImageBitmap(image);
					} else {
						// Ruta invalida
						String packageName = getPackageName();
						// The default icon is looked up by name at runtime. The same lookup is
						// repeated in each of the three fallback branches.
						String recursoIcono = "drawable/ic_top_bar_escenarios";
						int imageResource = getResources().getIdentifier(
								recursoIcono, null, packageName);
						Drawable imageAux = getResources().getDrawable(
								imageResource);

						ImageView iconoEscenario = (ImageView) findViewById(R.id.icono_escenario_titulo);
						iconoEscenario.setImageDrawable(imageAux);
					}
				} else {
					// Icono en blanco
					Log.d("Leyendo icono", "No tiene icono");
					String packageName = getPackageName();
					String recursoIcono = "drawable/ic_top_bar_escenarios";
					int imageResource = getResources().getIdentifier(
							recursoIcono, null, packageName);
					Drawable image = getResources().getDrawable(
							imageResource);
					ImageView iconoEscenario = (ImageView) findViewById(R.id.icono_escenario_titulo);
					iconoEscenario.setImageDrawable(image);		
				}
			} catch (Exception ex) {
				// Error al leer el icono, se usa el icono por defecto
				String packageName = getPackageName();
				String recursoIcono = "drawable/ic_top_bar_escenarios";
				int imageResource = getResources().getIdentifier(
						recursoIcono, null, packageName);
				Drawable image = getResources().getDrawable(
						imageResource);
				ImageView iconoEscenario = (ImageView) findViewById(R.id.icono_escenario_titulo);
				iconoEscenario.setImageDrawable(image);		
			}
		}
		// Placed outside the if block so the cursor is released both when the scenario is found
		// and when it is not.
		c.close();

		Button icon = (Button) findViewById(R.id.btn_agregar);
		icon.setOnClickListener(agregarFrase);

		Button iconCancelar = (Button) findViewById(R.id.btn_cancelar);
		iconCancelar.setOnClickListener(cancelar);
	}
}
