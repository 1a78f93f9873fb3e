/*
 * Runs searches on the dictionary screen against the server held in servidor. A misspelled word
 * passed in the intent shows two suggestions, and picking one shows its entry with pronunciation,
 * definitions and a translate action. An unknown word shows No results, and after the server stops
 * a search shows No Internet connection. resultado and aviso both wait on the single child of the
 * meaning layout, which each search replaces.
 */
package uy.edu.veldelor.aplicacionmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import uy.edu.veldelor.aplicacionmovil.grafica.comunes.diccionario.DiccionarioActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.traductor.TraductorActivity;

/** El diccionario contra el stand-in. */
public class DiccionarioTest extends PruebaApp {

	/** Espera el resultado de la busqueda, que reemplaza al aviso de carga. */
	static View resultado(RelativeLayout significado, int vista) {
		// Both conditions are needed: the count alone would also match while the single child is
		// still the loading notice.
		esperar(() -> significado.getChildCount() == 1 && significado.findViewById(vista) != null);
		return significado.getChildAt(0);
	}

	/** Espera que el resultado sea el aviso con ese texto. */
	static void aviso(RelativeLayout significado, String texto) {
		// A notice counts only when the first child of the single result is a TextView whose text
		// equals the expected message exactly.
		esperar(() -> significado.getChildCount() == 1
				&& ((android.view.ViewGroup) significado.getChildAt(0)).getChildAt(0) instanceof TextView
				&& texto.equals(((TextView) ((android.view.ViewGroup) significado.getChildAt(0)).getChildAt(0)).getText().toString()));
	}

	@Test
	public void unaPalabraSusSugerenciasYSinConexion() {
		Intent intent = new Intent(contexto, DiccionarioActivity.class).putExtra("palabra", "hose");
		DiccionarioActivity pantalla = Robolectric.buildActivity(DiccionarioActivity.class, intent).setup().get();
		RelativeLayout significado = pantalla.findViewById(R.id.layout_significado);

		ListView sugerencias = resultado(significado, R.id.lista_sugerencias).findViewById(R.id.lista_sugerencias);
		assertEquals(2, sugerencias.getAdapter().getCount());
		assertEquals("house", sugerencias.getAdapter().getItem(0));
		// Clicking the info view of the first suggestion starts a new search for house, and the
		// next wait is for that word's entry.
		sugerencias.getAdapter().getView(0, null, sugerencias).findViewById(R.id.InfoSugerencia).performClick();

		View palabra = resultado(significado, R.id.palabra);
		assertEquals("house (noun)", ((TextView) palabra.findViewById(R.id.palabra)).getText().toString());
		TextView pronunciacion = palabra.findViewById(R.id.pronunciacion);
		assertEquals("/ha\u028As/", pronunciacion.getText().toString());
		assertNotNull(pronunciacion.getTypeface());
		assertEquals("A building for people to live in.\n\nThe people who live in a building.\n\n",
				((TextView) palabra.findViewById(R.id.definicion)).getText().toString());
		palabra.findViewById(R.id.imagen_traducir).performClick();
		Intent traductor = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(TraductorActivity.class.getName(), traductor.getComponent().getClassName());
		assertEquals("house", traductor.getStringExtra("palabra"));

		((TextView) pantalla.findViewById(R.id.buscar)).setText("xyzzy");
		pantalla.findViewById(R.id.imagen_lupa).performClick();
		aviso(significado, "No results");

		// Once the server is stopped the next search cannot connect, and the screen reports this
		// with a different notice from the empty-result one.
		servidor.detener();
		pantalla.findViewById(R.id.imagen_lupa).performClick();
		aviso(significado, "No Internet connection");
	}
}
