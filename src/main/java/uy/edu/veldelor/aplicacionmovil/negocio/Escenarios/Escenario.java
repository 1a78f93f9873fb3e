/*
 * Reads and writes the Escenarios table and looks up a scenario's situations and own phrases.
 * Writes use ContentValues keyed by _id. Reads return SELECT * cursors in which columns 3 and 4
 * are the two icon paths after the three shared columns. Each query returns null if opening the
 * database or running the query throws, and the caller owns and closes any cursor returned.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.Escenarios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Escenario extends ComunesEscenarios {
	public Escenario(Context context) {
    	super(context);
    }    
    
    public String getRutaIcono(Cursor c){
    	return c.getString(3);
    }    
    
    public String getRutaIconoBlanco(Cursor c){
    	return c.getString(4);
    }    
    
    public void insert(int id_escenario, String nombreEspanol, String nombreIngles, String rutaIcono, String rutaIconoBlanco){
		ContentValues cv = new ContentValues();
		cv.put("_id", id_escenario);
		cv.put("nombre_espanol", nombreEspanol);
		cv.put("nombre_ingles", nombreIngles);
		cv.put("ruta_icono", rutaIcono);
		cv.put("ruta_icono_blanco", rutaIconoBlanco);
		// SQLiteDatabase.insert reports a conflict by returning -1 rather than throwing, so a
		// second insert with the same _id writes nothing; that is why the sync code checks for the
		// row first.
		getWritableDatabase().insert("Escenarios", "_id", cv);
    }
    
    public void update(int id_escenario, String nombreEspanol, String nombreIngles, String rutaIcono, String rutaIconoBlanco){
		ContentValues cv = new ContentValues();
		cv.put("_id",id_escenario);
		cv.put("nombre_espanol", nombreEspanol);
		cv.put("nombre_ingles", nombreIngles);
		cv.put("ruta_icono", rutaIcono);
		cv.put("ruta_icono_blanco", rutaIconoBlanco);
	    String[] args = { "" + id_escenario };
	    // Matches the row by a bound _id argument and rewrites every column, _id included with the
	    // same value.
	    getWritableDatabase().update("Escenarios", cv, "_id = ?", args);
    }
    
    public Cursor getEscenario(int id_escenario){
        Cursor cursor=null;
        try
        {
            SQLiteDatabase database = getReadableDatabase();
            // Returns at most the one row with this _id; an empty cursor means the scenario is not
            // stored.
            cursor=database.rawQuery("SELECT * FROM Escenarios WHERE _id="+id_escenario,null);
        }
        catch (Exception e)
        {}
        return cursor;
    }     
    
    public Cursor getSituaciones(int id_escenario){
        Cursor cursor=null;
        try
        {
            SQLiteDatabase database = getReadableDatabase();
            // Ordered by orden, so situations come back in the order the server assigned.
            cursor=database.rawQuery("SELECT * FROM Situaciones WHERE id_escenarios="+id_escenario+" ORDER BY orden;",null);
        }
        catch (Exception e)
        {}
        return cursor;
    }    
    
    public Cursor getFrasesPropiasEscenario(int id_escenario){
        Cursor cursor=null;
        try
        {
            SQLiteDatabase database = getReadableDatabase();
            // id_situacion==0 picks the scenario's own phrases that belong to no situation (SQLite
            // accepts == as equality); results are sorted by Spanish text.
            cursor=database.rawQuery("SELECT * FROM FrasesPropias WHERE id_escenarios="+id_escenario+" AND id_situacion==0 ORDER BY nombre_espanol;",null);
        }
        catch (Exception e)
        {}
        return cursor;
    }  
    
    public Cursor getFrasesPropiasSituacion(int id_escenario, int id_situacion){
        Cursor cursor=null;
        try
        {
            SQLiteDatabase database = getReadableDatabase();
            // Same lookup narrowed to one situation, also sorted by Spanish text.
            cursor=database.rawQuery("SELECT * FROM FrasesPropias WHERE id_escenarios="+id_escenario+" AND id_situacion="+id_situacion+" ORDER BY nombre_espanol;",null);
        }
        catch (Exception e)
        {}
        return cursor;
    }        
    
  	/**
  	 * Returns true unless the delete throws, so removing an id that does not exist also gives
  	 * true.
  	 */
  	public boolean delete(int id_escenario) {
  		boolean resp=false;
  	    try{
  	    	resp=true;
  	        String[] args = { "" + id_escenario };
  	        getReadableDatabase().delete("Escenarios", "_id = ?", args);
  	    }
  	    catch(Exception ex){
  	    	resp=false;
  	    }
		return resp;
  	}   
}
