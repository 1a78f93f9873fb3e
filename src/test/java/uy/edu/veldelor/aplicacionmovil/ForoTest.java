/*
 * Robolectric tests of the forum screens, run against the forum part of the inherited servidor.
 * They cover topic and question lists, a question's replies with its subscription checkbox, the
 * forms that post questions, replies and searches, and the NotificacionRespuesta service that
 * posts notifications. The helper lista opens a list screen and waits until its footer count
 * reaches the expected value; fila, texto and titulos read rows through the adapter, and abierta
 * reads the next activity started by the screen that owns a view. The service keeps its Timer in a
 * static field, so nuevoTimer replaces it after every test and esperarServicio queues a task on it
 * to wait for pending work.
 */
package uy.edu.veldelor.aplicacionmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import uy.edu.veldelor.aplicacionmovil.grafica.comunes.Preferences;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro.AgregarBusquedaForo;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro.AgregarConsultaForo;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro.AgregarRespuestaForo;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro.ForoBuscarActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro.ForoTemasActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro.ForoVerRespuestasActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro.NotificacionRespuesta;
import uy.edu.veldelor.aplicacionmovil.negocio.Foro.Foro;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

/** El foro contra el stand-in. */
public class ForoTest extends PruebaApp {

	/** Abre una pantalla de lista del foro y espera que la carga quite su pie "cargando". */
	private <T extends android.app.Activity> ListView lista(Class<T> clase, Intent intent, int pies) {
		// setClass changes and returns the intent it is given, so an intent captured from
		// getNextStartedActivity can be reused to open its target. The footer count pies marks the
		// end of loading: 0 for topic and question lists, 2 for a reply list.
		T pantalla = Robolectric.buildActivity(clase, intent.setClass(contexto, clase)).setup().get();
		ListView lista = pantalla.findViewById(R.id.lista_foro);
		esperar(() -> lista.getFooterViewsCount() == pies);
		return lista;
	}

	private static String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	private static View fila(ListView lista, int i) {
		// Passing null as convertView builds a new row on every call, so its listeners are bound
		// for that position and performClick on it runs them.
		return lista.getAdapter().getView(i, null, lista);
	}

	/** Los titulos de las filas de resultados (sin los pies). */
	private static String titulos(ListView lista) {
		StringBuilder s = new StringBuilder();
		// The adapter count includes footer rows, so they are subtracted to read only data rows;
		// for example, 5 entries with 2 footers give 3 titles. Each title is followed by '|', so
		// expected strings end with '|'.
		for (int i = 0; i < lista.getAdapter().getCount() - lista.getFooterViewsCount(); i++) {
			s.append(texto(fila(lista, i), R.id.foroInfoEspanol)).append('|');
		}
		return s.toString();
	}

	private static Intent abierta(View vista) {
		// A view's context is the activity hosting it, so the cast gives access to that screen's
		// queue of started activities.
		return shadowOf((android.app.Activity) vista.getContext()).getNextStartedActivity();
	}

	@Test
	public void temasLuegoConsultasDeUnTemaLuegoLaConsulta() {
		// padre_id 0 lists the top topics; clicking the first topic must reopen ForoTemasActivity
		// with padre_id 1.
		ListView temas = lista(ForoTemasActivity.class, new Intent().putExtra("padre_id", 0), 0);
		assertEquals("Gramática|Vocabulario|", titulos(temas));
		fila(temas, 0).performClick();
		Intent tema = abierta(temas);
		assertEquals(ForoTemasActivity.class.getName(), tema.getComponent().getClassName());
		assertEquals(1, tema.getIntExtra("padre_id", 0));

		// The captured intent is reused to open the topic's questions. The screen is titled
		// "Questions", and the first row opens ForoVerRespuestasActivity with pregunta_id 10.
		ListView consultas = lista(ForoTemasActivity.class, tema, 0);
		assertEquals("Present perfect|Phrasal verbs|Present perfect o past simple|", titulos(consultas));
		android.app.Activity pantalla = (android.app.Activity) consultas.getContext();
		assertEquals("Questions", ((TextView) pantalla.findViewById(R.id.foro_titulo)).getText().toString());
		ImageView icono = fila(consultas, 0).findViewById(R.id.foro_icono);
		assertEquals(R.drawable.ic_foro_dialogo, shadowOf(icono.getDrawable()).getCreatedFromResId());
		fila(consultas, 0).performClick();
		Intent consulta = abierta(consultas);
		assertEquals(ForoVerRespuestasActivity.class.getName(), consulta.getComponent().getClassName());
		assertEquals(10, consulta.getIntExtra("pregunta_id", 0));
	}

	@Test
	public void unaConsultaConSusRespuestasYLaSuscripcion() {
		// Question 10 has 5 adapter entries: the question at row 0, an official reply at row 1,
		// another reply at row 2, and 2 footers. The footer at row 3 holds the add button and the
		// one at row 4 the subscription checkbox.
		ListView respuestas = lista(ForoVerRespuestasActivity.class, new Intent().putExtra("pregunta_id", 10), 2);
		assertEquals(5, respuestas.getAdapter().getCount());
		assertEquals("Present perfect", texto(fila(respuestas, 0), R.id.foroTituloEspanol));
		View oficial = fila(respuestas, 1);
		assertEquals("profe:", texto(oficial, R.id.apodo));
		assertEquals(R.drawable.ic_foro_persona_oficial,
				shadowOf(((ImageView) oficial.findViewById(R.id.foro_icono)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_foro_dialogo,
				shadowOf(((ImageView) fila(respuestas, 2).findViewById(R.id.foro_icono)).getDrawable()).getCreatedFromResId());

		CheckBox suscrito = fila(respuestas, 4).findViewById(R.id.suscrito_cb);
		assertFalse(suscrito.isChecked());
		// Each click toggles the subscription for question 10 as read back by
		// Foro.suscritoNotificaciones: off, then on, then off again.
		suscrito.performClick();
		assertTrue(Foro.suscritoNotificaciones(contexto, 10));
		suscrito.performClick();
		assertFalse(Foro.suscritoNotificaciones(contexto, 10));

		fila(respuestas, 3).findViewById(R.id.btn_agregar).performClick();
		Intent responder = abierta(respuestas);
		assertEquals(AgregarRespuestaForo.class.getName(), responder.getComponent().getClassName());
		assertEquals(10, responder.getIntExtra("consulta_id", 0));
	}

	@Test
	public void unaConsultaNuevaBajoUnTemaOBajoUnTemaNuevo() {
		// The nickname is set before posting, so the moderation entry checked later carries
		// "tito".
		Preferences.setNickname(contexto, "tito");
		AgregarConsultaForo pantalla = Robolectric.buildActivity(AgregarConsultaForo.class).setup().get();
		Spinner temas = pantalla.findViewById(R.id.tema);
		// The topic spinner fills once loading finishes; it must hold 3 entries with "New topic"
		// first.
		esperar(() -> temas.getAdapter().getCount() == 3);
		assertEquals("New topic", temas.getAdapter().getItem(0).toString());

		((EditText) pantalla.findViewById(R.id.titulo)).setText("Would");
		// With only a title filled in, pressing add shows an alert and leaves the form open.
		pantalla.findViewById(R.id.btn_agregar).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(pantalla.isFinishing());

		// Index 1 selects the first existing topic, so the new question shows up last among
		// padre_id 1's questions.
		temas.setSelection(1);
		((EditText) pantalla.findViewById(R.id.consulta)).setText("¿Would es condicional?");
		pantalla.findViewById(R.id.btn_agregar).performClick();
		esperar(pantalla::isFinishing);
		ListView consultas = lista(ForoTemasActivity.class, new Intent().putExtra("padre_id", 1), 0);
		assertTrue(titulos(consultas).endsWith("|Would|"));

		// This form is left on "New topic" with a topic name typed in. It must send the topic
		// first and the question second, so moderacion index 0 holds the topic title and index 1
		// holds the nickname and the user id from the local system row.
		pantalla = Robolectric.buildActivity(AgregarConsultaForo.class).setup().get();
		Spinner temas2 = pantalla.findViewById(R.id.tema);
		esperar(() -> temas2.getAdapter().getCount() == 3);
		((EditText) pantalla.findViewById(R.id.nombre_tema)).setText("Pronunciación");
		((EditText) pantalla.findViewById(R.id.titulo)).setText("La th");
		((EditText) pantalla.findViewById(R.id.consulta)).setText("¿Cómo se dice think?");
		pantalla.findViewById(R.id.btn_agregar).performClick();
		esperarDialogo("Question sent");
		// The form finishes only after the positive button of the "Question sent" dialog is
		// pressed.
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(pantalla.isFinishing());
		assertEquals("Pronunciación", servidor.foro.moderacion.get(0).optString("titulo"));
		assertEquals("tito", servidor.foro.moderacion.get(1).optString("nickname"));
		android.database.Cursor sistema = Sistema.getSistema(contexto).getAllSistema();
		sistema.moveToFirst();
		assertEquals(Sistema.getSistema(contexto).getIdUsuario(sistema), servidor.foro.moderacion.get(1).optString("id_usuario"));
		sistema.close();

		// Sin respuesta del servidor se avisa y el formulario queda abierto con lo escrito
		servidor.detener();
		pantalla = Robolectric.buildActivity(AgregarConsultaForo.class).setup().get();
		((EditText) pantalla.findViewById(R.id.nombre_tema)).setText("Pronunciación");
		((EditText) pantalla.findViewById(R.id.titulo)).setText("La th");
		((EditText) pantalla.findViewById(R.id.consulta)).setText("¿Cómo se dice think?");
		pantalla.findViewById(R.id.btn_agregar).performClick();
		// The dialog is matched by its title, so the wait fails if the error dialog uses a
		// different title text.
		esperarDialogo("No Internet connection");
		assertFalse(pantalla.isFinishing());
	}

	/** Espera que se muestre el dialogo con ese titulo. */
	private static void esperarDialogo(String titulo) {
		// getLatestAlertDialog is null until an alert has been shown, so the null check runs
		// before the title is read.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& titulo.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
	}

	@Test
	public void unaRespuestaVaciaSeRechazaYUnaEscritaSeLista() {
		// The same intent opens both forms for question 12. An empty reply shows an alert, and a
		// written one appears at row 2, after the question row and one earlier reply.
		Intent intent = new Intent(contexto, AgregarRespuestaForo.class).putExtra("consulta_id", 12);
		AgregarRespuestaForo pantalla = Robolectric.buildActivity(AgregarRespuestaForo.class, intent).setup().get();
		pantalla.findViewById(R.id.btn_agregar).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(pantalla.isFinishing());

		((EditText) pantalla.findViewById(R.id.respuesta)).setText("Actually = en realidad");
		pantalla.findViewById(R.id.btn_agregar).performClick();
		esperar(pantalla::isFinishing);
		ListView respuestas = lista(ForoVerRespuestasActivity.class, new Intent().putExtra("pregunta_id", 12), 2);
		assertEquals("Actually = en realidad", texto(fila(respuestas, 2), R.id.foroInfoEspanol));

		servidor.detener();
		pantalla = Robolectric.buildActivity(AgregarRespuestaForo.class, intent).setup().get();
		((EditText) pantalla.findViewById(R.id.respuesta)).setText("Actually = de hecho");
		pantalla.findViewById(R.id.btn_agregar).performClick();
		esperarDialogo("No Internet connection");
		assertFalse(pantalla.isFinishing());
	}

	@Test
	public void laBusquedaConCadaFiltro() {
		// Only whether columns 0 and 1 are empty matters: a non-empty column 0 ticks the official
		// filter and a non-empty column 1 ticks the title-only filter. Column 2 holds the expected
		// titles for the query "present perfect".
		String[][] casos = { { "", "", "Present perfect|Phrasal verbs|Present perfect o past simple|" },
				{ "oficial", "", "Present perfect|Phrasal verbs|" },
				{ "", "titulo", "Present perfect|Present perfect o past simple|" } };
		for (String[] caso : casos) {
			AgregarBusquedaForo pantalla = Robolectric.buildActivity(AgregarBusquedaForo.class).setup().get();
			assertEquals("Search", ((android.widget.Button) pantalla.findViewById(R.id.btn_agregar)).getText().toString());
			((EditText) pantalla.findViewById(R.id.busqueda)).setText("present perfect");
			((CheckBox) pantalla.findViewById(R.id.oficial_tb)).setChecked(!caso[0].isEmpty());
			((CheckBox) pantalla.findViewById(R.id.solotitulo_tb)).setChecked(!caso[1].isEmpty());
			pantalla.findViewById(R.id.btn_agregar).performClick();
			// The search form finishes at once and starts ForoBuscarActivity; that start intent is
			// reused to open the result list.
			assertTrue(pantalla.isFinishing());
			ListView resultados = lista(ForoBuscarActivity.class, shadowOf(pantalla).getNextStartedActivity(), 0);
			assertEquals(caso[2], titulos(resultados));
		}
	}

	/** El Timer del servicio es estatico: se vacia para que no corra en las pruebas siguientes. */
	@After
	public void nuevoTimer() throws Exception {
		// Reflection reaches the static field "timer". Cancelling drops its pending tasks, and a
		// new Timer is stored because a cancelled java.util.Timer throws IllegalStateException on
		// schedule.
		Field f = NotificacionRespuesta.class.getDeclaredField("timer");
		f.setAccessible(true);
		((Timer) f.get(null)).cancel();
		f.set(null, new Timer());
	}

	/** Espera que el Timer del servicio termine lo que tiene pendiente ahora. */
	private static void esperarServicio() throws Exception {
		Field f = NotificacionRespuesta.class.getDeclaredField("timer");
		f.setAccessible(true);
		// A Timer runs tasks one by one on a single thread, in order of due time, so this task due
		// in 100 ms runs only after tasks due sooner have finished. The latch waits up to 15
		// seconds and the assertion fails on timeout.
		CountDownLatch hecho = new CountDownLatch(1);
		((Timer) f.get(null)).schedule(new TimerTask() {
			public void run() {
				hecho.countDown();
			}
		}, 100);
		assertTrue(hecho.await(15, TimeUnit.SECONDS));
	}

	/** Las fechas del foro van por segundos: lo que sigue queda despues de lo anterior. */
	private static void siguienteSegundo() {
		// Waits for the whole-second clock to change; for example, a call at 1000.7 s returns once
		// the clock reaches 1001 s, so the next forum post gets a later timestamp than the
		// previous one.
		long segundo = System.currentTimeMillis() / 1000;
		esperar(() -> System.currentTimeMillis() / 1000 > segundo);
	}

	private static int preguntaQueAbre(Notification aviso) {
		// Reads the pregunta_id that the notification's PendingIntent would deliver.
		return shadowOf(aviso.contentIntent).getSavedIntent().getIntExtra("pregunta_id", 0);
	}

	@Test
	public void elServicioAvisaLasRespuestasNuevasDeLasConsultasSuscritas() throws Exception {
		// Questions 10, 12 and 13 are subscribed after the sync, and replies are sent in a later
		// second. Question 13 gets no reply yet.
		sincronizar();
		Sistema.getSistema(contexto).agregarParaNotificar(10, null);
		Sistema.getSistema(contexto).agregarParaNotificar(12, null);
		Sistema.getSistema(contexto).agregarParaNotificar(13, null);
		siguienteSegundo();
		assertTrue(Foro.mandarRespuesta(contexto, 10, "Have you ever...?"));
		assertTrue(Foro.mandarRespuesta(contexto, 12, "Actually = en realidad"));

		NotificationManager notificaciones = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating the service starts a check. Replies to 10 and 12 give one notification whose
		// text joins both titles and which opens question 12.
		Robolectric.buildService(NotificacionRespuesta.class).create();
		esperarServicio();
		assertEquals(1, shadowOf(notificaciones).size());
		Notification aviso = shadowOf(notificaciones).getAllNotifications().get(0);
		assertEquals("Present perfect, False friends", shadowOf(aviso).getContentText().toString());
		Intent abre = shadowOf(aviso.contentIntent).getSavedIntent();
		assertEquals(ForoVerRespuestasActivity.class.getName(), abre.getComponent().getClassName());
		assertEquals(12, abre.getIntExtra("pregunta_id", 0));

		// Un aviso posterior abre su consulta y el anterior, sin leer, sigue abriendo la suya
		siguienteSegundo();
		// A reply to 13 in a later second leads to a second notification, found under id 13, while
		// the first one still opens 12.
		assertTrue(Foro.mandarRespuesta(contexto, 13, "Past simple"));
		Robolectric.buildService(NotificacionRespuesta.class).create();
		esperarServicio();
		assertEquals(2, shadowOf(notificaciones).size());
		assertEquals(13, preguntaQueAbre(shadowOf(notificaciones).getNotification(13)));
		assertEquals(12, preguntaQueAbre(aviso));

		// After all notifications are cleared, another run posts nothing, so replies already
		// notified are not reported again.
		notificaciones.cancelAll();
		Robolectric.buildService(NotificacionRespuesta.class).create();
		esperarServicio();
		assertEquals(0, shadowOf(notificaciones).size());
	}
}
