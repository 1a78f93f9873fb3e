package uy.edu.veldelor.aplicacionmovil.negocio;

import android.content.Context;

/**
 * Clase abstracta que sirve de template method para la actualización de datos.
 * Las clases que hereden de esta deben crear el query que necesitan.
 */
public abstract class ActualizarBaseDeDatos implements Runnable {
	protected final String urlServicios = "http://www.servicios.example/home/wp-content/plugins/serviciosweb/";
	/** Método template */
	public boolean ActualizarDatos(Context contexto) {
		// Subclasses override this. The base version updates nothing and reports false.
		return false;
	}
}
