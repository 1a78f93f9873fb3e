/*
 * Reads and writes the Situaciones table, whose rows belong to a scenario through id_escenarios
 * and carry an orden position. It also lists the phrases of a situation. Queries return a cursor,
 * or null if they throw.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.Escenarios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class Situacion extends ComunesEscenarios {

	public Situacion(Context _context) {
		super(_context);
	}

	/**
	 * Column 3 is id_escenarios and column 4 is orden; parseInt throws on null or non-numeric
	 * values.
	 */
	public int getIdEscenario(Cursor c){
		return Integer.parseInt(c.getString(3));
	}
	
	public int getOrden(Cursor c){
		return Integer.parseInt(c.getString(4));
	}
	
	/**
	 * The caller chooses _id; a duplicate makes SQLiteDatabase.insert return -1 without throwing.
	 */
	public void insert(int id_sitacion, String nombreEspanol, String nombreIngles, int id_escenarios, int orden)
	{
		ContentValues cv=new ContentValues();
		cv.put("_id", id_sitacion);
		cv.put("nombre_espanol", nombreEspanol);
		cv.put("nombre_ingles", nombreIngles);		
		cv.put("id_escenarios", id_escenarios);
		cv.put("orden", orden);
		
		getWritableDatabase().insert("Situaciones", "_id", cv);
	}
	
	/**
	 * Rewrites every column of the matching row, writing _id back unchanged.
	 */
	public void update(int id_sitacion, String nombreEspanol, String nombreIngles, int id_escenarios, int orden)
	{
		ContentValues cv=new ContentValues();
		
		cv.put("_id", id_sitacion);
		cv.put("nombre_espanol", nombreEspanol);
		cv.put("nombre_ingles", nombreIngles);		
		cv.put("id_escenarios", id_escenarios);
		cv.put("orden", orden);
		String [] args = new String[]{id_sitacion+""};
		getWritableDatabase().update("Situaciones", cv, "_id = ?", args);
	}
	
	public Cursor getSituacion(int id_situacion)
	{
		Cursor cursor = null;
		try{
			cursor=getReadableDatabase().rawQuery("SELECT * FROM Situaciones WHERE _id="+id_situacion, null);
		}
		catch (Exception excepcion){}
		return cursor;
	}
	
	/**
	 * Devuelve las frases asociadas a la situacion id_situacion, ordenadas por orden
	 */
	public Cursor getFrases(int id_escenarios, int id_situacion){
		Cursor cursor=null;
		try{
			// Phrases come sorted by their orden column in ascending order.
			cursor=getReadableDatabase().rawQuery("SELECT * FROM Frases f WHERE f.id_situaciones="+id_situacion+" ORDER BY f.orden;",null);
		}
		catch (Exception excepcion){}
		return cursor;
	}

	
	public boolean delete(int id_situacion)
	{
		boolean salida = true;
		try{
			String [] args = new String[]{id_situacion+""};
			// Returns true unless delete throws, even when no row matched.
			getReadableDatabase().delete("Situaciones", "_id = ?", args);
		}
		catch(Exception e){
			salida = false;
		}
		return salida;			
	}
}
