/*
 * Serves as the shared entry point for reading scenarios and reaching their situations, phrases
 * and own phrases. One instance runs the scenario queries itself. For the rest it builds a
 * short-lived Escenario, Situacion or FrasePropia on the caller's context and returns that
 * object's cursor. Its own query methods return null when the query throws, so callers must check
 * before reading.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.Escenarios;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import uy.edu.veldelor.aplicacionmovil.negocio.Helper;

public class Escenarios extends Helper implements IEscenarios{
	/**
	 * Created on the first getEscenariosClass call; later calls reuse it and ignore the context
	 * they pass.
	 */
	private static Escenarios _escenarios;

	private Escenarios(Context context) {
		super(context);
	}
	
	public static Escenarios getEscenariosClass(Context context){
		if(_escenarios==null)
			_escenarios = new Escenarios(context);
		return _escenarios;
	}

	@Override
	public Cursor getTodosLosEscenarios() {
		Cursor cursor = null;
		try{
			// Rows come sorted by Spanish name; null is returned if the query throws.
			cursor = getReadableDatabase().rawQuery(
					"SELECT * FROM Escenarios ORDER BY nombre_espanol;",
					null);
		} catch(Exception excepcion){}
		return cursor;
	}

	@Override
	public Cursor getSituaciones(Context context, int id_escenario) {
		Escenario e = new Escenario(context);
		return e.getSituaciones(id_escenario);
	}

	@Override
	public Cursor getFrases(Context context, int id_escenarios,
			int id_situacion) {
		Situacion s = new Situacion(context);
		return s.getFrases(id_escenarios, id_situacion);
	}

	@Override
	public Cursor getTodosLosEscenariosConFavoritos() {
		Cursor cursor = null;
		try{
			// Keeps a scenario if any of its situations has a favorite phrase, or if it has a
			// favorite own phrase; LIKE '%SI%' matches any value containing SI. Rows are sorted by
			// English name, unlike the full list.
			cursor = getReadableDatabase().rawQuery(
					"SELECT e.* FROM Escenarios e " +
					"WHERE EXISTS "+
						"(SELECT s.* FROM Situaciones s " +
						"WHERE e._id=s.id_escenarios "+
						"and EXISTS "+
							"(SELECT f.* FROM Frases f " +
							"WHERE s._id=f.id_situaciones "+
							"and f.favorito like '%SI%' "+
							") "+	
						") "+
					"OR EXISTS "+
						"(SELECT fp.* FROM FrasesPropias fp "+
						"WHERE e._id=fp.id_escenarios "+
						"and fp.favorito like '%SI%' "+
						")"+
					" ORDER BY e.nombre_ingles;", null);
		} catch(Exception excepcion){}
		return cursor;
	}

	@Override
	public void agregarFrasePropia(Context context, String nombreEspanol,
			String nombreIngles, int id_escenarios, int id_situacion) {
		FrasePropia fp = new FrasePropia(context);
		// New own phrases start as not favorite with enviado 0, which places them in the set that
		// getFrasesPropiasEnviar returns.
		fp.insert(nombreEspanol, nombreIngles, id_escenarios, id_situacion, "NO", 0);
		fp.close();
		Log.d("FRASES PROPIAS", "Se agregó la frase: "+nombreEspanol+" ("+id_escenarios+" "+id_situacion+")");
	}
	
	@Override
	public Cursor getFrasesPropiasEscenario(Context context, int id_escenario){
		Escenario e = new Escenario(context);
		return e.getFrasesPropiasEscenario(id_escenario);
	}
	
	@Override
	public Cursor getFrasesPropiasSituacion(Context context, int id_escenario, int id_situacion){
		Escenario e = new Escenario(context);
		return e.getFrasesPropiasSituacion(id_escenario, id_situacion);
	}
}
