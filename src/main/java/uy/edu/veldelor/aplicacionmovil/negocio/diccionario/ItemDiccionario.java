/*
 * Holds one dictionary entry: the word, its type, syllables, pronunciation and audio, each
 * starting as an empty string, plus one list of definitions and one of suggestions.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.diccionario;

import java.util.ArrayList;

public class ItemDiccionario {
    private String palabra = "";
    private String tipo = "";
    private String silabas = "";
    private String pronunciacion = "";
    private String audio = "";
    /**
     * The two lists have no setters and their getters return these same list objects, so a caller
     * fills an entry's definitions and suggestions by adding to the returned lists.
     */
    private ArrayList<String> definiciones = new ArrayList<String>();
    private ArrayList<String> sugerencias = new ArrayList<String>();

    public String getPalabra() {
        return palabra;
    }

    public void setPalabra(String palabra) {
        this.palabra = palabra;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getSilabas() {
        return silabas;
    }

    public void setSilabas(String silabas) {
        this.silabas = silabas;
    }

    public String getPronunciacion() {
        return pronunciacion;
    }

    public void setPronunciacion(String pronunciacion) {
        this.pronunciacion = pronunciacion;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public ArrayList<String> getDefiniciones() {
        return definiciones;
    }

    public ArrayList<String> getSugerencias() {
        return sugerencias;
    }
}
