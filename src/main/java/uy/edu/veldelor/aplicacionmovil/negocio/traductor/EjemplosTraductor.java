/*
 * Pairs an example sentence with its translation; both fields start empty and are package-visible
 * as well as exposed through getters and setters.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.traductor;

public class EjemplosTraductor {
    String original = "";
    String traduccion = "";

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getTraduccion() {
        return traduccion;
    }

    public void setTraduccion(String traduccion) {
        this.traduccion = traduccion;
    }
}
