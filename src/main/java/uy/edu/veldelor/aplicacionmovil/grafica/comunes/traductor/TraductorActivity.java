/*
 * Translates a word between Spanish and English in either direction, showing translations with
 * usage examples or, when there are none, suggestions the user can tap. Every search puts a
 * loading view into rTraduccion and runs obtenerBusquedaTraductor. A search can start from the
 * search icon, from a suggestion row, or from a word passed in the launching intent. That task
 * fetches a ListaTraductor off the UI thread, then replaces rTraduccion's content with the
 * outcome. The direction lives in idiomas and picks the flag drawables, whether rows link to
 * DiccionarioActivity, and whether a finished search is still shown.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes.traductor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.BaseActivity;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.diccionario.DiccionarioActivity;
import uy.edu.veldelor.aplicacionmovil.negocio.traductor.EjemplosTraductor;
import uy.edu.veldelor.aplicacionmovil.negocio.traductor.ItemTraductor;
import uy.edu.veldelor.aplicacionmovil.negocio.traductor.ListaTraductor;
import uy.edu.veldelor.aplicacionmovil.negocio.traductor.Traductor;

public class TraductorActivity extends BaseActivity{

    EditText palabra;
    ImageView botonBuscar;
    ImageView cambiarIdioma;

    RelativeLayout rTraduccion;

    /**
     * Latest search result. Each background task overwrites it, and onPostExecute and the two list
     * builders read it.
     */
    ListaTraductor listaTraductor;

    /**
     * Translation direction as source-target codes. Only "es-en" and "en-es" are assigned, and
     * every test compares against "es-en", so any other value would act as "en-es".
     */
    String idiomas;
    /**
     * Word for the next search. It is set on the UI thread before each task starts and read later
     * by doInBackground, so it must be assigned before execute is called.
     */
    String palabraBusar;

    String textoTraductor = "";
    ListView list  = null;
    Context context;

    View item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traductor);
        context = this;

        botonBuscar = (ImageView) findViewById(R.id.imagen_lupa);
        cambiarIdioma = (ImageView) findViewById(R.id.imagen_cambiar);
        palabra = (EditText) findViewById(R.id.buscar);

        // Stays empty when the activity starts without extras, because getExtras() then yields
        // null and the resulting exception is swallowed.
        palabraBusar = "";
        try{
            palabraBusar = getIntent().getExtras().getString("palabra");
        }catch(Exception e){}

        textoTraductor = "";
        listaTraductor = new ListaTraductor();

        rTraduccion = (RelativeLayout) findViewById(R.id.layout_traduccion);

        botonBuscar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The loading view is appended without clearing rTraduccion. The result path of
                // onPostExecute or a direction toggle removes it later.
                View row = inflater.inflate(R.layout.item_cargando, null, false);
                rTraduccion.addView(row);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(palabra.getWindowToken(), 0);
                palabraBusar = palabra.getText().toString();

                new TraductorActivity.obtenerBusquedaTraductor().execute("");

            }
        });

        // A word passed by the launching intent is taken as English and searched at once in the
        // en-es direction. The flags are updated before the search starts.
        idiomas = "es-en";
        if (!palabraBusar.equals("")){
            idiomas = "en-es";
            ImageView imagen_idioma = (ImageView) findViewById(R.id.imagen_idioma);
            imagen_idioma.setImageDrawable(getBanderaOriginal());

            ImageView imagen_idioma2 = (ImageView) findViewById(R.id.imagen_idioma2);
            imagen_idioma2.setImageDrawable(getBanderaTraduccion());

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.item_cargando, null, false);
            rTraduccion.addView(row);

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(palabra.getWindowToken(), 0);
            palabra.setText(palabraBusar);
            palabraBusar = palabra.getText().toString();
            new TraductorActivity.obtenerBusquedaTraductor().execute("");
        }

        // Toggling clears any result or loading view and inflates a fresh flag header. The flag
        // views are then found through the activity, whose lookup also reaches the header just
        // added. A search still running is discarded later, because its captured direction no
        // longer matches.
        cambiarIdioma.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (idiomas.equals("es-en")){
                    idiomas = "en-es";
                }else{
                    idiomas = "es-en";
                }
                rTraduccion.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View row = inflater.inflate(R.layout.bandera_traduccion, null, false);
                rTraduccion.addView(row);
                ImageView imagen_idioma = (ImageView) findViewById(R.id.imagen_idioma);
                imagen_idioma.setImageDrawable(getBanderaOriginal());

                ImageView imagen_idioma2 = (ImageView) findViewById(R.id.imagen_idioma2);
                imagen_idioma2.setImageDrawable(getBanderaTraduccion());
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Resolves the source-language flag by building a drawable name at run time. With "es-en" it
     * looks up ic_escenarios_opciones_propias_bandera_espanol, and with "en-es" the _ingles one.
     */
    public Drawable getBanderaOriginal(){
        String original;
        if (idiomas.equals("es-en")){
            original="espanol";
        }else{
            original="ingles";
        }
        String uri = "drawable/ic_escenarios_opciones_propias_bandera_"+original;
        int imageResource = getResources().getIdentifier(uri, null, getPackageName());
        Drawable imageAux = getResources().getDrawable(imageResource);
        return imageAux;
    }

    /**
     * Mirror of getBanderaOriginal for the target language. For example, "en-es" resolves the
     * _espanol drawable.
     */
    public Drawable getBanderaTraduccion(){
        String traduccion;
        if (idiomas.equals("es-en")){
            traduccion="ingles";
        }else{
            traduccion="espanol";
        }
        String uri = "drawable/ic_escenarios_opciones_propias_bandera_"+traduccion;
        int imageResource = getResources().getIdentifier(uri, null, getPackageName());
        Drawable imageAux = getResources().getDrawable(imageResource);
        return imageAux;
    }

    /**
     * Lists the suggestions returned when a word has no translation. Each row is inflated fresh
     * and never reuses convertView.
     */
    private class AdapterItemSugerencia extends BaseAdapter{
        private ArrayList<String> mData = new ArrayList<String>();

        public AdapterItemSugerencia(ArrayList<String> data) {
            mData = data;
        }

        @Override public int getCount() {
            return mData.size();
        }

        @Override public String getItem(int position) {
            return mData.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            final String sugerencia =  getItem(pos);
            View row;
            Log.d("Traduccion", "Sugerencia: " + sugerencia);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_diccionario_sugerencias, null, false);
            RelativeLayout layout = (RelativeLayout) row.findViewById(R.id.InfoSugerencia);
            TextView tvSugerencia = (TextView) row.findViewById(R.id.sugerencia);
            tvSugerencia.setText(sugerencia);

            // Tapping a suggestion searches it in the current direction. It also writes the
            // suggestion into the field, so the text shown matches what is being searched.
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View row = inflater.inflate(R.layout.item_cargando, null, false);
                    rTraduccion.addView(row);

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(palabra.getWindowToken(), 0);
                    palabra.setText(sugerencia);
                    palabraBusar = sugerencia;

                    new TraductorActivity.obtenerBusquedaTraductor().execute("");
                }
            });
            return row;
        }
    }

    /**
     * Shows translations and usage examples from the single mixed list built by datosPalabra. It
     * chooses each row's layout from the item's runtime type.
     */
    private class AdapterItemTraduccion extends BaseAdapter{
        private ArrayList<Object> mData = new ArrayList<>();

        public AdapterItemTraduccion(ArrayList<Object> data) {
            mData = data;
        }

        @Override public int getCount() {
            return mData.size();
        }

        @Override public Object getItem(int position) {
            return mData.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View row = null;
            try{
                try{
                    // A failed cast here is how an example item is detected; the catch below then
                    // renders it with the example layout.
                    final ItemTraductor traduccion = (ItemTraductor) getItem(pos);

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.item_traduccion, null, false);

                    TextView tvTraduccion = (TextView) row.findViewById(R.id.traduccion);
                    tvTraduccion.setText(traduccion.getTraduccion());

                    TextView tvTraduccion1 = (TextView) row.findViewById(R.id.texto);
                    // An empty context text gets zero height, so the row shows only the
                    // translation.
                    if (traduccion.getTexto().equals("")){
                        tvTraduccion1.setHeight(0);
                    }else{
                        tvTraduccion1.setText(traduccion.getTexto());
                    }

                    ImageView imagen_idioma = (ImageView) row.findViewById(R.id.icono_bandera);
                    imagen_idioma.setImageDrawable(getBanderaTraduccion());

                    ImageView imagen_diccionario = (ImageView) row.findViewById(R.id.lista_icono);
                    // Only Spanish-to-English rows link to the dictionary screen, which receives
                    // the English translation under the "palabra" key. In the other direction the
                    // icon is hidden.
                    if (idiomas.equals("es-en")) {
                        imagen_diccionario.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(TraductorActivity.this, DiccionarioActivity.class);
                                intent.putExtra("palabra",traduccion.getTraduccion());
                                startActivity(intent);
                            }
                        });
                    }else{
                        imagen_diccionario.setVisibility(View.GONE);
                    }

                }catch(Exception e){
                    // Items that are not translations are usage examples
                    EjemplosTraductor ejemplo = (EjemplosTraductor) getItem(pos);

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.item_traduccion_ejemplo, null, false);

                    TextView tvOriginal = (TextView) row.findViewById(R.id.original);
                    tvOriginal.setText(ejemplo.getOriginal());

                    TextView tvTraduccion = (TextView) row.findViewById(R.id.traduccion);
                    tvTraduccion.setText(ejemplo.getTraduccion());

                    ImageView imagen_idioma = (ImageView) row.findViewById(R.id.icono_bandera_original);
                    imagen_idioma.setImageDrawable(getBanderaOriginal());
                    ImageView imagen_idioma_traduccion = (ImageView) row.findViewById(R.id.icono_bandera_traduccion);
                    imagen_idioma_traduccion.setImageDrawable(getBanderaTraduccion());
                }
            }
            catch(Exception e){
                // A failure in either layout is only logged, and the row is returned as far as it
                // was built.
                Log.d("baderas",e.getMessage());
            }
            return row;
        }
    }
    /**
     * Runs one search: the lookup happens in doInBackground and all view changes happen in
     * onPostExecute on the UI thread. It uses no execute arguments and reads palabraBusar and
     * idiomas from the activity instead.
     */
    private class obtenerBusquedaTraductor extends AsyncTask<String, Void, String> {
        // A switch of direction while searching leaves the flag view of the new direction in place.
        private final String idiomasBusqueda = idiomas;

        @Override
        protected String doInBackground(String... urls) {
            // The returned string does not drive the display; onPostExecute decides only from
            // listaTraductor.
            String s ="Unable to retrieve web page. URL may be invalid.";
            try {
                // Writes the shared field directly. If the call throws, listaTraductor keeps
                // whatever the previous search left there.
                listaTraductor = Traductor.obtenerBusquedaTraductor(context, palabraBusar, idiomas);
                s =  textoTraductor;
            } catch (Exception e) {
            }
            return s;
        }
        @Override
        protected void onPostExecute(String result) {
            // Results for a direction no longer selected are dropped. For example, a task created
            // under "es-en" that finishes after a toggle to "en-es" changes nothing.
            if (!idiomasBusqueda.equals(idiomas)) {
                return;
            }
            // A null result shows the no-connection view in place of the loading view.
            if (listaTraductor == null){
                View row;
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.item_sin_conexion, null, false);
                rTraduccion.removeAllViews();
                rTraduccion.addView(row);
            }else{
                // When both translations and suggestions are empty, the no-results view is shown
                // and neither branch below runs.
                if (listaTraductor.getTraducciones().size() <= 0 && listaTraductor.getSugerencias().size() <= 0){
                    View row;
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.item_sin_resultados, null, false);
                    rTraduccion.removeAllViews();
                    rTraduccion.addView(row);
                }

                // Translations take priority over suggestions. With 2 translations and 3
                // suggestions only the translation list appears, and suggestions are shown only
                // when there are no translations.
                if (listaTraductor.getTraducciones().size()>0) {
                    datosPalabra();
                }else if (listaTraductor.getSugerencias().size() > 0){
                    sugerencias();
                }
            }
        }

        /**
         * Replaces the panel with suggestion rows, each of which can start a new search.
         */
        private void sugerencias() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View item = inflater.inflate(R.layout.item_sugerencias, null, false);
            list = (ListView) item.findViewById(R.id.lista_sugerencias);
            AdapterItemSugerencia adapter = new AdapterItemSugerencia(listaTraductor.getSugerencias());
            list.setAdapter(adapter);
            rTraduccion.removeAllViews();
            rTraduccion.addView(item);
        }

        private void datosPalabra() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View item = inflater.inflate(R.layout.item_sugerencias, null, false);
            list = (ListView) item.findViewById(R.id.lista_sugerencias);
            // Translations come first, then examples, each in the order ListaTraductor returns
            // them. AdapterItemTraduccion tells them apart by type, so only these two types may be
            // added. For 2 translations and 1 example, positions 0–1 render as translations and
            // position 2 as an example.
            ArrayList<Object> listaCompleta = new ArrayList<Object>();

            for(ItemTraductor temp : listaTraductor.getTraducciones()){
                listaCompleta.add(temp);
            }
            for(EjemplosTraductor temp : listaTraductor.getEjemplos()){
                listaCompleta.add(temp);
            }

            AdapterItemTraduccion adapter = new AdapterItemTraduccion(listaCompleta);

            list.setAdapter(adapter);
            rTraduccion.removeAllViews();
            rTraduccion.addView(item);
        }
    }
}
