/*
 * Checks the settings screen. Picking the second language item stores Spanish, applies it and
 * restarts the settings screen, and a screen that was already open restarts itself when it comes
 * back. A nickname typed in the dialog is saved trimmed and may be empty. The default Locale is
 * restored after each test because the language choice changes it for the whole JVM.
 */
package uy.edu.veldelor.aplicacionmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import uy.edu.veldelor.aplicacionmovil.grafica.comunes.ConfiguracionActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.Preferences;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.VerEscenariosActivity;

/** Idioma y apodo. */
public class ConfiguracionTest extends PruebaApp {
	/**
	 * Captured when the test instance is created, before the test changes the default locale.
	 */
	private final Locale inicial = Locale.getDefault();

	@After
	public void restaurarIdioma() {
		Locale.setDefault(inicial);
	}

	@Test
	public void elIdiomaElegidoSeGuardaSeAplicaYLasOtrasPantallasLoSiguen() {
		ActivityController<VerEscenariosActivity> otra = Robolectric.buildActivity(VerEscenariosActivity.class).setup();
		// The other screen is paused and stopped before the language changes, so the checks
		// further down show how it reacts when it resumes.
		otra.pause().stop();
		ConfiguracionActivity config = Robolectric.buildActivity(ConfiguracionActivity.class).setup().get();

		config.findViewById(R.id.boton_idiomas).performClick();
		// Item 1 of the language list is the choice that stores es.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		assertEquals("es", Preferences.getLocale(config));
		assertEquals("es", Locale.getDefault().getLanguage());
		assertEquals("Escenarios", config.getString(R.string.escenarios));
		assertTrue(config.isFinishing());
		assertEquals(ConfiguracionActivity.class.getName(),
				shadowOf(config).getNextStartedActivity().getComponent().getClassName());

		otra.restart().start().resume();
		assertTrue(otra.get().isFinishing());
		assertEquals(VerEscenariosActivity.class.getName(),
				shadowOf(otra.get()).getNextStartedActivity().getComponent().getClassName());

		// Arranque en frio con el telefono en ingles: se abre una vez, ya en espanol
		Locale.setDefault(Locale.ENGLISH);
		// A screen created fresh after the locale is set to English must not finish, so the stored
		// language is applied when the screen is created, with no restart.
		VerEscenariosActivity fria = Robolectric.buildActivity(VerEscenariosActivity.class).setup().get();
		assertFalse(fria.isFinishing());
		assertEquals("Escenarios", fria.getString(R.string.escenarios));
	}

	@Test
	public void elApodoSeGuardaSinEspaciosYPuedeQuedarVacio() {
		ConfiguracionActivity config = Robolectric.buildActivity(ConfiguracionActivity.class).setup().get();
		assertFalse(config.findViewById(R.id.actionbar_menu).isShown());
		TextView apodo = config.findViewById(R.id.apodo);

		// Each case pairs the typed text with the expected saved value: surrounding spaces are
		// removed, and input made only of spaces saves an empty nickname.
		for (String[] caso : new String[][] { { "  Pepe  ", "Pepe" }, { "   ", "" } }) {
			config.findViewById(R.id.boton_apodos).performClick();
			AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialogo).getView()).setText(caso[0]);
			dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling the main looper lets the work posted by the OK click run before the stored
			// nickname and the label are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(caso[1], Preferences.getNickname(config));
			assertEquals(caso[1], apodo.getText().toString());
		}
	}
}
