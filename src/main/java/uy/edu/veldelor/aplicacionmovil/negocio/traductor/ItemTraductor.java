/*
 * Holds one translation pair, the source text and its translation, both package-visible and empty
 * by default.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.traductor;

public class ItemTraductor {
    String traduccion = "";
    String texto = "";

    public String getTraduccion() {
        return traduccion;
    }

    public void setTraduccion(String traduccion) {
        this.traduccion = traduccion;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
}
