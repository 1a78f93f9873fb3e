/*
 * Tests the news screen against the local Twitter server. The first test checks the tweets and
 * their counts, then the error notice when the server is down. The second test covers favoriting a
 * tweet. The first tap sends the user to the browser to log in. The test follows the login
 * redirect itself and feeds the callback back to the activity. Logged in, it marks two tweets,
 * including one on a recycled row. A JVM-wide CookieHandler records any HTTP request made on the
 * main thread, and the test asserts that none was.
 */
package uy.edu.veldelor.aplicacionmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import uy.edu.veldelor.aplicacionmovil.grafica.comunes.Preferences;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.TwitterActivity;

/** Las noticias y el favorito de un tweet contra el stand-in de Twitter. */
public class TwitterTest extends PruebaApp {
	/** Los pedidos HTTP hechos desde el hilo principal, donde en un dispositivo la pantalla se cae. */
	private final List<String> enHiloPrincipal = new ArrayList<>();

	@Before
	public void vigilarHiloPrincipal() {
		// HttpURLConnection consulta el CookieHandler en el hilo que hace el pedido
		CookieHandler.setDefault(new CookieHandler() {
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> cabeceras) {
				// Only the main thread has the main looper, so requests from background threads
				// are not recorded.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					enHiloPrincipal.add(uri.toString());
				}
				// An empty map adds no cookies, so requests are left as they were.
				return Collections.emptyMap();
			}

			@Override
			public void put(URI uri, Map<String, List<String>> cabeceras) {
			}
		});
	}

	@After
	public void dejarDeVigilar() {
		// The default CookieHandler is global to the JVM, so it is reset to keep this test's hook
		// out of later tests.
		CookieHandler.setDefault(null);
	}

	/** Espera que la carga de tweets ponga un adaptador nuevo en la lista. */
	private static ListView cargados(TwitterActivity pantalla, Object adaptadorAnterior) {
		ListView lista = pantalla.findViewById(R.id.lista_tweets);
		// Each finished load sets a new adapter, so comparing against the previous one tells a
		// reload from the list already shown.
		esperar(() -> lista.getAdapter() != null && lista.getAdapter() != adaptadorAnterior);
		return lista;
	}

	private static TextView vista(ListView lista, int fila, int id) {
		// Passing null as the reused view makes the adapter build a new row each time.
		return lista.getAdapter().getView(fila, null, lista).findViewById(id);
	}

	@Test
	public void lasNoticiasMuestranLosTweetsDeLaCuentaYSinConexionLoAvisan() {
		TwitterActivity pantalla = Robolectric.buildActivity(TwitterActivity.class).setup().get();
		// On the first load there is no previous adapter, so null is passed.
		ListView lista = cargados(pantalla, null);
		assertEquals(3, lista.getAdapter().getCount());
		assertEquals("@cuenta4d", vista(lista, 0, R.id.nombre).getText().toString());
		assertEquals("Phrase of the day: break the ice.", vista(lista, 0, R.id.tweet).getText().toString());
		assertEquals("2", vista(lista, 0, R.id.retweets).getText().toString());
		assertEquals("2", vista(lista, 0, R.id.favourites).getText().toString());
		// Row 2's date is checked only for its year, which leaves the rest of the shown date
		// format unconstrained.
		assertTrue(vista(lista, 2, R.id.fecha).getText().toString().contains("2026"));

		servidor.detener();
		// A new activity is built because the server is now stopped, so its load fails.
		pantalla = Robolectric.buildActivity(TwitterActivity.class).setup().get();
		ViewGroup error = pantalla.findViewById(R.id.layout_error);
		// The error view is added in the background, so the test waits until the nested TextView
		// exists before reading it.
		esperar(() -> error.getChildAt(0) instanceof ViewGroup
				&& ((ViewGroup) error.getChildAt(0)).getChildAt(0) instanceof TextView);
		assertEquals("No Internet connection",
				((TextView) ((ViewGroup) error.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void elFavoritoPideIngresarYLuegoMarcaElTweet() throws Exception {
		// The controller is kept so the test can pause, stop and later resume the same activity
		// around the browser step.
		ActivityController<TwitterActivity> controlador = Robolectric.buildActivity(TwitterActivity.class).setup();
		TwitterActivity pantalla = controlador.get();
		ListView lista = cargados(pantalla, null);

		lista.getAdapter().getView(1, null, lista).findViewById(R.id.fav_icon).performClick();
		// Fetching the request token runs in the background, so the test waits for the browser
		// intent.
		esperar(() -> shadowOf(pantalla).peekNextStartedActivity() != null);
		Intent navegador = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navegador.getAction());
		assertEquals(List.of(), enHiloPrincipal);
		// El navegador es del anfitrion: aqui se abre la pagina de ingreso y se sigue su redireccion.
		controlador.pause().stop();
		// The test opens the login page itself, in place of the browser.
		HttpURLConnection pagina = (HttpURLConnection) new URL(navegador.getDataString()).openConnection();
		// Redirects are not followed, so the Location header with the callback and its verifier
		// can be read.
		pagina.setInstanceFollowRedirects(false);
		String callback = pagina.getHeaderField("Location");
		assertTrue(callback, callback.startsWith("contentenglish:///"));
		// The test's own request above runs on the test thread, which Robolectric treats as the
		// main thread, so it is cleared before the app is checked again.
		enHiloPrincipal.clear();
		Object anterior = lista.getAdapter();
		// The callback arrives as a new VIEW intent, then the activity restarts and resumes, as
		// when coming back from the browser.
		controlador.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback))).restart().resume();
		lista = cargados(pantalla, anterior);
		// Exchanging the verifier must have stored an access token before the reload finished.
		assertNotNull(Preferences.getAccessToken(pantalla));

		anterior = lista.getAdapter();
		View nuevo = lista.getAdapter().getView(1, null, lista);
		assertEquals("1", ((TextView) nuevo.findViewById(R.id.retweets)).getText().toString());
		// Row 1 is not green and row 0 is, which ties the green to the retweet state of the
		// logged-in reader.
		assertNotEquals(Color.GREEN, ((TextView) nuevo.findViewById(R.id.retweets)).getCurrentTextColor());
		assertEquals(Color.GREEN, vista(lista, 0, R.id.retweets).getCurrentTextColor());
		// Now logged in, the tap marks the favorite directly and triggers a reload instead of
		// opening the browser.
		nuevo.findViewById(R.id.fav_icon).performClick();
		lista = cargados(pantalla, anterior);
		TextView favoritos = vista(lista, 1, R.id.favourites);
		assertEquals("1", favoritos.getText().toString());
		assertEquals(Color.GREEN, favoritos.getCurrentTextColor());

		// La fila del favorito reusada para un tweet no marcado: sin verde, y tocarla lo marca
		anterior = lista.getAdapter();
		// Row 1's view, already green from the favorite, is passed as the reused view for row 2,
		// so the adapter must reset the color for an unmarked tweet.
		View reusada = lista.getAdapter().getView(2, lista.getAdapter().getView(1, null, lista), lista);
		assertNotEquals(Color.GREEN, ((TextView) reusada.findViewById(R.id.favourites)).getCurrentTextColor());
		reusada.findViewById(R.id.fav_icon).performClick();
		lista = cargados(pantalla, anterior);
		assertEquals("6", vista(lista, 2, R.id.favourites).getText().toString());
		// The whole flow after the callback must have made no request on the main thread.
		assertEquals(List.of(), enHiloPrincipal);
	}
}
