/*
 * Reads and writes rows of the Frases table, each tied to a situation through id_situaciones.
 * Typed getters read fixed column positions from the cursor's current row. Write methods take
 * every column, including an explicit _id. Query methods return a cursor, or null if the query
 * throws.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.Escenarios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class Frase extends ComunesEscenarios implements IFrases{

	public Frase(Context context) {
		super(context);
	}
	
	@Override
	public boolean isFrasePropia(){
		return false;
	}
	
	/**
	 * Columns 3, 5 and 7 are numeric but read as text; Integer.parseInt throws
	 * NumberFormatException if the value is null or not a number.
	 */
	public int getIdSituacion(Cursor c){
		return Integer.parseInt(c.getString(3));
	}
	
	public String getFavorito(Cursor c){
		return c.getString(4);
	}
	
	public int getFormalidad(Cursor c){
		return Integer.parseInt(c.getString(5));
	}
	
	public String getAudio(Cursor c){
		return c.getString(6);
	}
	
	public int getOrden(Cursor c){
		return Integer.parseInt(c.getString(7));
	}
	
	/**
	 * The caller supplies _id, so an id that already exists fails inside SQLiteDatabase.insert,
	 * which returns -1 instead of throwing.
	 */
	public void insert(int id_frase, String nombreEspanol, String nombreIngles, int id_situacion, String favorito, int formalidad, String audio,int orden)
	{
		ContentValues cv=new ContentValues();
		cv.put("_id", id_frase);
		cv.put("nombre_espanol", nombreEspanol);
		cv.put("nombre_ingles", nombreIngles);
		cv.put("id_situaciones", id_situacion);
		cv.put("favorito", favorito);
		cv.put("formalidad", formalidad);
		cv.put("audio", audio);
		cv.put("orden", orden);
		
		getWritableDatabase().insert("Frases", "_id", cv);
	}
	
	/**
	 * Rewrites every column of the row whose _id matches, writing _id back with the value it
	 * already has.
	 */
	public void update(int id_frase, String nombreEspanol, String nombreIngles, int id_situacion, String favorito, int formalidad, String audio,int orden)
	{
		ContentValues cv=new ContentValues();
		
		cv.put("_id", id_frase);
		cv.put("nombre_espanol", nombreEspanol);
		cv.put("nombre_ingles", nombreIngles);
		cv.put("id_situaciones", id_situacion);
		cv.put("favorito", favorito);
		cv.put("formalidad", formalidad);
		cv.put("audio", audio);
		cv.put("orden", orden);
		String [] args = new String[]{id_frase+""};
		getWritableDatabase().update("Frases", cv, "_id = ?", args);
	}
	
	public Cursor getFrase(int id_frase)
	{
		Cursor cursor = null;
		try{
			cursor=getReadableDatabase().rawQuery("SELECT * FROM Frases WHERE _id="+id_frase, null);
		}
		catch (Exception excepcion){}
		return cursor;
	}
	
	public  Cursor getFavoritos(int idEscenario){
		Cursor cursor = null;
		try{
			// Joins through Situaciones to collect one scenario's favorite phrases; here favorito
			// must equal 'SI' exactly.
			cursor=getReadableDatabase().rawQuery("SELECT f.* FROM "+
					"Frases f, Situaciones s WHERE f.favorito = 'SI'"+
					" AND f.id_situaciones = s._id AND s.id_escenarios = "+idEscenario,null);
		}
		catch (Exception excepcion){}
		return cursor;
	}
	

	public boolean isFavorito(int id){
		boolean retorno = false;
		try{
			Cursor c = getReadableDatabase().rawQuery("SELECT * FROM Frases WHERE favorito = 'SI' AND _id = "+id,null);
			// moveToFirst is true only when a row matched. A missing id, a phrase that is not a
			// favorite and any exception all give false.
			retorno = c.moveToFirst(); 
			c.close();
		}
		catch(Exception e)
		{			
		}
		return retorno;
	}

	public boolean delete(int id_frase)
	{
		boolean salida = true;
		try{
			String [] args = new String[]{id_frase+""};
			// Returns true unless delete throws, even when no row had that _id.
			getReadableDatabase().delete("Frases", "_id = ?", args);
		}
		catch(Exception e){
			salida = false;
		}
		return salida;			
	}
}
