/*
 * Tests the translation screen against the local server that PruebaApp starts before each test.
 * The first test searches a Spanish word, reads the translation rows and example rows, and follows
 * the dictionary link. It then swaps the direction and searches an English word. The second test
 * opens the screen with a misspelled word passed in the intent and takes the suggestion it gets.
 * It then checks the notices for a word with no match and for a search made after the server is
 * stopped.
 */
package uy.edu.veldelor.aplicacionmovil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import uy.edu.veldelor.aplicacionmovil.grafica.comunes.diccionario.DiccionarioActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.traductor.TraductorActivity;

/** El traductor en los dos sentidos contra el stand-in. */
public class TraductorTest extends PruebaApp {

	/**
	 * Reads the text of a child view by id; the cast fails if that view is not a TextView.
	 */
	private static String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	/**
	 * "es" gives the Spanish flag and any other code gives the English one, matching the two
	 * directions the screen can swap between.
	 */
	private static int bandera(String idioma) {
		return idioma.equals("es") ? R.drawable.ic_escenarios_opciones_propias_bandera_espanol
				: R.drawable.ic_escenarios_opciones_propias_bandera_ingles;
	}

	@Test
	public void traduceEnAmbosSentidosConEjemplosYEnlaceAlDiccionario() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// they are looked up.
		TraductorActivity pantalla = Robolectric.buildActivity(TraductorActivity.class).setup().get();
		RelativeLayout traduccion = pantalla.findViewById(R.id.layout_traduccion);
		((TextView) pantalla.findViewById(R.id.buscar)).setText("banco");
		// No swap has been made yet, so this first search runs from Spanish to English, as the
		// expected "bank" shows.
		pantalla.findViewById(R.id.imagen_lupa).performClick();

		ListView lista = DiccionarioTest.resultado(traduccion, R.id.lista_sugerencias).findViewById(R.id.lista_sugerencias);
		// Translations and examples share one adapter: rows 0 and 1 are translations, and row 3 is
		// an example with both languages.
		assertEquals(4, lista.getAdapter().getCount());
		View bank = lista.getAdapter().getView(0, null, lista);
		assertEquals("bank", texto(bank, R.id.traduccion));
		// The texto field carries the server's note in the source language, not the translated
		// word.
		assertEquals("dinero", texto(bank, R.id.texto));
		assertEquals("bench", texto(lista.getAdapter().getView(1, null, lista), R.id.traduccion));
		View ejemplo = lista.getAdapter().getView(3, null, lista);
		assertEquals("Me senté en un banco del parque.", texto(ejemplo, R.id.original));
		assertEquals("I sat on a park bench.", texto(ejemplo, R.id.traduccion));
		// The icon on an English translation opens the dictionary for that word, passed as the
		// "palabra" extra.
		bank.findViewById(R.id.lista_icono).performClick();
		// getNextStartedActivity removes the intent it returns, so the next check starts from an
		// empty queue.
		Intent diccionario = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(DiccionarioActivity.class.getName(), diccionario.getComponent().getClassName());
		assertEquals("bank", diccionario.getStringExtra("palabra"));

		pantalla.findViewById(R.id.imagen_cambiar).performClick();
		ImageView original = pantalla.findViewById(R.id.imagen_idioma);
		// After the swap, the source flag is checked through the resource id the drawable was
		// created from.
		assertEquals(bandera("en"), shadowOf(original.getDrawable()).getCreatedFromResId());
		((TextView) pantalla.findViewById(R.id.buscar)).setText("house");
		pantalla.findViewById(R.id.imagen_lupa).performClick();

		lista = DiccionarioTest.resultado(traduccion, R.id.lista_sugerencias).findViewById(R.id.lista_sugerencias);
		View casa = lista.getAdapter().getView(0, null, lista);
		assertEquals("casa", texto(casa, R.id.traduccion));
		// The translation "casa" is Spanish, so its row hides the dictionary link.
		assertEquals(View.GONE, casa.findViewById(R.id.lista_icono).getVisibility());
		// With only one translation, the example follows at index 1.
		View ejemploCasa = lista.getAdapter().getView(1, null, lista);
		assertEquals("My house is blue.", texto(ejemploCasa, R.id.original));
		assertEquals("Mi casa es azul.", texto(ejemploCasa, R.id.traduccion));
	}

	@Test
	public void unaPalabraRecibidaSeBuscaEnInglesUnaDesconocidaSugiereYSinConexionSeAvisa() {
		// A word received in the intent is searched in English; "bech" is unknown to the server,
		// so it gets suggestions instead of translations.
		Intent intent = new Intent(contexto, TraductorActivity.class).putExtra("palabra", "bech");
		TraductorActivity pantalla = Robolectric.buildActivity(TraductorActivity.class, intent).setup().get();
		RelativeLayout traduccion = pantalla.findViewById(R.id.layout_traduccion);
		ListView sugerencias = DiccionarioTest.resultado(traduccion, R.id.lista_sugerencias).findViewById(R.id.lista_sugerencias);
		// "bech" is one edit from "bench" (an inserted n), so bench is the first suggestion.
		assertEquals("bench", sugerencias.getAdapter().getItem(0));

		// Tapping the suggestion starts a new search in the background, so the test waits until
		// the layout holds one list whose first translation is "banco".
		sugerencias.getAdapter().getView(0, null, sugerencias).findViewById(R.id.InfoSugerencia).performClick();
		esperar(() -> traduccion.getChildCount() == 1
				&& "banco".equals(texto(((ListView) traduccion.findViewById(R.id.lista_sugerencias)).getAdapter()
						.getView(0, null, traduccion), R.id.traduccion)));

		((TextView) pantalla.findViewById(R.id.buscar)).setText("zzz");
		// "zzz" matches no word and has no close suggestion, so the result is the no-results
		// notice.
		pantalla.findViewById(R.id.imagen_lupa).performClick();
		DiccionarioTest.aviso(traduccion, "No results");
		// With the server stopped, repeating the search fails to connect and shows the connection
		// notice instead.
		servidor.detener();
		pantalla.findViewById(R.id.imagen_lupa).performClick();
		DiccionarioTest.aviso(traduccion, "No Internet connection");
	}
}
