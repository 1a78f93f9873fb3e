/*
 * Robolectric tests of VerOpcionesActivity, which lists one phrase's options from the Opcion
 * table. Each test syncs first and then inserts options directly, so the phrase exists and the
 * options are known. The first test checks filtering by phrase, the formality label, and a
 * favourite that survives a screen restart. The second checks that recycled rows reset the
 * favourite and audio icons, and that the audio player plays and is later released.
 */
package uy.edu.veldelor.aplicacionmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import uy.edu.veldelor.aplicacionmovil.grafica.comunes.VerOpcionesActivity;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Opcion;

/** Las opciones de una frase, de la tabla Opciones. */
public class OpcionesTest extends PruebaApp {

	@Test
	public void lasOpcionesDeUnaFraseConFormalidadYFavoritoQueSeGuarda() {
		sincronizar();
		Opcion opcion = new Opcion(contexto);
		// The fourth argument ties options 1 and 2 to phrase 1 and option 3 to phrase 5, so the
		// screen for phrase 1 lists 2 rows. Option 1's sixth value, 3, is shown as "Informal".
		opcion.insert(1, "Buenas", "Good day", 1, "NO", 3, "");
		opcion.insert(2, "Mucho gusto", "Pleased to meet you", 1, "NO", 1, "");
		opcion.insert(3, "Buen viaje", "Have a nice trip", 5, "NO", 2, "");

		Intent intent = new Intent(contexto, VerOpcionesActivity.class).putExtra("FRASE_ID", 1);
		ActivityController<VerOpcionesActivity> controlador = Robolectric.buildActivity(VerOpcionesActivity.class, intent).setup();
		VerOpcionesActivity pantalla = controlador.get();
		// The title is phrase 1's English text as it stands in the local data after the sync.
		assertEquals("Good morning, how do you do?",
				((TextView) pantalla.findViewById(R.id.escenario_titulo)).getText().toString());
		ListView lista = pantalla.findViewById(R.id.lista_opciones);
		assertEquals(2, lista.getAdapter().getCount());
		View buenas = lista.getAdapter().getView(0, null, lista);
		assertEquals("Good day", ((TextView) buenas.findViewById(R.id.opcionInfoIngles)).getText().toString());
		assertEquals("Informal", ((TextView) buenas.findViewById(R.id.lista_texto_formalidad)).getText().toString());

		// The click marks only option 1 as favourite. The lifecycle pass that follows restarts the
		// screen, and the rebuilt row must then show the selected icon read back from the table.
		buenas.findViewById(R.id.icono_favoritos).performClick();
		assertTrue(opcion.isFavorito(1));
		assertFalse(opcion.isFavorito(2));
		controlador.pause().stop().restart().start().resume();

		lista = pantalla.findViewById(R.id.lista_opciones);
		ImageView favorito = lista.getAdapter().getView(0, null, lista).findViewById(R.id.icono_favoritos);
		assertEquals(R.drawable.ic_escenarios_opciones_favoritos_select, shadowOf(favorito.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void unaFilaReusadaMuestraSuOpcionYElAudioSuena() throws Exception {
		sincronizar();
		String audio = "http://www.servicios.example/home/wp-content/uploads/audio/opcion2.wav";
		new Opcion(contexto).insert(1, "Buenas", "Good day", 1, "SI", 3, "");
		new Opcion(contexto).insert(2, "Mucho gusto", "Pleased to meet you", 1, "NO", 1, audio);
		// The audio address is handed to AudioTest before the screen loads.
		AudioTest.conocer(audio);
		Intent intent = new Intent(contexto, VerOpcionesActivity.class).putExtra("FRASE_ID", 1);
		VerOpcionesActivity pantalla = Robolectric.buildActivity(VerOpcionesActivity.class, intent).setup().get();
		ListView lista = pantalla.findViewById(R.id.lista_opciones);

		// La fila de la favorita sin audio, reusada para la otra opcion, y de vuelta
		View fila = lista.getAdapter().getView(1, lista.getAdapter().getView(0, null, lista), lista);
		assertEquals(R.drawable.ic_escenarios_opciones_favoritos_no_select,
				shadowOf(((ImageView) fila.findViewById(R.id.icono_favoritos)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_escenarios_opciones_audio,
				shadowOf(((ImageView) fila.findViewById(R.id.icono_audio)).getDrawable()).getCreatedFromResId());
		ImageView sinAudio = lista.getAdapter().getView(0, fila, lista).findViewById(R.id.icono_audio);
		assertEquals(null, sinAudio.getDrawable());
		assertFalse(sinAudio.hasOnClickListeners());

		AudioTest.tocar(lista.getAdapter().getView(1, null, lista).findViewById(R.id.icono_audio));
		// campo reads the screen's private mediaPlayer field, so the test can check the player
		// that the click started.
		MediaPlayer sonando = campo(pantalla, "mediaPlayer");
		assertTrue(sonando.isPlaying());
		// Al terminar la pantalla se recarga y deja libre el reproductor anterior
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// END is the state a MediaPlayer reaches after release, so this shows the earlier player
		// was freed.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sonando).getState());
	}
}
