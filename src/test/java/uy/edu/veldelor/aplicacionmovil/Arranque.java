/*
 * Opens the desktop activity under Robolectric with native graphics and waits for its loading
 * dialog to close. It then prints the non-empty text of each visible TextView reachable through
 * visible parents, and draws the window into a PNG saved as target/escritorio.png.
 */
package uy.edu.veldelor.aplicacionmovil;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import uy.edu.veldelor.aplicacionmovil.grafica.comunes.EscritorioActivity;

/**
 * El arranque de la app (el comando de arranque del README): abre el escritorio en Robolectric,
 * su anfitrion, contra el stand-in de stubs/; escribe lo que muestra la pantalla y la guarda como
 * target/escritorio.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque extends PruebaApp {

	@Test
	public void abrirEscritorio() throws Exception {
		EscritorioActivity escritorio = Robolectric.buildActivity(EscritorioActivity.class).setup().get();
		// The latest dialog shown during setup is taken to be the loading dialog, so the wait
		// below ends once that dialog stops showing.
		Dialog cargando = ShadowDialog.getLatestDialog();
		System.out.println("Escritorio abierto; sincronizando con el stand-in en el puerto " + servidor.getPuerto());
		esperar(() -> !cargando.isShowing());

		View raiz = escritorio.getWindow().getDecorView();
		System.out.println("La pantalla muestra:");
		mostrar(raiz);
		// The bitmap uses the decor view's laid-out width and height, so it can only be created
		// after setup has measured and laid out the window.
		Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagen));
		try (FileOutputStream png = new FileOutputStream("target/escritorio.png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Captura: target/escritorio.png");
	}

	private static void mostrar(View v) {
		// An invisible or gone view returns before its children are visited, so nothing inside a
		// hidden container is printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				mostrar(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
