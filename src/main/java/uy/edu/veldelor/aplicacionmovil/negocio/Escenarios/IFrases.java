/*
 * Tells whether an object handles own phrases: FrasePropia true, Frase false.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.Escenarios;

public interface IFrases {
	boolean isFrasePropia();
}
