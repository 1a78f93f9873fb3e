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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.grafica.comunes.BaseActivity;
import uy.edu.veldelor.aplicacionmovil.negocio.Foro.Foro;
import uy.edu.veldelor.aplicacionmovil.negocio.Foro.ItemForo;

/*
* ForoTemasActivity.java
* Actividad que muestra los temas del foro
* */
public class ForoTemasActivity extends BaseActivity {

    ListView list = null;                   // Variable para la vista que contendra
    ArrayList<ItemForo> lista;             // Lista de las consultas
    NotificacionRespuesta notificacionRespuesta;
    public int auxColor = 0;               // Color actual para las consultas
    Context context = null;                // Contexto al que pertenece
    View cargando;                         // Vista del foro cargando
    int padre = 0;                         // padre del tema en el foro
    boolean obtuvo = false;
    /*Metodo para crear el foro de temas
    * @param savedInstanceState Bundle
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foro_temas);
        Bundle extras = getIntent().getExtras();  // Extras del intent
        // With no extras or no "padre_id", padre stays 0 and the screen shows the top level of the
        // forum.
        try {                                     // Padre
             padre = extras.getInt("padre_id");
        }
        catch (Exception e){
             Log.d("Error Foro", "Error al leer el id del padre:" + e.getMessage());
        }

        /*Se setean todos los apuntes a las vistas*/
        list = (ListView)findViewById(R.id.lista_foro);                   // Lista de consultas
        lista = new ArrayList<ItemForo>();                                // Lista de consultas
        // Kept as a field so the background task and the adapters can use the activity.
        context = this;                                                   // Contexto

        /*Se obtiene el footer (vista cargando) de la lista*/
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once. onStart adds it and onPostExecute removes it on every load.
        cargando = inflater.inflate(R.layout.item_cargando, null, false); // Se obtiene el footer
        /*Se setea*/
        ImageView iconAgregar = (ImageView)findViewById(R.id.icono_foro_agregar);
        iconAgregar.setOnClickListener(agregarRespuesta);                // Para setear el evento
        ImageView iconBuscar = (ImageView)findViewById(R.id.icono_foro_buscar);
        iconBuscar.setOnClickListener(buscarRespuesta);                  // Para setear el evento

        /* Si tiene padre se muestra el titulo de consultas*/
            if(padre >0){
                // Only a positive padre switches the title. With 0 the layout's own title stays.
                TextView tvTitulo = (TextView)findViewById(R.id.foro_titulo);
                tvTitulo.setText(getResources().getString(R.string.foro_consultas));
            }
    }

    /*Metodo cuando se para el foro
    * Simplemente sigue como normalmente
    * */
    @Override
    public void onStop(){
        super.onStop();
    }

    /*Metodo cuando se inicia el foro
    * @se inicia todo el aux de color
    * @se agrega el footer cargando en la lista
    * @luego se asocia y obtiene las consultas hechas
    * */
    @Override
    public void onStart(){
        super.onStart();
        // onStart runs again on every return to this screen, so the colours restart at the first
        // one and the list is emptied before reloading.
        auxColor = 0;                        // aux de color = 0
        if(lista.size() > 0){
            lista.clear();                   // Se vacia la lista
        }                                    // Se agrega al foro
        // The footer is added before setAdapter, because older platform versions reject footers
        // added after the adapter.
        list.addFooterView(cargando);
        new obtenerTemasDelForo().execute("");
        // The task fills lista in the background, so the list shows an empty one until
        // onPostExecute sets the adapter over lista.
        AdapterItemForo adapter = new AdapterItemForo(new ArrayList<ItemForo>()); // Se asocia
        list.setAdapter(adapter);
    }

    /*Metodo para obtener todos los datos del foro
    * @se obtiene el tema con la clase Foro
    * @obtenerTemasDelForo  obtiene los temas
    * */
    private class obtenerTemasDelForo extends AsyncTask<String, Void, String> {
            protected String doInBackground(String... urls) {
                String resultado = "Unable to retrieve web page. URL may be invalid.";
                try {
                    // Fills lista with the children of padre. If this throws, obtuvo keeps its
                    // previous value.
                    obtuvo = Foro.obtenerTemasDelForo(context, lista, padre);
                    resultado = "" + obtuvo;
                } catch (Exception e) {
                    // Si hubo un error se da cuenta con el resultado

                }
                return resultado;
            }

            /**
             * The decision is made from obtuvo and lista, not from result. The connection check
             * comes first, so a failure never shows the no-results row. The footer is removed in
             * every case.
             */
            protected void onPostExecute(String result) {
                // Si no se obtuvo nada se muestra que no hay conexion
                if(!obtuvo){
                    ArrayList<String> noResult = new ArrayList<String>();
                    // This key must match the text AdapterNoResult.getView compares against.
                    noResult.add("no conexion");
                    AdapterNoResult adapter = new AdapterNoResult(noResult);
                    list.setAdapter(adapter);

                }// Si no hay resultados
                else if (lista.size() == 0) {
                    ArrayList<String> noResult = new ArrayList<String>();
                    noResult.add("no result");
                    AdapterNoResult adapter = new AdapterNoResult(noResult);
                    list.setAdapter(adapter);

                }// Si hay resultados
                else {
                    AdapterItemForo adapter = new AdapterItemForo(lista);
                    list.setAdapter(adapter);
                }

                list.removeFooterView(cargando);    // Se remueve el footer
            }

    }


    /* Botones que se apriten
    * @agregarRespuesta boton para hacer una consulta al foro
    * @buscarRespuesta  boton para hacer una nueva busqueda
    * */
    private View.OnClickListener agregarRespuesta = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(ForoTemasActivity.this, AgregarConsultaForo.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener buscarRespuesta = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(ForoTemasActivity.this, AgregarBusquedaForo.class);
            startActivity(intent);

        }
    };


    /*Clase con la vista del item del foro*/
    private class AdapterItemForo extends BaseAdapter {

        // Data
        private ArrayList<ItemForo> mData = new ArrayList<ItemForo>();

        // Constructor
        public AdapterItemForo(ArrayList<ItemForo> data) {
            // Stores the caller's list reference, so getCount and getItem reflect later changes to
            // lista.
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
            // The position is used as the id. The forum id is only handed on through the click
            // listener.
            return position;
        }


        /**
         * convertView is ignored, so every call inflates a fresh row.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ItemForo itF = getItem(pos);
            String nombre = itF.getTitulo();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.row_foro_temas, null, false); // Se obtiene la barra
            RelativeLayout layoutColor = (RelativeLayout)row.findViewById(R.id.InfoForo);   // Se pone el color que corresponde
                    // auxColor cycles 1..5 per getView call, not per position. After a reset to 0,
                    // calls one to five get "uno".."cinco" and call six gets "uno" again.
                    // Scrolling triggers new calls, so colours can shift between redraws.
                    if(auxColor == 5){
                        auxColor = 1;
                    }
                    else{
                        auxColor++;
                    }
                    String stringColor;
                    switch (auxColor) {
                        case 1:
                            stringColor = "uno";
                            break;
                        case 2:
                            stringColor = "dos";
                            break;
                        case 3:
                            stringColor = "tres";
                            break;
                        case 4:
                            stringColor = "cuatro";
                            break;
                        case 5:
                            stringColor = "cinco";
                            break;
                        // Reached only if auxColor was outside 1..5 before the increment, since
                        // the field is public.
                        default:
                            stringColor = "uno";
                            break;
                    }
                    String uri = "color/"+stringColor;
                    // getIdentifier returns 0 when no colour with that name exists.
                    int imageResource = getResources().getIdentifier(uri, null, getPackageName());
                    layoutColor.setBackgroundResource(imageResource);
                    TextView nombreEspanol = (TextView)row.findViewById(R.id.foroInfoEspanol);
                    RelativeLayout layout = (RelativeLayout)row.findViewById(R.id.layout_foro);
                    nombreEspanol.setText(nombre);
                    /* Si tiene padre se muestra el icono de consulta*/
                    if(padre > 0){
                        // The dialogue icon is only set inside a sub-topic (padre > 0). At the top
                        // level the layout's own icon stays.
                        ImageView iconoforo = (ImageView)row.findViewById(R.id.foro_icono);
                        String uri2 = "drawable/ic_foro_dialogo";
                        int imageResource2 = getResources().getIdentifier(uri2, null, getPackageName());
                        Drawable image = getResources().getDrawable(imageResource2);
                        iconoforo.setImageDrawable(image);
                    }

                        /* Sin padre se abren los subtemas, con padre las respuestas*/
                        final int id = itF.getId();
                        // With padre 0, a tap opens another ForoTemasActivity with "padre_id" set
                        // to the item id. There padre is positive, so its rows open
                        // ForoVerRespuestasActivity. A negative padre also takes the answers
                        // branch.
                        layout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if(padre == 0) {
                                    Intent intent = new Intent(ForoTemasActivity.this, ForoTemasActivity.class);
                                    intent.putExtra("padre_id", id);
                                    startActivity(intent);
                                }else{
                                    Intent intent = new Intent(ForoTemasActivity.this, ForoVerRespuestasActivity.class);
                                    intent.putExtra("pregunta_id", id);
                                    startActivity(intent);
                                }
                            }
                        });
            return row;
        }
    }

    /**
     * Shows a single notice row in place of results, chosen by the string key it is given.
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
         * The item must be exactly "no result" or "no conexion". Any other text leaves row as
         * null.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            String resultado = getItem(position);
            View row = null;
            if(resultado.equals("no result")) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.item_sin_resultados, null, false); // Se obtiene la vista
            }
            if(resultado.equals("no conexion")) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.item_sin_conexion, null, false);
            }
            return row;
        }
    }

}
