/*
 * Robolectric tests of the desktop screen, whose opening starts a sync with the test server held
 * in the inherited servidor field. Each test opens it through abrirEscritorio, which waits until
 * the loading dialog closes, so the sync has finished before any assertion. The first test checks
 * that launching starts the NotificacionRespuesta service and that each tile opens its screen. The
 * second checks what the sync brings down and sends up. The third changes and deletes data on the
 * server, then checks that a second opening applies those changes locally.
 */
package uy.edu.veldelor.aplicacionmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import uy.edu.veldelor.aplicacionmovil.grafica.comunes.EscritorioActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.TwitterActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.VerEscenariosActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.VerFavoritosActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.acercade.AcercaDeActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.diccionario.DiccionarioActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro.ForoTemasActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro.NotificacionRespuesta;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.traductor.TraductorActivity;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Frase;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.FrasePropia;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

/** El escritorio, su sincronizacion y el acerca de que trae. */
public class EscritorioTest extends PruebaApp {

	/** Abre el escritorio y espera a que la sincronizacion cierre el dialogo de carga. */
	private EscritorioActivity abrirEscritorio() {
		EscritorioActivity escritorio = Robolectric.buildActivity(EscritorioActivity.class).setup().get();
		// The latest dialog is read right after setup, so it is the loading dialog the desktop
		// shows while syncing; the wait ends when that dialog is dismissed.
		Dialog cargando = ShadowDialog.getLatestDialog();
		esperar(() -> !cargando.isShowing());
		return escritorio;
	}

	/**
	 * Closes the cursor after counting, so count assertions leave no cursor open.
	 */
	private int contar(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void cadaMosaicoAbreSuSeccionYSeIniciaElServicioDeNotificaciones() {
		EscritorioActivity escritorio = abrirEscritorio();
		// The service start is checked before the loop, which then only looks at the activities
		// the tiles start.
		assertEquals(NotificacionRespuesta.class.getName(),
				shadowOf(escritorio).getNextStartedService().getComponent().getClassName());
		int[] mosaicos = { R.id.desktop_escenarios, R.id.desktop_favoritos, R.id.desktop_twitter,
				R.id.desktop_diccionario, R.id.desktop_traductor, R.id.desktop_foro };
		Class<?>[] pantallas = { VerEscenariosActivity.class, VerFavoritosActivity.class, TwitterActivity.class,
				DiccionarioActivity.class, TraductorActivity.class, ForoTemasActivity.class };
		// Tiles and screens are paired by index, so both arrays must keep the same length and
		// order; each getNextStartedActivity consumes one start, so every click is matched against
		// its own intent.
		for (int i = 0; i < mosaicos.length; i++) {
			escritorio.findViewById(mosaicos[i]).performClick();
			assertEquals(pantallas[i].getName(),
					shadowOf(escritorio).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void laSincronizacionTraeEscenariosYAcercaDeYMandaLasFrasesPropias() {
		Escenarios escenarios = Escenarios.getEscenariosClass(contexto);
		// The own phrase is stored before the desktop opens, so the sync finds it pending and
		// uploads it.
		escenarios.agregarFrasePropia(contexto, "Mucho gusto", "Nice to meet you", 1, 1);

		abrirEscritorio();

		// After the sync there are 2 scenarios and 2 situations in scenario 1; situation 1 has 3
		// phrases, and column 2 of the first phrase holds its English text.
		assertEquals(2, contar(escenarios.getTodosLosEscenarios()));
		assertEquals(2, contar(escenarios.getSituaciones(contexto, 1)));
		Cursor frases = escenarios.getFrases(contexto, 1, 1);
		assertEquals(3, frases.getCount());
		frases.moveToFirst();
		assertEquals("Hi, how are you?", frases.getString(2));
		frases.close();

		// The server received exactly one own phrase, carrying the English text under "ingles".
		// The local pending list is then empty, so the phrase is not sent again.
		assertEquals(1, servidor.escenarios.frasesPropias.size());
		assertEquals("Nice to meet you", servidor.escenarios.frasesPropias.get(0).get("ingles"));
		assertEquals(0, contar(new FrasePropia(contexto).getFrasesPropiasEnviar(contexto)));

		AcercaDeActivity acercaDe = Robolectric.buildActivity(AcercaDeActivity.class).setup().get();
		assertTrue(((TextView) acercaDe.findViewById(R.id.acercadeTXT)).getText().toString()
				.startsWith("An app for Spanish speakers"));
	}

	@Test
	public void unaSincronizacionPosteriorAplicaLoCambiadoYLoBorradoEnElServidor() throws Exception {
		abrirEscritorio();
		Escenarios escenarios = Escenarios.getEscenariosClass(contexto);
		assertEquals(3, contar(escenarios.getFrases(contexto, 1, 1)));
		Frase frase = new Frase(contexto);
		assertFalse(frase.isFavorito(1));
		frase.update(1, "Buenos días, ¿cómo está usted?", "Good morning, how do you do?", 1, "SI", 1, "", 2);

		// The server replaces phrase 1's English text and deletes phrase 2 and scenario 2; the
		// second abrirEscritorio runs a new sync that must apply all three changes.
		servidor.escenarios.cambiarFrase(1, "Good morning, how are you?");
		servidor.escenarios.eliminar("frase", 2);
		servidor.escenarios.eliminar("escenario", 2);
		abrirEscritorio();

		Cursor cambiada = frase.getFrase(1);
		cambiada.moveToFirst();
		assertEquals("Good morning, how are you?", cambiada.getString(2));
		cambiada.close();
		assertTrue(frase.isFavorito(1));
		// One deletion each: 3 phrases become 2 and 2 scenarios become 1.
		assertEquals(2, contar(escenarios.getFrases(contexto, 1, 1)));
		assertEquals(1, contar(escenarios.getTodosLosEscenarios()));
		Cursor sistema = Sistema.getSistema(contexto).getAllSistema();
		sistema.moveToFirst();
		// After the sync, column 1 of the system row must not start with "1900".
		assertFalse(sistema.getString(1).startsWith("1900"));
		sistema.close();
	}
}
