package uy.edu.veldelor.aplicacionmovil.grafica.comunes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Interfaz para manipular las preferencias de la aplicación y guardar información del usuario.
 */
public class Preferences {

	/**
	 * Every key below starts with this prefix.
	 */
	private static final String sDomain = "uy.edu.veldelor.aplicacionmovil.";
	private static String USER_PREFERENCES_NAME = sDomain
			+ "USER_PREFERENCES_NAME";

	private static final String PREFERENCES_NAME = sDomain
			+ "PREFERENCES_NAME";

	private static final String PREFERENCES_LOCALE = sDomain
			+ "PREFERENCES_LOCALE";
	private static final String PREFERENCES_ACCESS_TOKEN = sDomain
			+ "PREFERENCES_ACCESS_TOKEN";
	private static final String PREFERENCES_ACCESS_TOKEN_SECRET = sDomain
			+ "PREFERENCES_ACCESS_TOKEN_SECRET";
	private static final String PREFERENCES_NICKNAME = sDomain
			+ "PREFERENCES_NICKNAME";

	/**
	 * Establece el lenguaje elegido por el usuario.
	 * 
	 * @param context Contexto del sistema.
	 * @param locale Lenguaje elegido por el usuario.
	 */
	public static void setLocale(Context context, String locale) {
		SharedPreferences prefs = getUserPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCES_LOCALE, locale);
		// commit() writes synchronously before returning.
		editor.commit();
	}

	/**
	 * Devuelve el nombre del lenguaje elegido, si ya eligió.
	 * 
	 * @param context Contexto del sistema.
	 * @return Nombre del lenguaje elegido por el usuario.
	 */
	public static String getLocale(Context context) {

		SharedPreferences prefs = getUserPreferences(context);
		// Null means no language has been chosen yet.
		return prefs.getString(PREFERENCES_LOCALE, null);
	}

	/**
	 * Looks up in two steps. The PREFERENCES_NAME file stores, under USER_PREFERENCES_NAME, the
	 * name of the file that holds the user's values, and that file is then opened. Locale,
	 * nickname and tokens all live in it, so changing the stored name switches every value at
	 * once.
	 */
	private final static SharedPreferences getUserPreferences(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String name = prefs.getString(USER_PREFERENCES_NAME, null);
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private final static void setUserPreferencesName(Context context, String name) {

		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USER_PREFERENCES_NAME, name);
		editor.commit();
	}

	/**
	 * Guarda el apodo elegido por el usuario.
	 * 
	 * @param context Contexto del sistema.
	 * @param nickname apodo elegído por el usuario.
	 */
	public static void setNickname(Context context, String nickname) {
		SharedPreferences prefs = getUserPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCES_NICKNAME, nickname);
		editor.commit();
	}

	public static String getNickname(Context context) {

		SharedPreferences prefs = getUserPreferences(context);
		// Unlike the locale and the tokens, a missing nickname comes back as "" rather than null.
		return prefs.getString(PREFERENCES_NICKNAME, "");
	}

	public static void setAccessToken(Context context, String accessToken) {
		SharedPreferences prefs = getUserPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCES_ACCESS_TOKEN, accessToken);
		editor.commit();
	}

	public static String getAccessToken(Context context) {

		SharedPreferences prefs = getUserPreferences(context);
		// TwitterActivity treats null here as not logged in and starts the OAuth flow.
		return prefs.getString(PREFERENCES_ACCESS_TOKEN, null);
	}

	public static void setAccessTokenSecret(Context context,
			String accessTokenSecret) {
		SharedPreferences prefs = getUserPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCES_ACCESS_TOKEN_SECRET, accessTokenSecret);
		editor.commit();

	}

	public static String getAccessTokenSecret(Context context) {
		SharedPreferences prefs = getUserPreferences(context);
		return prefs.getString(PREFERENCES_ACCESS_TOKEN_SECRET, null);
	}

}
