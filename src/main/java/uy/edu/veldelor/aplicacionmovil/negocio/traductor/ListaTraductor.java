/*
 * Collects one translator lookup: translations, usage examples and suggestion strings. Each list
 * is created empty and its getter returns the field itself, so callers add to it directly.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.traductor;

import java.util.ArrayList;

public class ListaTraductor {
    private ArrayList<ItemTraductor> traducciones = new ArrayList<ItemTraductor>();
    private ArrayList<EjemplosTraductor> ejemplos = new ArrayList<EjemplosTraductor>();
    private ArrayList<String> sugerencias = new ArrayList<String>();

    public ArrayList<ItemTraductor> getTraducciones() {
        return traducciones;
    }

    public ArrayList<EjemplosTraductor> getEjemplos() {
        return ejemplos;
    }

    public ArrayList<String> getSugerencias() {
        return sugerencias;
    }
}
