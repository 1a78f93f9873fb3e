/*
 * Settings screen for the interface language and the user's nickname, both stored through
 * Preferences. The language text and the flag image open a single-choice dialog. Picking an entry
 * saves the code, applies it to the default locale and the resources, and restarts the screen so
 * its texts reload. The nickname dialog saves the trimmed input and shows it at once. The class
 * extends Activity directly rather than BaseActivity, so it hides the shared bar's menu icon and
 * wires the home icon itself.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import uy.edu.veldelor.aplicacionmovil.R;

public class ConfiguracionActivity extends Activity {

	ImageView idioma;
	TextView apodo;

	TextView botonApodo;
	TextView botonIdiomas;

	/**
	 * Cambiar idioma
	 */
	private View.OnClickListener elegirIdioma = new View.OnClickListener() {
		public void onClick(View v) {
			final Context context = ConfiguracionActivity.this;
			// The two arrays are parallel. The index "which" chosen in the dialog selects the
			// matching code, so 1 picks "Espanol" and "es".
			final String[] idiomas = { "English", "Espanol" };
			final String[] locales = { "en", "es" };

			// Idioma actual
			String systemLanguage = Locale.getDefault().getLanguage();
			String appLanguage = Preferences.getLocale(context);
			// A saved preference wins over the current default language.
			String idiomaActual = (appLanguage != null) ? appLanguage
					: systemLanguage;

			// Segun idioma actual, se decide la opcion por defecto
			Integer selected = 0;
			// Example: "en" preselects index 0, English. "es" or any other code preselects index
			// 1, Espanol.
			if (!idiomaActual.equals("en")) { // Por defecto Español
				selected = 1;
			} else {
				selected = 0;
			}

			// Armo el diálogo
			AlertDialog.Builder alert = new AlertDialog.Builder(
					ConfiguracionActivity.this);
			alert.setTitle(R.string.idiomas);
			alert.setSingleChoiceItems(idiomas, selected,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String localeStr = locales[which];
							// The dialog is dismissed before setLocale, because setLocale finishes
							// this activity.
							dialog.dismiss();
							setLocale(localeStr);
						}
					});

			alert.setNegativeButton(R.string.cancelar,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// nada
						}
					});

			alert.create(); // crea
			alert.show(); // muestra
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracion);

		botonIdiomas = (TextView) findViewById(R.id.boton_idiomas);
		idioma = (ImageView) findViewById(R.id.idioma);

		botonIdiomas.setOnClickListener(elegirIdioma);
		idioma.setOnClickListener(elegirIdioma);

		// Sin menu lateral: la barra comun no muestra su icono
		findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
		ImageView icon = (ImageView) findViewById(R.id.actionbar_icono);
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(ConfiguracionActivity.this,
						EscritorioActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ConfiguracionActivity.this.startActivity(intent);
				ConfiguracionActivity.this.finish();
			}
		});

		String systemLanguage = Locale.getDefault().getLanguage();
		// The flag follows the current default language, which setLocale and BaseActivity update,
		// not the stored preference read directly.
		if (systemLanguage.equals("en")) {
			idioma.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_escenarios_opciones_propias_bandera_ingles));
		} else {
			idioma.setImageDrawable(getResources()
					.getDrawable(R.drawable.ic_escenarios_opciones_propias_bandera_espanol));
		}

		botonApodo = (TextView) findViewById(R.id.boton_apodos);
		apodo = (TextView) findViewById(R.id.apodo);

		// Shows the stored nickname as soon as the screen opens.
		String apodoActual = Preferences.getNickname(this);
		apodo.setText(apodoActual);

		botonApodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						ConfiguracionActivity.this);

				alert.setTitle(getResources().getString(R.string.seleccionar));
				alert.setMessage(getResources().getString(
						R.string.seleccionar_apodo));

				// Set an EditText view to get user input
				final EditText input = new EditText(ConfiguracionActivity.this);
				alert.setView(input);

				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Surrounding spaces are removed. An empty entry is still saved
								// and shown, replacing the previous nickname.
								String value = input.getText().toString()
										.trim();
								Preferences.setNickname(
										ConfiguracionActivity.this, value);
								apodo.setText(value);
							}
						});

				alert.setNegativeButton(
						getResources().getString(R.string.cancelar),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Canceled.
							}
						});

				alert.show();

			}
		});

	}

	/**
	 * Cambia el idioma
	 * 
	 * @param localeStr
	 *            idioma nuevo
	 */
	private void setLocale(String localeStr) {
		// Saving first lets BaseActivity screens see the new choice in checkForLanguageChanges and
		// restart themselves when they resume.
		Preferences.setLocale(this, localeStr);
		Locale locale = new Locale(localeStr);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());

		// Restarts this screen with the same intent so its labels and flag reload in the new
		// language.
		refresh();
	}

	/**
	 * Reinicia
	 */
	protected void refresh() {
		Intent myIntent = getIntent();
		this.startActivity(myIntent);
		finish();
	}

}
