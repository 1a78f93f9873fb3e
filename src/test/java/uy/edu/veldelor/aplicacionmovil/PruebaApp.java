package uy.edu.veldelor.aplicacionmovil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.Servidor;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

/**
 * Base de las pruebas: cada una con la app recien instalada y el stand-in de stubs/ como proxy de
 * la JVM, que es como la app llega a sus servidores aqui.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {
	protected Servidor servidor;
	protected Context contexto;

	@Before
	public void prepararApp() throws Exception {
		// La app abre y cierra muchos Helper: sin esto cada uno llena el registro de avisos.
		dalvik.system.CloseGuard.setEnabled(false);
		olvidar(Sistema.class, "_sistema");
		olvidar(Escenarios.class, "_escenarios");
		contexto = RuntimeEnvironment.getApplication();
		servidor = iniciarServidor();
	}

	@After
	public void detenerServidor() {
		servidor.detener();
	}

	/**
	 * Inicia el stand-in y lo pone como proxy HTTP de la JVM. twitter4j va por HTTP a la API y al
	 * OAuth de Twitter sin proxy propio, es decir por el de la JVM.
	 */
	public static Servidor iniciarServidor() throws Exception {
		Servidor s = Servidor.iniciar("stubs/datos");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.getPuerto()));
		System.setProperty("twitter4j.http.proxyHost", "");
		System.setProperty("twitter4j.restBaseURL", "http://api.twitter.com/1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", "http://api.twitter.com/oauth/request_token");
		System.setProperty("twitter4j.oauth.accessTokenURL", "http://api.twitter.com/oauth/access_token");
		System.setProperty("twitter4j.oauth.authorizationURL", "http://api.twitter.com/oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", "http://api.twitter.com/oauth/authenticate");
		return s;
	}

	/** Lo que hace el escritorio al abrirse: trae el acerca de y los escenarios del stand-in. */
	protected void sincronizar() {
		Sistema.actualizarAcercaDe(contexto);
		Sistema.actualizarEscenarios(contexto);
	}

	/** Un campo de una pantalla, para ver su estado. */
	@SuppressWarnings("unchecked")
	protected static <T> T campo(Object objeto, String nombre) throws Exception {
		Field f = objeto.getClass().getDeclaredField(nombre);
		f.setAccessible(true);
		return (T) f.get(objeto);
	}

	/** Pulsa el boton de un dialogo y procesa su efecto. */
	protected static void pulsar(android.app.AlertDialog dialogo, int boton) {
		dialogo.getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Los singletons de la app guardan el contexto de una prueba anterior. */
	private static void olvidar(Class<?> clase, String campo) throws Exception {
		Field f = clase.getDeclaredField(campo);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Procesa el hilo principal hasta que se cumpla la condicion (trabajo en segundo plano). */
	protected static void esperar(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > fin) {
				throw new AssertionError("no se cumplio a tiempo");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
