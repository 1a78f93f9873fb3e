/*
 * Manages the FrasesPropias table, whose phrases are tied to a scenario and may also be tied to a
 * situation. Each row has a favorite flag stored as SI or NO and a numeric enviado value. Rows are
 * created with an _id chosen by the database, changed later through setFavorito and setEnviado,
 * and found through the favorite and pending queries. Getters read fixed cursor columns 3 to 6,
 * and query methods return null if the query throws.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.Escenarios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class FrasePropia extends ComunesEscenarios implements IFrases{

	public FrasePropia(Context context) {
		super(context);
	}

	@Override
	public boolean isFrasePropia(){
		return true;
	}

	public int getIdEscenario(Cursor c){
		// Column 3 holds id_escenarios and column 4 holds id_situacion; parseInt throws on null or
		// non-numeric text.
		return Integer.parseInt(c.getString(3));
	}

	public int getIdSituacion(Cursor c){
		return Integer.parseInt(c.getString(4));
	}

	public String getFavorito(Cursor c){
		return c.getString(5);
	}
	
	public void setFavorito(int id_frase_propia, boolean favorito){
		ContentValues cv=new ContentValues();
		cv.put("_id", id_frase_propia);
		// true maps to "SI" and false to "NO", the values the favorite queries compare against
		// with = 'SI'.
		String favoritoStr = "NO";
		if (favorito){
			favoritoStr = "SI";
		}
		cv.put("favorito", favoritoStr);
		String [] args = new String[]{id_frase_propia+""};
		getWritableDatabase().update("FrasesPropias", cv, "_id = ?", args);
	}

	public boolean getEnviado(Cursor c){
		boolean enviadoBool = true;
		// Only 0 means not sent; any other number, such as 1 or 2, reads as sent.
		if (Integer.parseInt(c.getString(6)) == 0){
			enviadoBool = false;
		}
		return enviadoBool;
	}
	
	public void setEnviado(int id_frase_propia, int enviado){
		ContentValues cv=new ContentValues();
		cv.put("_id", id_frase_propia);
		cv.put("enviado", enviado);
		String [] args = new String[]{id_frase_propia+""};
		getWritableDatabase().update("FrasesPropias", cv, "_id = ?", args);

	}

	/**
	 * No _id is put, so the database assigns it; "_id" is passed only as the column set to null if
	 * cv were empty.
	 */
	public void insert(String nombreEspanol, String nombreIngles, int id_escenarios,int id_situacion, String favorito, int enviado)
	{
		ContentValues cv=new ContentValues();
		cv.put("nombre_espanol", nombreEspanol);
		cv.put("nombre_ingles", nombreIngles);
		cv.put("id_escenarios", id_escenarios);
		cv.put("id_situacion", id_situacion);
		cv.put("favorito", favorito);
		cv.put("enviado", enviado);
		getWritableDatabase().insert("FrasesPropias", "_id", cv);
	}

	/**
	 * Rewrites all columns of the matching row, writing _id back unchanged.
	 */
	public void update(int id_frase_propia, String nombreEspanol, String nombreIngles, int id_escenarios, int id_situacion, String favorito, int enviado)
	{
		ContentValues cv=new ContentValues();
		cv.put("_id", id_frase_propia);
		cv.put("nombre_espanol", nombreEspanol);
		cv.put("nombre_ingles", nombreIngles);		
		cv.put("id_escenarios", id_escenarios);
		cv.put("id_situacion", id_situacion);
		cv.put("favorito", favorito);
		cv.put("enviado", enviado);
		String [] args = new String[]{id_frase_propia+""};
		getWritableDatabase().update("FrasesPropias", cv, "_id = ?", args);
	}

	public Cursor getFrasePropia(int id_frase_propia)
	{
		Cursor cursor = null;
		try{
			cursor=getReadableDatabase().rawQuery("SELECT * FROM FrasesPropias WHERE _id="+id_frase_propia, null);
		}
		catch (Exception excepcion){}
		return cursor;
	}

	public boolean isFavorito(int id){
		boolean retorno = false;
		try{
			Cursor c = getReadableDatabase().rawQuery("SELECT * FROM FrasesPropias WHERE favorito = 'SI' AND _id = "+id,null);
			retorno = c.moveToFirst(); 
			c.close();
		}
		catch(Exception e)
		{			
		}
		return retorno;
	}

	/**
	 * Devuelve las frases propias favoritas asociadas al idEscenario que no estan asociadas a ninguna situacion
	 */
	public  Cursor getFavoritosEscenario(int idEscenario){
		Cursor cursor = null;
		try{
			// An id_situacion of 0 marks a phrase attached to the scenario but to no situation;
			// SQLite treats == the same as =.
			cursor=getReadableDatabase().rawQuery("SELECT fp.* FROM "+
					"FrasesPropias fp WHERE fp.favorito = 'SI'"+
					" AND fp.id_escenarios = "+idEscenario+" AND fp.id_situacion == "+0,null);
		}
		catch (Exception excepcion){}
		return cursor;
	}
	
	public  Cursor getFavoritosSituacion(int idEscenario, int idSituacion){
		Cursor cursor = null;
		try{
			// Returns favorite own phrases bound to one specific situation of the scenario.
			cursor=getReadableDatabase().rawQuery("SELECT fp.* FROM "+
					"FrasesPropias fp WHERE fp.favorito = 'SI'"+
					" AND fp.id_escenarios = "+idEscenario+" AND fp.id_situacion = "+idSituacion,null);
		}
		catch (Exception excepcion){}
		return cursor;
	}

	public boolean eliminarFrase(int id_frase_propia)
	{
		boolean salida = true;
		try{
			String [] args = new String[]{id_frase_propia+""};
			// Returns true unless delete throws, including when no row had that _id.
			getReadableDatabase().delete("FrasesPropias", "_id = ?", args);
		}
		catch(Exception e){
			salida = false;
		}
		return salida;			
	}

	/**
	 * Devuelve las frases propias favoritas asociadas al idEscenario sin importar la situacion a la que estan asociadas
	 */
	public  Cursor getFavoritosTodos(int idEscenario)
	{
		Cursor cursor = null;
		try{
			// Works like getFavoritosEscenario without the id_situacion filter, so favorites with
			// and without a situation both appear.
			cursor=getReadableDatabase().rawQuery("SELECT fp.* FROM "+
					"FrasesPropias fp WHERE fp.favorito = 'SI'"+							
					" AND fp.id_escenarios = "+idEscenario,null);
		}
		catch (Exception excepcion){}
		return cursor;
	}
	
	public Cursor getFrasesPropiasEnviar(Context context){
		Cursor cursor = null;
		try{
			// Pending rows are those with enviado 0, the value agregarFrasePropia stores;
			// setEnviado with a non-zero value removes a row from this set.
			cursor=getReadableDatabase().rawQuery("SELECT fp.* FROM "+
					"FrasesPropias fp WHERE fp.enviado = 0 ",null);
		}
		catch (Exception excepcion){}
		return cursor;
	}



}
