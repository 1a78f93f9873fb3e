/*
 * Shows a forum question and its answers for the question id passed in the "pregunta_id" extra.
 * onCreate adds two list footers, an answer button and a subscription checkbox whose state comes
 * from Foro.suscritoNotificaciones, and wires the header icons to the add-answer and search
 * screens. Each onStart clears the shared lista, shows a loading footer and runs a background task
 * that fills lista through Foro.obtenerRespuestasForo. onPostExecute then picks one adapter: a "no
 * conexion" row when obtuvo is false, a "no result" row when lista is empty, or the answer rows.
 * It also removes the loading footer.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.BaseActivity;
import uy.edu.veldelor.aplicacionmovil.negocio.Foro.Foro;
import uy.edu.veldelor.aplicacionmovil.negocio.Foro.ItemForo;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

public class ForoVerRespuestasActivity extends BaseActivity {

	ListView list = null;
	public int auxColor = 0;
	Context context = null;
	/**
	 * The background task writes into this list and onPostExecute reads it. Being final, the same
	 * instance is reused on every refresh and only its contents are cleared.
	 */
	final ArrayList<ItemForo> lista = new ArrayList<ItemForo>();
	/**
	 * id padre de las respuesas es el id de la consulta para obtener las
	 * respuestas
	 */
	private int padre = 0;
	/**
	 * Set by the background task and read in onPostExecute, where it separates a failed fetch from
	 * a fetch that returned no answers.
	 */
	boolean obtuvo = false;
	/**
	 * Inflated once here, added as a footer on every onStart and removed in onPostExecute.
	 */
	View cargando;
	/**
	 * Checkbox para activar o desactivar las notificaiones de esta consulta
	 */
	CheckBox cb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foro_ver_respuestas);
		context = this;
		Bundle extras = getIntent().getExtras();
		try {
			// When the activity starts without extras, getExtras returns null. The exception is
			// only logged and padre stays 0.
			this.padre = extras.getInt("pregunta_id");
		} catch (Exception e) {
			Log.d("Error Foro", "Error al leer el id del padre:"
					+ e.getMessage());
		}

		list = (ListView) findViewById(R.id.lista_foro);

		cargando = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.item_cargando, null, false);

		View row = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.btn_responder, null, false);
		// Both footers are added here, before onStart sets any adapter, so they stay at the bottom
		// of the list for the life of the activity.
		list.addFooterView(row);
		Button button = (Button) row.findViewById(R.id.btn_agregar);
		button.setOnClickListener(this.agregarRespuesta);

		row = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.item_suscripcion, null, false);
		list.addFooterView(row);

		cb = (CheckBox) row.findViewById(R.id.suscrito_cb);
		cb.setOnClickListener(cambiarSuscripcion);

		// Sets the initial state from the stored subscription for padre. setChecked does not fire
		// the OnClickListener, so this does not subscribe again.
		if (Foro.suscritoNotificaciones(context, this.padre)) {
			cb.setChecked(true);
		}
		ImageView icon = (ImageView) findViewById(R.id.icono_foro_agregar);
		icon.setOnClickListener(agregarRespuesta);
		ImageView iconBuscar = (ImageView) findViewById(R.id.icono_foro_buscar);
		iconBuscar.setOnClickListener(buscarRespuesta);

	}

	/**
	 * Se ejecuta cuando el usuario quiere cambiar su suscripcion por
	 * notificaiones, de estar suscrito dejarlo de estar, o viceversa
	 */
	private View.OnClickListener cambiarSuscripcion = new View.OnClickListener() {
		public void onClick(View v) {
			// The click listener runs after the box has toggled, so isChecked already holds the
			// state the user chose.
			boolean checked = cb.isChecked();
			if (checked) {
				// se suscribe al padre
				Sistema.getSistema(context).agregarParaNotificar(padre, null);
			} else {
				// se desuscribe del padre
				Sistema.getSistema(context).quitarParaNotificar(padre);
			}
		}
	};

	/**
	 * Se ejecuta cuando el usuario hace click en buscar en el foro
	 */
	private View.OnClickListener buscarRespuesta = new View.OnClickListener() {
		public void onClick(View v) {
			final Intent intent = new Intent(ForoVerRespuestasActivity.this,
					AgregarBusquedaForo.class);
			startActivity(intent);

		}
	};

	/**
	 * Se ejecuta cuando el usuario hace click en agregar respuesta
	 */
	private View.OnClickListener agregarRespuesta = new View.OnClickListener() {
		public void onClick(View v) {
			final Intent intent = new Intent(
					ForoVerRespuestasActivity.this, AgregarRespuestaForo.class);
			// Passes padre so the answer form knows which question it answers.
			intent.putExtra("consulta_id", padre);
			startActivity(intent);

		}
	};

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		auxColor = 0;
		// Clearing first keeps a return to this screen from appending a second copy of the
		// answers.
		if (lista.size() > 0) {
			lista.clear();
		}
		list.addFooterView(cargando);
		new obtenerTemasDelForo().execute("");
		// The task fills lista in the background, so the list shows an empty one until
		// onPostExecute sets the adapter over lista.
		AdapterItemForo adapter = new AdapterItemForo(new ArrayList<ItemForo>());
		list.setAdapter(adapter);

	}

	/**
	 * Adaptador para los elementos de la lista
	 * 
	 */
	private class AdapterItemForo extends BaseAdapter {
		private ArrayList<ItemForo> mData = new ArrayList<ItemForo>();

		public AdapterItemForo(ArrayList<ItemForo> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public ItemForo getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call and ignores inView. The title is shown only for the
		 * item whose id equals padre, which is the question itself. Other items collapse the title
		 * to zero height, and an empty nickname collapses the nickname label the same way.
		 */
		public View getView(int pos, View inView, ViewGroup parent) {
			int imageResource;
			Drawable image;
			String uri;
			ItemForo itF = this.getItem(pos);
			String nombreES = itF.getContenido();
			View v = ((LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.row_foro_respuestas, null, false);
			RelativeLayout layoutColor = (RelativeLayout) v
					.findViewById(R.id.InfoForo);

			TextView nombreEspanol = (TextView) v
					.findViewById(R.id.foroInfoEspanol);
			TextView titulo = (TextView) v.findViewById(R.id.foroTituloEspanol);
			TextView apodo = (TextView) v.findViewById(R.id.apodo);
			if (itF.getId() == padre) {
				titulo.setText(itF.getTitulo());
			} else {
				titulo.setText("");
				titulo.setHeight(0);
			}
			if (!itF.getNickname().equals("")) {
				apodo.setText(itF.getNickname() + ":");
			} else {
				apodo.setText("");
				apodo.setHeight(0);
			}

			String stringColor;
			// The position modulo 5 picks a color resource by name. For example, position 7 gives
			// 2, "tres", so color/tres. The default branch cannot run for non-negative positions.
			// auxColor is overwritten on every row.
			auxColor = pos % 5;
			switch (auxColor) {
			case 0:
				stringColor = "uno";
				break;
			case 1:
				stringColor = "dos";
				break;
			case 2:
				stringColor = "tres";
				break;
			case 3:
				stringColor = "cuatro";
				break;
			case 4:
				stringColor = "cinco";
				break;
			default:
				stringColor = "uno";
				break;
			}
			uri = "color/" + stringColor;
			// getIdentifier resolves the "type/name" string to a resource id in this app's
			// package, and returns 0 when no such resource exists.
			imageResource = getResources().getIdentifier(uri, null,
					getPackageName());
			layoutColor.setBackgroundResource(imageResource);
			// Rows alternate sides. At position 3 the colored block aligns right and the text and
			// nickname sit to its left. Even positions mirror this.
			if (pos % 2 != 0) {
				// si es impar la imagen va a la derecha
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutColor
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutColor.setLayoutParams(params);
				RelativeLayout.LayoutParams paramsTxt = (RelativeLayout.LayoutParams) nombreEspanol
						.getLayoutParams();
				paramsTxt.addRule(RelativeLayout.LEFT_OF, R.id.InfoForo);
				RelativeLayout.LayoutParams paramsApodo = (RelativeLayout.LayoutParams) apodo
						.getLayoutParams();
				paramsApodo.addRule(RelativeLayout.LEFT_OF, R.id.InfoForo);

			} else {
				// si es par la imagen va a la izquierda
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutColor
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutColor.setLayoutParams(params);
				RelativeLayout.LayoutParams paramsTxt = (RelativeLayout.LayoutParams) nombreEspanol
						.getLayoutParams();
				paramsTxt.addRule(RelativeLayout.RIGHT_OF, R.id.InfoForo);
				RelativeLayout.LayoutParams paramsApodo = (RelativeLayout.LayoutParams) apodo
						.getLayoutParams();
				paramsApodo.addRule(RelativeLayout.RIGHT_OF, R.id.InfoForo);

			}
			// Official answers get the official-person icon. Other rows keep the icon from the row
			// layout.
			if (itF.getOficial()) {
				ImageView iconoRespuesta = (ImageView) v
						.findViewById(R.id.foro_icono);
				uri = "drawable/ic_foro_persona_oficial";
				imageResource = getResources().getIdentifier(uri, null,
						getPackageName());
				image = getResources().getDrawable(imageResource);
				iconoRespuesta.setImageDrawable(image);
			}

			nombreEspanol.setText(nombreES);
			return v;
		}
	}

	/**
	 * Adaptador del item que se muestra cuando no encontro nada
	 * 
	 */
	private class AdapterNoResult extends BaseAdapter {
		ArrayList<String> noResultDatos = new ArrayList<String>();

		public AdapterNoResult(ArrayList<String> noResult) {
			noResultDatos = noResult;
		}

		@Override
		public int getCount() {
			return noResultDatos.size();
		}

		@Override
		public String getItem(int position) {
			return noResultDatos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each string yields one row: "no result" inflates the no-results layout and "no conexion"
		 * the no-connection layout.
		 */
		public View getView(int position, View inView, ViewGroup parent) {
			String resultado = getItem(position);
			View v = null;
			if (resultado.equals("no result")) {
				v = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_sin_resultados, null, false);
			}
			if (resultado.equals("no conexion")) {
				v = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_sin_conexion, null, false);
			}

			return v;
		}

	}

	/**
	 * 
	 * Task para consumir los datos usados para mostrar los temas del foro
	 * Permite que la aplicacion no se bloquee al ejecutar una consulta
	 */
	private class obtenerTemasDelForo extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {

			// Returned only if the call throws. onPostExecute ignores this result and reads obtuvo
			// instead.
			String response = "Unable to retrieve web page. URL may be invalid.";
			try {
				// Fills lista in place on the background thread and reports whether the fetch
				// worked.
				obtuvo = Foro.obtenerRespuestasForo(context, lista, padre);
				response = String.valueOf(obtuvo);
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Si la lista esta vacia imprimir msj
			if (!obtuvo) {
				// obtuvo false means the fetch did not succeed, so a single no-connection row
				// replaces the answers.
				ArrayList<String> noResult = new ArrayList<String>();
				noResult.add("no conexion");
				AdapterNoResult adapter = new AdapterNoResult(noResult);
				list.setAdapter(adapter);
			} else {
				// The fetch worked but gave no answers, so a single no-results row is shown.
				if (lista.size() == 0) {
					ArrayList<String> noResult = new ArrayList<String>();
					noResult.add("no result");
					AdapterNoResult adapter = new AdapterNoResult(noResult);
					list.setAdapter(adapter);
				} else {
					// Wraps the shared lista, which the task has just filled.
					AdapterItemForo adapter = new AdapterItemForo(lista);
					list.setAdapter(adapter);
				}
			}
			// Runs in every branch, so the loading row disappears whatever the outcome.
			list.removeFooterView(cargando);
		}
	}

}
