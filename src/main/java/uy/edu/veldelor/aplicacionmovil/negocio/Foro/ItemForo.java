/*
 * Holds one forum post as a plain data object: an integer id, a title, body text, an official flag
 * and the poster's nickname, each with a getter and a setter. The fields are public and start as
 * 0, empty strings or false, so a post that was never filled in does not return null from its
 * getters. toString returns only the title.
 */
package uy.edu.veldelor.aplicacionmovil.negocio.Foro;

public class ItemForo {

    public int id = 0;
    public String titulo = "";
    public String contenido = "";
    public boolean oficial = false;
    public String nickname = "";

    /**
     * id
     * titulo de la publicacion
     * contenido del foro
     * bit oficial
     * nickname usuario que publicó
     */

    public void setId(int nuevoId) {
        this.id = nuevoId;
    }

    public int getId() {
        return id;
    }

    public void setTitulo(String nuevoTitulo) {
        this.titulo = nuevoTitulo;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setContenido(String nuevoContenido) {
        this.contenido = nuevoContenido;
    }

    public String getContenido() {
        return contenido;
    }

    public void setOficial(boolean nuevoOficial) {
        this.oficial = nuevoOficial;
    }

    /**
     * The getter for the boolean flag uses the get prefix, not is, so callers must call
     * getOficial.
     */
    public boolean getOficial() {
        return oficial;
    }

    public void setNickname(String nuevoNickname) {
        this.nickname = nuevoNickname;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        return this.titulo;
    }
}
