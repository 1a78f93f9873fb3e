package uy.edu.veldelor.aplicacionmovil.negocio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.ActualizarBaseDeDatosEscenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.IEscenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.acercade.ActualizarBaseDeDatosAcercaDe;

/**
 * SINGLETON
 * 
 * Clase para interactuar con la tabla de confíguraciones del sistema.
 * 
 */
public class Sistema extends Helper {
	private static Sistema _sistema = null;
	private IEscenarios _escenarios;

	/**
	 * Crea la instancia e inicia los datos del sistema.
	 */
	private Sistema(Context context) {
		super(context);
		// Runs on every construction. After the first run the row with _id 0 exists, and insert
		// returns -1 instead of throwing, so stored data is kept.
		iniciarSistema(); // inicia los datos del sistema.
	}

	/**
	 * Devuelve la instancia del sistema.
	 */
	public static Sistema getSistema(Context context) {
		if (_sistema == null) {
			_sistema = new Sistema(context);
		}
		return _sistema;
	}

	/**
	 * Obtiene el cursor a los datos del sistema.
	 */
	public Cursor getAllSistema() {
		// The caller owns the returned cursor. It must move it to a row before using the getters
		// that read by column index.
		Cursor c_sistema = getReadableDatabase().rawQuery(
				"SELECT * FROM Sistema", null);
		if (c_sistema.getCount() <= 0) { // si no hay datos inicia el sistema
			iniciarSistema(); // lo vuelve a intentar
			c_sistema.close();
			c_sistema = getReadableDatabase().rawQuery(
					"SELECT * FROM Sistema", null);
		}
		return c_sistema;
	}

	/** Inicia los datos del sistema */
	private void iniciarSistema() {
		try {
			ContentValues cv = new ContentValues();
			// A fixed _id of 0 keeps a single row, which agregarParaNotificar updates through
			// "_id=0".
			cv.put("_id", 0); // identificador constate
			// 1900-01-01 00:00:00 marks that no update has happened yet. agregarParaNotificar
			// compares against this value.
			cv.put("fecha_actualizacion", "1900-01-01 00:00:00");
			cv.put("fecha_actualizacion_foro", "1900-01-01 00:00:00");
			cv.put("acerca_de_espanol", "Acerca de...");
			cv.put("acerca_de_ingles", "About us...");
			// Generated only when the row is first inserted. Later inserts fail, so the id stays
			// the same for the install.
			cv.put("id_usuario", UUID.randomUUID().toString());

			// "sistema" matches the table "Sistema" because SQLite table names ignore case.
			getWritableDatabase().insert("sistema", "_id", cv);
		} catch (Exception ex) {
			Log.d("ERROR", "no se pudo iniciar");
		}
	}

	/** Devuelve la fecha de actualización. */
	public Date getFechaActualizacion(Cursor c) {
		// kk is hour 1–24, so midnight is written as 24:00:00 and read back as hour 0 of the same
		// day.
		SimpleDateFormat formatoDelTexto = new SimpleDateFormat(
				"yyyy-MM-dd kk:mm:ss");
		String strFecha = c.getString(1); // lee la fecha en texto
		// If parsing fails, the current time is returned instead.
		Date fecha = new Date();
		try {
			fecha = formatoDelTexto.parse(strFecha); // pasa de texto a tipo date
		} catch (ParseException ex) {
			Log.d("Sistema",
					"Error al leer la fecha del sistema: " + ex.getMessage());
		}
		return fecha;
	}

	/**
	 * Devuelve la fecha de actualización del foro del usuario.
	 */
	public Date getFechaActualizacionForo(Cursor c) {
		SimpleDateFormat formatoDelTexto = new SimpleDateFormat(
				"yyyy-MM-dd kk:mm:ss");
		String strFecha = c.getString(2); // lee la fecha de la tabla.
		Date fecha = new Date();
		try {
			fecha = formatoDelTexto.parse(strFecha); // pasa de texto a tipo
														// date
		} catch (ParseException ex) {
			Log.d("Sistema",
					"Error al leer la fecha del sistema: " + ex.getMessage());
		}
		return fecha;
	}

	/**
	 * Coloca en la tabla la fecha de actualización del foro.
	 */
	public void setFechaActualizacionForo(Cursor c, Date fecha) {
		// The id is read as text and parsed. For the single row, this builds the filter "_id=0".
		int id = Integer.parseInt(c.getString(0));
		SimpleDateFormat formatoDeFecha = new SimpleDateFormat(
				"yyyy-MM-dd kk:mm:ss");
		String strFilter = "_id=" + id;
		ContentValues args = new ContentValues();
		args.put("fecha_actualizacion_foro", formatoDeFecha.format(fecha));
		getWritableDatabase().update("sistema", args, strFilter, null);
	}

	/**
	 * Coloca en la tabla la fecha de actualización de los datos.
	 */
	public void setFechaActualizacion(Cursor c, Date fecha) {
		int id = Integer.parseInt(c.getString(0));
		SimpleDateFormat formatoDeFecha = new SimpleDateFormat(
				"yyyy-MM-dd kk:mm:ss");
		String strFilter = "_id=" + id;
		ContentValues args = new ContentValues();
		args.put("fecha_actualizacion", formatoDeFecha.format(fecha));
		getWritableDatabase().update("sistema", args, strFilter, null);
	}

	/** Actualiza la tabla de escenarios */
	public static boolean actualizarEscenarios(Context context) {
		ActualizarBaseDeDatosEscenarios abde = new ActualizarBaseDeDatosEscenarios(context);
		return abde.ActualizarDatos(context);
	}

	/** Actualiza el acerca de nosotros en el dispositivo */
	public static boolean actualizarAcercaDe(Context context) {
		ActualizarBaseDeDatosAcercaDe abde = new ActualizarBaseDeDatosAcercaDe(
				context);
		return abde.ActualizarDatos(context);
	}

	/**
	 * Devuelve la clase IEscenarios, que se utiliza para consultar información
	 * del los escenarios, situaciones y frases.
	 */
	public IEscenarios getIEscenarios(Context context) {
		// Fetched again on every call so the Escenarios instance is created before use.
		_escenarios = Escenarios.getEscenariosClass(context); // Hay que llamar
																// a esta por si
																// no esta
																// iniciada.
		return _escenarios;
	}

	/**
	 * Borra datos de la tabla dada.
	 * 
	 * @param tabla
	 *            nombre de la tabla
	 */
	public void BorrarDatos(String tabla) {
		// The table name goes into the SQL text as given. Pass only table names created in Helper.
		getWritableDatabase()
				.execSQL("DELETE FROM " + tabla + ";");
	}
	
	/**
	 * Inserta un la id del forum para recibir notificaciones y/o la fecha de su ultimo comentario.
	 * 
	 * @param id_foro id del foro
	 * @param fecha ultima modificación
	 */
	public void agregarParaNotificar(int id_foro, Date fecha) {
		// With a date, only the forum date of row 0 is overwritten. Either way, the forum id is
		// stored afterwards.
		if(fecha!=null) {//Guarda la fecha de la última modificación.
			SimpleDateFormat formatoDeFecha = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss"); 
			String strFilter = "_id=" + 0; //el sistema tiene como id 0
			ContentValues args = new ContentValues();
			args.put("fecha_actualizacion_foro", formatoDeFecha.format(fecha));
			getWritableDatabase().update("sistema", args, strFilter, null);
		}
		else{
			Cursor c_sistema = getReadableDatabase().rawQuery(
					"SELECT * FROM Sistema", null);
			if (c_sistema.getCount() > 0) {
				c_sistema.moveToFirst();
			
				try {
				  Date fechaForo = getFechaActualizacionForo(c_sistema);
				  
				  SimpleDateFormat formatoDelTexto = new SimpleDateFormat(
					"yyyy-MM-dd kk:mm:ss");

				  String strFecha = "1900-01-01 00:00:00";
				  Date fechaInicial = new Date();
			
				  try {
					fechaInicial = formatoDelTexto.parse(strFecha);
				  } catch (ParseException e) {
					e.printStackTrace();
				  }
				
				  // The forum date still holds the 1900 marker, so the general update date is used
				  // in its place.
				  if ((fechaForo.equals(fechaInicial))) {
					fechaForo = getFechaActualizacion(c_sistema);
				  }
				}catch(Exception e){ 
					//id inexistente
					
				}
		    }
			c_sistema.close();
		}
		//Guarda el id_forum
		ContentValues cv = new ContentValues();
		// The forum id is the primary key. Subscribing twice makes the insert return -1, so there
		// is one row per forum.
		cv.put("_id", id_foro); // identificador del foro
		getWritableDatabase().insert("NotificacionForo", "_id", cv);
	}
	
	/**
	 * Elimina la suscripción de un foro.
	 * 
	 * @param id_foro id del foro
	 */
	public void quitarParaNotificar(int id_foro) {
		// Removing an id that is not subscribed deletes nothing.
		getWritableDatabase().delete("NotificacionForo", "_id=" + id_foro, null);
	}
	
	/**
	 * Obtiene los foros a los que se suscribe un usuario.
	 */
	public Cursor consultarParaNotificar() {
		// Cursor a los foros 
		Log.d("Notificaciones", "entro");
		Cursor c_foro = getReadableDatabase().rawQuery("SELECT * FROM NotificacionForo", null);
		return c_foro;
		
	}
	
	/** Obtiene la version en español del acerca de */
	public String getAcercaDeEspanol(Cursor c) {	
		return c.getString(3); // lee el texto
	}
	
	/**
	 * Coloca en la tabla la descripción de la app en español para el
	 * usuario.
	 */
	public void setAcercaDeEspanol(Cursor c, String texto) {
		int id = Integer.parseInt(c.getString(0));
		String strFilter = "_id=" + id;
		ContentValues args = new ContentValues();
		args.put("acerca_de_espanol", texto);
		getWritableDatabase().update("sistema", args, strFilter, null);
	}
		
	/** Obtiene la version en ingles del acerca de */
	public String getAcercaDeIngles(Cursor c) {	
		return c.getString(4); 
	}

	/**
	 * Coloca en la tabla la descripción de la app en ingles para el
	 * usuario.
	 */
	public void setAcercaDeIngles(Cursor c, String texto) {
		int id = Integer.parseInt(c.getString(0));
		String strFilter = "_id=" + id;
		ContentValues args = new ContentValues();
		args.put("acerca_de_ingles", texto);
		getWritableDatabase().update("sistema", args, strFilter, null);
	}
	
	/** Se utiliza en los servicios web para el id_usuario (siempre es el mismo)
	 */
	public String getIdUsuario(Cursor c) {	
		return c.getString(5);
	}
}
