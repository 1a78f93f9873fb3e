package uy.edu.veldelor.aplicacionmovil.grafica.comunes;

/**
 * Item del menu lateral: el slug nombra su icono (ic_menu_lateral_slug) y el texto se muestra.
 */
public class ItemMenuLateral {
	private String slug = "";
	private String texto = "";

	public ItemMenuLateral(String slug, String texto) {
		this.slug = slug;
		this.texto = texto;
	}

	public String getSlug() {
		return slug;
	}

	public String getTexto() {
		return texto;
	}
}
