package uy.edu.veldelor.aplicacionmovil.negocio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Clase que inicia la BDD con las tablas del sistema: Sistema, Escenarios, Situaciones, Frases, FrasesPropias, Opciones, NotificacionForo
 * 
 * Campos de cada una:
 * 
 * Sistema: id (0) fecha 1 fecha_forum 2 acerca_de_espanol 3 acerca_de_ingles 4 id_usuario 5
 * 
 * Escenarios: id 0 nombre_español 1 nombre_ingles 2 ruta_icono 3 ruta_icono_blanco 4
 * 
 * Situaciones: id 0 nombre_español 1 nombre_ingles 2 id_escenario 3 orden 4
 * 
 * Frases: id 0 nombre_español 1 nombre_ingles 2 id_situacion 3 favorito 4
 * formalidad 5 audio 6 orden 7
 * 
 * FrasesPropias: id 0 nombre_español 1 nombre_ingles 2 id_escenarios 3
 * id_situacion 4 favorito 5 enviado 6
 * 
 * Opciones: id 0 nombre_español 1 nombre_ingles 2 id_frases 3 favorito 4 formalidad 5 audio 6
 * 
 * NotificacionForo: id 0 (id del foro)
 */
public class Helper extends SQLiteOpenHelper {
	// database
	private static final int SCHEMA_VERSION = 1;
	/**
	 * Renaming the file makes the app open a new, empty database.
	 */
	private static final String DATABASE_NAME = "4d.db";
	
	public Helper(Context contexto) {
		// onUpgrade is empty, so raising SCHEMA_VERSION leaves existing tables as they are.
		super(contexto, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	/** Inicia la BDD en la primera instalación. */
	@Override
	public void onCreate(SQLiteDatabase bdd) {
		// Sistema reads this table by column index (1 update date, 2 forum date, 3 Spanish, 4
		// English, 5 user id), so keep the column order.
		bdd.execSQL("CREATE TABLE Sistema (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "fecha_actualizacion TEXT, fecha_actualizacion_foro TEXT, acerca_de_espanol TEXT, acerca_de_ingles TEXT, id_usuario TEXT);");
		bdd.execSQL("CREATE TABLE Escenarios (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "nombre_espanol TEXT, nombre_ingles TEXT, ruta_icono TEXT, ruta_icono_blanco TEXT);");
		bdd.execSQL("CREATE TABLE Situaciones (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "nombre_espanol TEXT, nombre_ingles TEXT, id_escenarios INTEGER, orden INTEGER);");
		bdd.execSQL("CREATE TABLE Frases (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre_espanol TEXT, "
				+ "nombre_ingles TEXT, id_situaciones INTEGER, favorito TEXT, formalidad INTEGER, audio TEXT, orden INTEGER);");
		bdd.execSQL("CREATE TABLE FrasesPropias (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre_espanol TEXT, "
				+ "nombre_ingles TEXT, id_escenarios INTEGER, id_situacion INTEGER, favorito TEXT, enviado INTEGER);");
		bdd.execSQL("CREATE TABLE Opciones (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre_espanol TEXT, "
				+ "nombre_ingles TEXT, id_frases INTEGER, favorito TEXT, formalidad INTEGER, audio TEXT);");
		// Holds only the forum id given by the caller, so one row per forum.
		bdd.execSQL("CREATE TABLE NotificacionForo (_id INTEGER PRIMARY KEY AUTOINCREMENT);");
	}
	
    /** No hay migraciones para la versión actual del esquema. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
