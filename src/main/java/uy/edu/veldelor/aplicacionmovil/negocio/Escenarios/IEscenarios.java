/*
 * Declares the scenario-level operations that Escenarios implements: listing scenarios, reaching
 * their situations and phrases, and adding or listing own phrases. In Escenarios, cursor results
 * are null when a query throws.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.Escenarios;

import android.content.Context;
import android.database.Cursor;

public interface IEscenarios {
	Cursor getTodosLosEscenarios();
	
	Cursor getSituaciones(Context context, int id_escenario);
	
	Cursor getFrases(Context context, int id_escenario, int id_situacion);
	
	Cursor getTodosLosEscenariosConFavoritos();
	
	void agregarFrasePropia(Context context, String nombreEspanol, String nombreIngles, int id_escenarios, int id_situacion);
	
	Cursor getFrasesPropiasEscenario(Context context, int id_escenario);
	
	Cursor getFrasesPropiasSituacion(Context context, int id_escenario, int id_situacion);
}
