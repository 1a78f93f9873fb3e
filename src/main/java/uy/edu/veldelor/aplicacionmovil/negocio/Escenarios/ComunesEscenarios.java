/*
 * Column readers shared by the scenario helpers: the id is column 0, parsed from its string form,
 * the Spanish name is column 1 and the English name column 2, so each table read through them must
 * keep that column order.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.Escenarios;

import android.content.Context;
import android.database.Cursor;

import uy.edu.veldelor.aplicacionmovil.negocio.Helper;

public abstract class ComunesEscenarios extends Helper {	
	
	public ComunesEscenarios(Context context) {
        super(context);
    }
	
    public int getId(Cursor c){
    	return Integer.parseInt(c.getString(0));
    }
    
    public String getNombreEspanol(Cursor c){
    	return c.getString(1);
    }
    
    public String getNombreIngles(Cursor c){
    	return c.getString(2);
    }
}
