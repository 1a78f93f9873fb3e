/*
 * Shows the about text from the first row of the system data: in English when the device language
 * is "en", in Spanish otherwise. The cursor and the Sistema object are closed after the text is
 * set, and an empty cursor leaves the layout's default text.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes.acercade;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Locale;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.BaseActivity;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

public class AcercaDeActivity extends BaseActivity {
	Sistema sistema;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_acerca_de);
		sistema = Sistema.getSistema(this);
		Cursor c_sistema=Sistema.getSistema(this).getAllSistema();
		if(c_sistema.moveToFirst()){
			//obtener referencias de texto	
			TextView tv=(TextView)findViewById(R.id.acercadeTXT);
			String textoIdioma;
			// The language code comes from Locale.getDefault(), so both "en_US" and "en_GB" give
			// "en".
			String idioma=Locale.getDefault().getLanguage();

			if (idioma.equals("en")){
				//Establecer texto a cargar en base al idioma del dispositivo.
				textoIdioma = sistema.getAcercaDeIngles(c_sistema);
				}
			else {
				textoIdioma = sistema.getAcercaDeEspanol(c_sistema);
			}
			tv.setText(textoIdioma);
		}
		c_sistema.close();
		sistema.close();
	}
}
