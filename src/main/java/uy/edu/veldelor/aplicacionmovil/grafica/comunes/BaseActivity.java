/*
 * Base for the app's screens. It supplies a side navigation drawer, the shared bar's home and menu
 * icons, an options menu and language switching. onCreate applies the saved language and builds
 * the nine drawer entries. onStart runs after a subclass's onCreate has set its layout; it looks
 * up the bar and drawer views and wires them, so every subclass layout must contain those ids.
 * onResume applies the language again and restarts the screen when it has changed. The order of
 * drawerItems must match the positions handled in selectItem.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.acercade.AcercaDeActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.diccionario.DiccionarioActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro.ForoTemasActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.traductor.TraductorActivity;

public class BaseActivity extends Activity {

	/**
	 * Language in effect at the last check. It is null before onCreate, so that first check always
	 * finds a mismatch (null never equals a language code) and applies the locale once.
	 */
	protected String mLanguage = null;

	/**
	 * Starts a player once prepareAsync has it ready, so that a slow stream does not hold the UI
	 * thread. Shared by the screens that play audio.
	 */
	protected static final MediaPlayer.OnPreparedListener reproducirAlPreparar = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mp.start();
		}
	};

	/**
	 * Set to this activity in onCreate. The drawer adapter uses it to get a layout inflater.
	 */
	Context context;
	/**
	 * List positions 0 to 8 must match the branches in selectItem. Each slug also names the icon
	 * drawable that the adapter loads.
	 */
	ArrayList<ItemMenuLateral> drawerItems;
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.base_activity_menu, menu);
		return true;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Language in effect once the saved choice is applied. checkForLanguageChanges compares
		// against it to detect a change made while the screen was in the background.
		checkForLanguageChanges();
		mLanguage = Locale.getDefault().getLanguage();

		drawerItems = new ArrayList<ItemMenuLateral>();
		// The slug "4d" makes the adapter load the drawable named ic_menu_lateral_4d.
		drawerItems.add(new ItemMenuLateral("4d", getResources().getString(
				R.string.inicio)));
		drawerItems.add(new ItemMenuLateral("traductor", getResources()
				.getString(R.string.traductor)));
		drawerItems.add(new ItemMenuLateral("diccionario", getResources()
				.getString(R.string.diccionario)));
		drawerItems.add(new ItemMenuLateral("escenarios", getResources()
				.getString(R.string.escenarios)));
		drawerItems.add(new ItemMenuLateral("favoritos", getResources()
				.getString(R.string.favoritos)));
		drawerItems.add(new ItemMenuLateral("foro", getResources().getString(
				R.string.foro)));
		drawerItems.add(new ItemMenuLateral("noticias", getResources()
				.getString(R.string.noticias)));
		drawerItems.add(new ItemMenuLateral("configuracion", getResources()
				.getString(R.string.action_settings)));
		drawerItems.add(new ItemMenuLateral("acercade", getResources()
				.getString(R.string.acerca_de)));

	}

	/** Abre la actividad correspondiente al item elegido del menu lateral */
	private void selectItem(int position) {
		// Only one branch can match. A position outside 0 to 8 starts nothing, but the item is
		// still checked and the drawer still closes.
		if (position == 0) {
			Intent intent = new Intent(this, EscritorioActivity.class);
			startActivity(intent);
		}
		if (position == 1) {
			Intent intent = new Intent(this, TraductorActivity.class);
			startActivity(intent);
		}
		if (position == 2) {
			Intent intent = new Intent(this, DiccionarioActivity.class);
			startActivity(intent);
		}
		if (position == 3) {
			Intent intent = new Intent(this, VerEscenariosActivity.class);
			startActivity(intent);
		}
		if (position == 4) {
			Intent intent = new Intent(this, VerFavoritosActivity.class);
			startActivity(intent);
		}
		if (position == 5) {
			Intent intent = new Intent(this, ForoTemasActivity.class);
			// Passes padre_id 0, the same value the home screen's forum button sends.
			intent.putExtra("padre_id", 0);
			startActivity(intent);
		}
		if (position == 6) {
			Intent intent = new Intent(this, TwitterActivity.class);
			startActivity(intent);
		}
		if (position == 7) {
			Intent intent = new Intent(this, ConfiguracionActivity.class);
			startActivity(intent);
		}
		if (position == 8) {
			Intent intent = new Intent(this, AcercaDeActivity.class);
			startActivity(intent);
		}

		// Relies on mDrawerList and mDrawerLayout having been assigned in onStart.
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	public void onStart() {
		super.onStart();
		// findViewById returns null when the layout lacks this id, so the next call requires every
		// subclass layout to include the shared bar.
		ImageView icon = (ImageView) findViewById(R.id.actionbar_icono);
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(BaseActivity.this,
						EscritorioActivity.class);
				// CLEAR_TOP removes the activities above an existing home screen in the back
				// stack. Finishing this one also drops it when it sits elsewhere.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				BaseActivity.this.startActivity(intent);
				BaseActivity.this.finish();
			}
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// A new adapter is built on each onStart over the same drawerItems list.
		AdapterItemMenu adapter = new AdapterItemMenu(drawerItems);
		mDrawerList.setAdapter(adapter);

		// Set the list's click listener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		ImageView drawer = (ImageView) findViewById(R.id.actionbar_menu);
		drawer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
					mDrawerLayout.closeDrawer(mDrawerList);
				} else {
					mDrawerLayout.openDrawer(mDrawerList);
				}
			}
		});
	}

	/* The click listner for ListView in the navigation drawer */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the two items handled here; anything else defers to the superclass
		// result.
		boolean res = true;
		switch (item.getItemId()) {
		case R.id.settings:
			Intent intent = new Intent(BaseActivity.this,
					ConfiguracionActivity.class);
			BaseActivity.this.startActivity(intent);
			break;
		case R.id.acercade:
			Intent intentApp = new Intent(BaseActivity.this,
					AcercaDeActivity.class);
			BaseActivity.this.startActivity(intentApp);
			break;
		default:
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	/**
	 * Reinicia
	 */
	protected void refresh() {
		// Relaunching with the same intent keeps its extras. The new instance re-runs onCreate and
		// so reloads texts with the updated resources.
		Intent myIntent = getIntent();
		this.startActivity(myIntent);
		finish();
	}

	/**
	 * Cuando vuelvo a la actividad
	 */
	public void onResume() {
		// The check runs before super.onResume. When the language changed, this instance is
		// replaced at once by refresh.
		if (checkForLanguageChanges()) {
			refresh();
		}
		super.onResume();
	}

	/**
	 * Chequea si hay un cambio de idioma
	 * 
	 * @return boolean cambiando el idioma
	 */
	protected boolean checkForLanguageChanges() {
		String systemLanguage = Locale.getDefault().getLanguage();
		String appLanguage = Preferences.getLocale(this);
		boolean cambio = false;

		// si hay algun cambio...
		if (!systemLanguage.equals(mLanguage)
				|| (appLanguage != null && !appLanguage.equals(systemLanguage))) {
			// The saved app language takes precedence; the current default is used only when
			// nothing is saved.
			Locale locale = new Locale(appLanguage != null ? appLanguage
					: systemLanguage);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
			cambio = true;
		}
		return cambio;
	}

	private class AdapterItemMenu extends BaseAdapter {
		/**
		 * The initial empty list is replaced in the constructor by the activity's own drawerItems
		 * list, which is shared rather than copied.
		 */
		private ArrayList<ItemMenuLateral> mData = new ArrayList<ItemMenuLateral>();

		public AdapterItemMenu(ArrayList<ItemMenuLateral> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public ItemMenuLateral getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Ids are simply the positions.
			return arg0;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {

			ItemMenuLateral it = getItem(pos);
			String nombre = it.getTexto();

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			View row = inflater.inflate(R.layout.drawer_list_item, null, false);

			TextView actionbar_titulo = (TextView) row
					.findViewById(R.id.actionbar_titulo);
			actionbar_titulo.setText(nombre);

			try {
				ImageView icono = (ImageView) row
						.findViewById(R.id.imagen_icono);
				// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws. The
				// catch logs it and the row is shown without an icon.
				String uri = "drawable/ic_menu_lateral_" + it.getSlug();
				int imageResource = getResources().getIdentifier(uri, null,
						getPackageName());
				Drawable image = getResources().getDrawable(imageResource);
				icono.setImageDrawable(image);
			} catch (Exception e) {
				Log.d("Icono menu", e.getMessage());
			}

			return row;

		}

	}
}
