/*
 * Checks the audio icons on the favorites, phrases and dictionary screens. A first tap starts
 * playback and a second tap stops it. The phrases screen must release its player when it comes
 * back, and a player error must show an alert. Playback runs on Robolectric's ShadowMediaPlayer:
 * conocer registers a clip that takes one second to prepare, tocar clicks and then advances the
 * main looper by that second, and campo reads the screen's mediaPlayer field.
 */
package uy.edu.veldelor.aplicacionmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import uy.edu.veldelor.aplicacionmovil.grafica.comunes.VerFavoritosActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.VerFrasesActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.diccionario.DiccionarioActivity;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Frase;

/** Tocar un audio lo reproduce y tocarlo mientras suena lo detiene. MediaPlayer es el dispositivo. */
public class AudioTest extends PruebaApp {
	private static final String AUDIOS = "http://www.servicios.example/home/wp-content/uploads/audio/";

	/** Un audio de un minuto que tarda un segundo en estar listo, como uno que llega por la red. */
	static void conocer(String url) {
		// MediaInfo(60000, 1000) is a 60 s clip with a 1 s preparation delay. This is why tocar
		// idles for one second and why the dictionary test idles 61 s to let a clip run to its
		// end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 1000));
	}

	/** Toca un audio: el hilo principal no espera a que este listo; un segundo despues suena. */
	static void tocar(View audio) {
		long antes = SystemClock.uptimeMillis();
		audio.performClick();
		// The click must return in under a second, before the preparation delay has passed, which
		// shows that preparing the audio does not block the main thread.
		assertTrue(SystemClock.uptimeMillis() - antes < 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void frase1ConAudio() {
		// Rewrites phrase 1 of scenario 1 and situation 1 with an audio URL under AUDIOS, then
		// registers that URL so the shadow player can prepare it.
		new Frase(contexto).update(1, "Buenos días, ¿cómo está usted?", "Good morning, how do you do?", 1, "SI", 1,
				AUDIOS + "1.wav", 2);
		conocer(AUDIOS + "1.wav");
	}

	@Test
	public void enFavoritosElSegundoToqueDetieneElAudio() throws Exception {
		sincronizar();
		frase1ConAudio();
		VerFavoritosActivity pantalla = Robolectric.buildActivity(VerFavoritosActivity.class).setup().get();
		ListView lista = pantalla.findViewById(R.id.lista_escenarios);
		View frase = ((android.view.ViewGroup) lista.getAdapter().getView(0, null, lista).findViewById(R.id.layout_lista)).getChildAt(0);

		tocar(frase.findViewById(R.id.icono_audio));
		// The field is read after the first tap, so the test holds the exact player that started;
		// the second tap must stop that same object.
		MediaPlayer sonando = campo(pantalla, "mediaPlayer");
		assertTrue(sonando.isPlaying());
		tocar(frase.findViewById(R.id.icono_audio));
		assertFalse(sonando.isPlaying());
		assertFalse(((MediaPlayer) campo(pantalla, "mediaPlayer")).isPlaying());
		// La recarga deja libre el reproductor anterior
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sonando).getState());
	}

	@Test
	public void enLasFrasesElAudioSuenaYAlVolverHayOtroReproductor() throws Exception {
		sincronizar();
		frase1ConAudio();
		Intent intent = new Intent(contexto, VerFrasesActivity.class).putExtra("ESCENARIO_ID", 1).putExtra("SITUACION_ID", 1);
		ActivityController<VerFrasesActivity> controlador = Robolectric.buildActivity(VerFrasesActivity.class, intent).setup();
		ListView lista = controlador.get().findViewById(R.id.lista_opciones);
		// Here phrase 1 is child 1 of the layout, because another phrase of this situation comes
		// before it in the list.
		View frase = ((android.view.ViewGroup) lista.getAdapter().getView(0, null, lista).findViewById(R.id.layout_lista)).getChildAt(1);

		tocar(frase.findViewById(R.id.icono_audio));
		MediaPlayer sonando = campo(controlador.get(), "mediaPlayer");
		assertTrue(sonando.isPlaying());
		// Taking the activity through pause, stop, restart and resume must leave the old player in
		// the END state, so the returning screen does not keep using it.
		controlador.pause().stop().restart().resume();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sonando).getState());
	}

	@Test
	public void enElDiccionarioElSegundoToqueDetieneElAudioYUnErrorSeAvisa() throws Exception {
		conocer(AUDIOS + "house.wav");
		DiccionarioActivity pantalla = Robolectric.buildActivity(DiccionarioActivity.class).setup().get();
		((TextView) pantalla.findViewById(R.id.buscar)).setText("house");
		pantalla.findViewById(R.id.imagen_lupa).performClick();
		View palabra = DiccionarioTest.resultado((RelativeLayout) pantalla.findViewById(R.id.layout_significado), R.id.palabra);
		// The player is fetched before any tap, so every tap below must reuse this one player
		// rather than create a new one.
		MediaPlayer reproductor = campo(pantalla, "mediaPlayer");
		// Como en un dispositivo: setDataSource fuera del estado inicial no se acepta
		shadowOf(reproductor).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

		tocar(palabra.findViewById(R.id.imagen_audio));
		assertTrue(reproductor.isPlaying());
		tocar(palabra.findViewById(R.id.imagen_audio));
		assertFalse(reproductor.isPlaying());

		tocar(palabra.findViewById(R.id.imagen_audio));
		// Idling 61 s outlasts the 60 s clip, so playback ends on its own. The next tap must then
		// start the same player again while invalid-state calls are emulated as on a device.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(reproductor.isPlaying());
		tocar(palabra.findViewById(R.id.imagen_audio));
		assertTrue(reproductor.isPlaying());
		// An unknown media error raised through the shadow must make the screen show an alert
		// titled Error en el Audio.
		shadowOf(reproductor).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("Error en el Audio", shadowOf(error).getTitle().toString());
	}
}
