/*
 * Collects a forum search text plus two checkbox options and opens ForoBuscarActivity with them as
 * extras. An empty text only shows an error dialog. A non-empty one starts the search screen and
 * closes this form, so it is not left behind.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.BaseActivity;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

public class AgregarBusquedaForo extends BaseActivity {

	Sistema sistema;
	Escenarios escenarios;
	Context context;

	ImageView iconoFavoritos;

	String busqueda;
	int id_consulta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.foro_buscar);

		context = this;
		sistema = Sistema.getSistema(this);

		// Starts empty; it is filled only from the text field when the search button passes
		// validation.
		busqueda = "";

		Button icon = (Button) findViewById(R.id.btn_agregar);
		icon.setOnClickListener(buscar);

		Button iconCancelar = (Button) findViewById(R.id.btn_cancelar);
		iconCancelar.setOnClickListener(cancelar);

	}

	private View.OnClickListener buscar = new View.OnClickListener() {

		public void onClick(View v) {

			TextView tvRespuesta = (TextView) findViewById(R.id.busqueda);

			// Only an exactly empty field is rejected, so text made only of spaces still starts a
			// search.
			if (tvRespuesta.getText().toString().equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResources().getString(R.string.errorDatos));
				builder.setMessage(getResources().getString(
						R.string.errorIngresarBusqueda));
				builder.setPositiveButton("OK", null);
				builder.show();
			} else {
				busqueda = tvRespuesta.getText().toString();
				Intent intent = new Intent(AgregarBusquedaForo.this,
						ForoBuscarActivity.class);

				// The checkbox states travel as ints rather than booleans, for example oficial
				// checked and solotitulo unchecked give oficial = 1 and solotitulo = 0.
				int oficial = 0;
				int solotitulo = 0;

				boolean of = ((CheckBox) findViewById(R.id.oficial_tb))
						.isChecked();
				boolean sol = ((CheckBox) findViewById(R.id.solotitulo_tb))
						.isChecked();

				if (of)
					oficial = 1;
				if (sol)
					solotitulo = 1;

				intent.putExtra("oficial", oficial);
				intent.putExtra("solotitulo", solotitulo);
				intent.putExtra("busqueda", busqueda);

				startActivity(intent);

				// Finishing after startActivity takes the form off the back stack, so Back from
				// the results skips it.
				finish();

			}
		}
	};

	private View.OnClickListener cancelar = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

}
