/*
 * Reads and writes the Opciones table, whose rows belong to a phrase through id_frases. Getters
 * read fixed cursor columns, writes take an explicit _id, and queries return a cursor or null when
 * they throw. The favorite query links option to phrase to situation to reach a scenario.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.Escenarios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class Opcion extends ComunesEscenarios {

	public Opcion(Context context) {
		super(context);
	}
	
	/**
	 * Columns 3 and 5 are numeric; parseInt throws on null or non-numeric values.
	 */
	public int getIdFrase(Cursor c){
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
	
	public void insert(int id_opcion, String nombreEspanol, String nombreIngles, int id_frase, String favorito, int formalidad, String audio)
	{
		ContentValues cv=new ContentValues();
		cv.put("_id", id_opcion);
		cv.put("nombre_espanol", nombreEspanol);
		cv.put("nombre_ingles", nombreIngles);				
		cv.put("id_frases", id_frase);
		cv.put("favorito", favorito);
		cv.put("formalidad", formalidad);
		cv.put("audio", audio);
		
		getWritableDatabase().insert("Opciones", "_id", cv);
	}
	
	/**
	 * Rewrites every column of the option with the matching _id, including _id with its own value.
	 */
	public void update(int id_opcion, String nombreEspanol, String nombreIngles, int id_frase, String favorito, int formalidad, String audio)
	{
		ContentValues cv=new ContentValues();
		
		cv.put("_id", id_opcion);
		cv.put("nombre_espanol", nombreEspanol);
		cv.put("nombre_ingles", nombreIngles);
		cv.put("id_frases", id_frase);
		cv.put("favorito", favorito);
		String [] args = new String[]{id_opcion+""};
		
		cv.put("formalidad", formalidad);
		cv.put("audio", audio);

		getWritableDatabase().update("Opciones", cv, "_id = ?", args);
	}
	
	public Cursor getOpcion(int id_opcion)
	{
		Cursor cursor = null;
		try{
			cursor=getReadableDatabase().rawQuery("SELECT * FROM Opciones WHERE _id="+id_opcion, null);
		}
		catch (Exception excepcion){}
		return cursor;
	}
	
	/**
	 * Devuelve las opciones de la frase id_frase
	 */
	public Cursor getOpciones(int id_frase)
	{
		Cursor cursor = null;
		try{
			// Unlike the other lookups, the id is bound as a ? argument rather than joined into
			// the SQL text.
			cursor=getReadableDatabase().rawQuery("SELECT * FROM Opciones WHERE id_frases = ?", new String[]{id_frase+""});
		}
		catch (Exception excepcion){}
		return cursor;
	}
	
	public  Cursor getFavoritos(int idEscenario){
		Cursor cursor = null;
		try{
			// Joins in three steps: option to its phrase by id_frases, phrase to its situation by
			// id_situaciones, then the situation filtered by scenario. Only options with favorito
			// exactly 'SI' count.
			cursor=getReadableDatabase().rawQuery("SELECT o.* FROM "+
					"Opciones o, Frases f, Situaciones s WHERE o.favorito = 'SI'"+
					" AND o.id_frases = f._id AND f.id_situaciones = s._id"+
					" AND s.id_escenarios = "+idEscenario,null);
		}
		catch (Exception excepcion){}
		return cursor;
	}
	
	public boolean isFavorito(int id){
		boolean retorno = false;
		try{
			Cursor c = getReadableDatabase().rawQuery("SELECT * FROM Opciones WHERE favorito = 'SI' AND _id = "+id,null);
			// True only when a row with that _id is marked 'SI'; missing ids and exceptions both
			// give false.
			retorno = c.moveToFirst(); 
			c.close();
		}
		catch(Exception e)
		{			
		}
		return retorno;
	}
}
