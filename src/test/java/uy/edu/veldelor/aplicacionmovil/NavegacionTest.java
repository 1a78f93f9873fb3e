/*
 * Robolectric tests of navigation shared by the screens, using VerEscenariosActivity as host. They
 * open the side drawer from the action bar and check each drawer row's icon and target screen, the
 * options menu entries, and the bar icon that returns to the desktop. A second test checks the
 * text shown by the notification receiver screen.
 */
package uy.edu.veldelor.aplicacionmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import uy.edu.veldelor.aplicacionmovil.grafica.comunes.ConfiguracionActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.EscritorioActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.TwitterActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.VerEscenariosActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.VerFavoritosActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.acercade.AcercaDeActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.diccionario.DiccionarioActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro.ForoTemasActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro.NotificationReceiverActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.traductor.TraductorActivity;

/** El menu lateral y la barra de cada pantalla, y la pantalla del aviso de respuestas. */
public class NavegacionTest extends PruebaApp {

	@Test
	public void elMenuLateralAbreCadaPantallaYLaBarraVuelveAlInicio() {
		VerEscenariosActivity pantalla = Robolectric.buildActivity(VerEscenariosActivity.class).setup().get();
		DrawerLayout cajon = pantalla.findViewById(R.id.drawer_layout);
		ListView menu = pantalla.findViewById(R.id.left_drawer);

		pantalla.findViewById(R.id.actionbar_menu).performClick();
		// The drawer opens with an animation. Each step advances the main looper by 16 ms and
		// calls computeScroll to move it on, for up to 40 steps (640 ms), and the loop stops as
		// soon as the drawer is open.
		for (int i = 0; i < 40 && !cajon.isDrawerOpen(menu); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			cajon.computeScroll();
		}
		assertTrue(cajon.isDrawerOpen(menu));

		// Screens and icons are paired with drawer rows by index, and the adapter must hold
		// exactly as many rows as there are screens: 9.
		Class<?>[] pantallas = { EscritorioActivity.class, TraductorActivity.class, DiccionarioActivity.class,
				VerEscenariosActivity.class, VerFavoritosActivity.class, ForoTemasActivity.class,
				TwitterActivity.class, ConfiguracionActivity.class, AcercaDeActivity.class };
		int[] iconos = { R.drawable.ic_menu_lateral_4d, R.drawable.ic_menu_lateral_traductor,
				R.drawable.ic_menu_lateral_diccionario, R.drawable.ic_menu_lateral_escenarios,
				R.drawable.ic_menu_lateral_favoritos, R.drawable.ic_menu_lateral_foro, R.drawable.ic_menu_lateral_noticias,
				R.drawable.ic_menu_lateral_configuracion, R.drawable.ic_menu_lateral_acercade };
		assertEquals(pantallas.length, menu.getAdapter().getCount());
		for (int i = 0; i < pantallas.length; i++) {
			View fila = menu.getAdapter().getView(i, null, menu);
			assertEquals(iconos[i],
					shadowOf(((ImageView) fila.findViewById(R.id.imagen_icono)).getDrawable()).getCreatedFromResId());
			// The position is passed as the id too; each click starts one activity, which
			// getNextStartedActivity consumes before the next row is clicked.
			menu.performItemClick(fila, i, i);
			Intent abierta = shadowOf(pantalla).getNextStartedActivity();
			assertEquals(pantallas[i].getName(), abierta.getComponent().getClassName());
		}
		// Row 5 is the forum row, and its label text must be "Forum".
		assertEquals("Forum", ((TextView) menu.getAdapter().getView(5, null, menu)
				.findViewById(R.id.actionbar_titulo)).getText().toString());

		// A RoboMenu is built by hand, so onCreateOptionsMenu fills it and the settings and about
		// items can be selected directly.
		Menu opciones = new RoboMenu(pantalla);
		assertTrue(pantalla.onCreateOptionsMenu(opciones));
		pantalla.onOptionsItemSelected(opciones.findItem(R.id.settings));
		assertEquals(ConfiguracionActivity.class.getName(),
				shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
		pantalla.onOptionsItemSelected(opciones.findItem(R.id.acercade));
		assertEquals(AcercaDeActivity.class.getName(),
				shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());

		// The bar icon must open the desktop with FLAG_ACTIVITY_CLEAR_TOP and finish the current
		// screen; masking checks that flag alone, whatever other flags are set.
		pantalla.findViewById(R.id.actionbar_icono).performClick();
		Intent inicio = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(EscritorioActivity.class.getName(), inicio.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, inicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(pantalla.isFinishing());
	}

	@Test
	public void laPantallaDeNotificacionMuestraSuAviso() {
		NotificationReceiverActivity pantalla = Robolectric.buildActivity(NotificationReceiverActivity.class).setup().get();
		android.view.ViewGroup contenido = pantalla.findViewById(android.R.id.content);
		// The notice is read as the first child of the content view's first child, so this lookup
		// depends on that nesting in the screen's layout.
		TextView aviso = (TextView) ((android.view.ViewGroup) contenido.getChildAt(0)).getChildAt(0);
		assertEquals("There are new replies in the forum", aviso.getText().toString());
	}
}
