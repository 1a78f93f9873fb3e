/*
 * Checks the scenario screens against the data loaded by sincronizar before each test. It covers
 * the scenario list with its icons, the situations in order with My phrases last, a situation's
 * phrases with formality, audio and favorite toggles, adding and deleting own phrases, and
 * favorites grouped by scenario. Helpers build adapter rows directly with getView, read the next
 * started Intent, confirm deletions through the latest alert dialog and count own phrases through
 * a Cursor from Escenarios. Some rows are rebuilt from a recycled view to show that an earlier
 * item's state does not carry over.
 */
package uy.edu.veldelor.aplicacionmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import uy.edu.veldelor.aplicacionmovil.grafica.comunes.AgregarFrasePropiaActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.VerEscenariosActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.VerFavoritosActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.VerFrasesActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.VerOpcionesFrasesPropiasActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.VerSituacionesActivity;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Frase;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.FrasePropia;

/** Los escenarios que trae la sincronizacion: situaciones, frases, frases propias y favoritos. */
public class EscenariosTest extends PruebaApp {
	private Escenarios escenarios;

	@Before
	public void traerEscenarios() {
		sincronizar();
		// The tests use this object to add own phrases and query them directly, bypassing the
		// screens.
		escenarios = Escenarios.getEscenariosClass(contexto);
	}

	private static String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	private static View fila(ListView lista, int posicion) {
		// Passing null as the recycled view makes the adapter build a new row instead of reusing
		// one.
		return lista.getAdapter().getView(posicion, null, lista);
	}

	private Intent siguiente(android.app.Activity pantalla) {
		return shadowOf(pantalla).getNextStartedActivity();
	}

	private static void eliminarConfirmando(View fila) {
		fila.findViewById(R.id.icono_eliminar).performClick();
		// Deleting goes through a confirmation dialog, so the positive button of the latest alert
		// is pressed right after the icon.
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	/** Marca como favorita la primera frase propia de la situacion. */
	private void marcarFavorita(int escenario, int situacion) {
		FrasePropia frasePropia = new FrasePropia(contexto);
		Cursor c = escenarios.getFrasesPropiasSituacion(contexto, escenario, situacion);
		// Expects the situation to have at least one own phrase; the result of moveToFirst is not
		// checked before the id is read.
		c.moveToFirst();
		frasePropia.setFavorito(frasePropia.getId(c), true);
		c.close();
	}

	private static int estrella(View fila) {
		// Compares the resource id the drawable was created from, so the star state can be checked
		// against the select and no_select drawables.
		return shadowOf(((ImageView) fila.findViewById(R.id.icono_favoritos)).getDrawable()).getCreatedFromResId();
	}

	private int frasesPropias(int escenario, int situacion) {
		Cursor c = escenarios.getFrasesPropiasSituacion(contexto, escenario, situacion);
		// The count is read before the cursor is closed, because a closed cursor can no longer be
		// queried.
		int n = c.getCount();
		c.close();
		return n;
	}

	/** En modo NATIVE el icono se decodifica de verdad: se compara con el archivo descargado. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void losEscenariosSeListanConSuIconoYAbrenSusSituaciones() {
		VerEscenariosActivity pantalla = Robolectric.buildActivity(VerEscenariosActivity.class).setup().get();
		ListView lista = pantalla.findViewById(R.id.lista_escenarios);
		assertEquals(2, lista.getAdapter().getCount());
		View reuniones = fila(lista, 1);
		assertEquals("Meetings", texto(reuniones, R.id.escenarioInfoPrimario));
		assertEquals("Reuniones", texto(reuniones, R.id.escenarioInfoSecundario));
		Bitmap icono = ((BitmapDrawable) ((ImageView) reuniones.findViewById(R.id.escenario_icono)).getDrawable()).getBitmap();
		// sameAs compares pixels, so this passes only when native graphics decode both the list
		// icon and the file saved under external storage.
		assertTrue(icono.sameAs(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/4D/escenarios/ic_escenario_1.png")));

		reuniones.performClick();
		Intent situaciones = siguiente(pantalla);
		assertEquals(VerSituacionesActivity.class.getName(), situaciones.getComponent().getClassName());
		assertEquals(1, situaciones.getIntExtra("ESCENARIO_ID", 0));
	}

	@Test
	public void lasSituacionesSiguenSuOrdenYAlPieEstanMisFrases() {
		Intent intent = new Intent(contexto, VerSituacionesActivity.class).putExtra("ESCENARIO_ID", 1);
		VerSituacionesActivity pantalla = Robolectric.buildActivity(VerSituacionesActivity.class, intent).setup().get();
		assertEquals("Meetings", texto(pantalla.getWindow().getDecorView(), R.id.escenario_titulo));
		ListView lista = pantalla.findViewById(R.id.lista_situaciones);
		// The two situations of scenario 1 come first, in the order the data sets, followed by the
		// My phrases row appended at the end.
		assertEquals(3, lista.getAdapter().getCount());
		assertEquals("Saying goodbye", texto(fila(lista, 0), R.id.situacionInfoPrimario));
		assertEquals("Greeting", texto(fila(lista, 1), R.id.situacionInfoPrimario));
		assertEquals("My phrases", texto(fila(lista, 2), R.id.situacionInfoPrimario));

		fila(lista, 1).performClick();
		Intent frases = siguiente(pantalla);
		assertEquals(VerFrasesActivity.class.getName(), frases.getComponent().getClassName());
		assertEquals(1, frases.getIntExtra("SITUACION_ID", 0));
		// The My phrases row responds through its inner layout_situacion view rather than the row
		// itself, and opens the own-phrases screen instead of a phrase list.
		fila(lista, 2).findViewById(R.id.layout_situacion).performClick();
		assertEquals(VerOpcionesFrasesPropiasActivity.class.getName(), siguiente(pantalla).getComponent().getClassName());
	}

	@Test
	public void lasFrasesDeUnaSituacionConFormalidadFavoritoYLasPropiasQueSeBorran() {
		// Adds an own phrase to scenario 1, situation 1 so that it appears as the fourth child,
		// after the three synced phrases.
		escenarios.agregarFrasePropia(contexto, "Encantado", "Pleased to meet you", 1, 1);
		Intent intent = new Intent(contexto, VerFrasesActivity.class).putExtra("ESCENARIO_ID", 1).putExtra("SITUACION_ID", 1);
		VerFrasesActivity pantalla = Robolectric.buildActivity(VerFrasesActivity.class, intent).setup().get();
		ListView lista = pantalla.findViewById(R.id.lista_opciones);
		ViewGroup frases = fila(lista, 0).findViewById(R.id.layout_lista);
		assertEquals(4, frases.getChildCount());
		assertEquals("Hi, how are you?", texto(frases.getChildAt(0), R.id.opcionInfoIngles));
		View primera = frases.getChildAt(1);
		assertEquals("Good morning, how do you do?", texto(primera, R.id.opcionInfoIngles));
		assertEquals("Formal", texto(primera, R.id.lista_texto_formalidad));
		assertEquals("Informal", texto(frases.getChildAt(2), R.id.lista_texto_formalidad));
		// The phrase at child 2 has no audio, so its audio icon gets no drawable at all.
		assertEquals(null, ((ImageView) frases.getChildAt(2).findViewById(R.id.icono_audio)).getDrawable());
		assertEquals("Pleased to meet you", texto(frases.getChildAt(3), R.id.opcionInfoIngles));

		Frase frase = new Frase(contexto);
		primera.findViewById(R.id.icono_favoritos).performClick();
		// Each tap toggles the favorite flag of phrase 1 in the database, which is checked through
		// a new Frase reader.
		assertTrue(frase.isFavorito(1));
		primera.findViewById(R.id.icono_favoritos).performClick();
		assertFalse(frase.isFavorito(1));

		eliminarConfirmando(frases.getChildAt(3));
		assertEquals(0, frasesPropias(1, 1));
		// The rebuilt row has three children again, so the deleted own phrase is gone from both
		// the database and the list.
		assertEquals(3, ((ViewGroup) fila(lista, 0).findViewById(R.id.layout_lista)).getChildCount());

		pantalla.findViewById(R.id.icono_escenario_opciones_propias).performClick();
		Intent agregar = siguiente(pantalla);
		assertEquals(AgregarFrasePropiaActivity.class.getName(), agregar.getComponent().getClassName());
		// The add button passes the current situation, so a new phrase would go to situation 1.
		assertEquals(1, agregar.getIntExtra("SITUACION_ID", 0));
	}

	@Test
	public void agregarUnaFrasePropiaPideAmbosTextos() {
		Intent intent = new Intent(contexto, AgregarFrasePropiaActivity.class).putExtra("ESCENARIO_ID", 1).putExtra("SITUACION_ID", 2);
		AgregarFrasePropiaActivity pantalla = Robolectric.buildActivity(AgregarFrasePropiaActivity.class, intent).setup().get();
		((TextView) pantalla.findViewById(R.id.frase_propia_espanol)).setText("Nos vemos");
		// Both texts are required: while the English field is empty the add is refused, as the
		// three checks below confirm.
		pantalla.findViewById(R.id.btn_agregar).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(pantalla.isFinishing());
		assertEquals(0, frasesPropias(1, 2));

		((TextView) pantalla.findViewById(R.id.frase_propia_ingles)).setText("See you");
		pantalla.findViewById(R.id.btn_agregar).performClick();
		assertTrue(pantalla.isFinishing());
		Cursor c = escenarios.getFrasesPropiasSituacion(contexto, 1, 2);
		assertTrue(c.moveToFirst());
		assertEquals("See you", c.getString(2));
		// Column 2 of the cursor holds the English text, and a newly added phrase is marked as not
		// yet sent.
		assertFalse(new FrasePropia(contexto).getEnviado(c));
		c.close();
	}

	@Test
	public void lasFrasesPropiasDeUnEscenarioSeMarcanSeBorranYSeAgregan() {
		// Two phrases go to situation 0, which this screen lists and later passes to the add
		// screen. One goes to situation 1, which must stay out of this list.
		escenarios.agregarFrasePropia(contexto, "Gracias", "Thank you", 1, 0);
		escenarios.agregarFrasePropia(contexto, "De nada", "You're welcome", 1, 0);
		escenarios.agregarFrasePropia(contexto, "Otra situacion", "Other situation", 1, 1);
		// The favorite goes to the first cursor row of situation 0. The list below shows You're
		// welcome first with a selected star, so the list follows the cursor order.
		marcarFavorita(1, 0);
		Intent intent = new Intent(contexto, VerOpcionesFrasesPropiasActivity.class).putExtra("ESCENARIO_ID", 1);
		VerOpcionesFrasesPropiasActivity pantalla = Robolectric.buildActivity(VerOpcionesFrasesPropiasActivity.class, intent).setup().get();
		ListView lista = pantalla.findViewById(R.id.lista_opciones);
		assertEquals(2, lista.getAdapter().getCount());
		View deNada = fila(lista, 0);
		assertEquals("You're welcome", texto(deNada, R.id.opcionInfoIngles));
		assertEquals(R.drawable.ic_escenarios_opciones_favoritos_select, estrella(deNada));

		// La fila reusada muestra la estrella de su frase, que no es favorita, y tocarla la marca
		View gracias = lista.getAdapter().getView(1, deNada, lista);
		assertEquals("Thank you", texto(gracias, R.id.opcionInfoIngles));
		assertEquals(R.drawable.ic_escenarios_opciones_favoritos_no_select, estrella(gracias));
		gracias.findViewById(R.id.icono_favoritos).performClick();
		// The adapter's item id for row 1 is the own phrase's id, so its favorite flag can be
		// checked in the database.
		assertTrue(new FrasePropia(contexto).isFavorito((int) lista.getAdapter().getItemId(1)));
		assertEquals(R.drawable.ic_escenarios_opciones_favoritos_select, estrella(gracias));

		eliminarConfirmando(gracias);
		assertEquals(1, ((ListView) pantalla.findViewById(R.id.lista_opciones)).getAdapter().getCount());

		pantalla.findViewById(R.id.icono_escenario_opciones_propias).performClick();
		Intent agregar = siguiente(pantalla);
		assertEquals(1, agregar.getIntExtra("ESCENARIO_ID", -1));
		// From the scenario screen the add action passes situation 0; the -1 defaults make a
		// missing extra fail the check.
		assertEquals(0, agregar.getIntExtra("SITUACION_ID", -1));
	}

	@Test
	public void losFavoritosSeAgrupanPorEscenario() {
		// Marks phrases 5 and 1 as favorites through the same update call, each with an empty
		// audio URL.
		new Frase(contexto).update(5, "Aquí tiene mi pasaporte", "Here is my passport", 3, "SI", 1, "", 1);
		new Frase(contexto).update(1, "Buenos días, ¿cómo está usted?", "Good morning, how do you do?", 1, "SI", 1, "", 2);
		escenarios.agregarFrasePropia(contexto, "Mi vuelo", "My flight", 2, 3);
		// Adds a favorite own phrase to scenario 2, situation 3; below, the Airport group shows it
		// after the regular phrase 5.
		marcarFavorita(2, 3);

		VerFavoritosActivity pantalla = Robolectric.buildActivity(VerFavoritosActivity.class).setup().get();
		ListView lista = pantalla.findViewById(R.id.lista_escenarios);
		// Two groups appear, Airport first and then Meetings, each holding only its own favorites.
		assertEquals(2, lista.getAdapter().getCount());
		View aeropuerto = fila(lista, 0);
		assertEquals("Airport", texto(aeropuerto, R.id.escenario_titulo));
		ViewGroup frases = aeropuerto.findViewById(R.id.layout_lista);
		assertEquals(2, frases.getChildCount());
		assertEquals("Here is my passport", texto(frases.getChildAt(0), R.id.opcionInfoIngles));
		assertEquals("My flight", texto(frases.getChildAt(1), R.id.opcionInfoIngles));

		// Una fila de Airport reusada para Meetings muestra solo la frase de Meetings
		View reuniones = lista.getAdapter().getView(1, fila(lista, 0), lista);
		assertEquals("Meetings", texto(reuniones, R.id.escenario_titulo));
		ViewGroup deReuniones = reuniones.findViewById(R.id.layout_lista);
		assertEquals(1, deReuniones.getChildCount());
		assertEquals("Good morning, how do you do?", texto(deReuniones.getChildAt(0), R.id.opcionInfoIngles));

		frases.getChildAt(0).findViewById(R.id.icono_favoritos).performClick();
		assertFalse(new Frase(contexto).isFavorito(5));
		// The own phrase can also be deleted from the favorites screen, which removes it from the
		// database.
		eliminarConfirmando(frases.getChildAt(1));
		assertEquals(0, frasesPropias(2, 3));
	}
}
