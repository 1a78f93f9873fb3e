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
* ForoBuscarActivity.java
* Actividad para buscar el foro
* Muestra los resultados de la busqueda
* */
public class ForoBuscarActivity extends BaseActivity{
    ListView list = null;                   // Variable para la vista que contendra
    ArrayList<ItemForo> lista;             // Lista de las consultas
    public int auxColor = 0;               // Color actual para las consultas
    Context context = null;                // Contexto al que pertenece
    View cargando;                         // Vista del foro cargando
    String busqueda = "";                  // Palabra o palabras por las que busca
    int solotitulo = 0;                    // Filtro de busqueda solo por titulo
    int oficial = 0;                       // Filtro de busqueda oficial
    boolean obtuvo = false;                // Valor para verificar que hay conexion

        /*Metodo para crear el foro buscar
        * @param savedInstanceState Bundle
        * */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_foro_buscar);
            Bundle extra = getIntent().getExtras();              // Extras del intent
            // If the intent has no extras, extra is null and the exception is caught here.
            // busqueda then stays "" and both filters stay 0, so the search runs with those
            // defaults.
            try {                                                // Busqueda | solotitulo | oficial
                 busqueda     = extra.getString("busqueda");
                 solotitulo   = extra.getInt("solotitulo");
                 oficial      = extra.getInt("oficial");
            }
            catch(Exception e)
            {
                Log.d("Error Foro", "Error al leer la palabra que busca:" + e.getMessage());
            }

            /*Se setean todos los apuntes a las vistas*/
            list = (ListView)findViewById(R.id.lista_foro);               // Lista de consultas
            lista = new ArrayList<ItemForo>();                            // Lista de consultas
            // Kept as a field so the background task and both adapters can reach the activity for
            // inflating and for the Foro call.
            context = this;                                               // Contexto
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The footer is inflated once and reused. onStart adds it each time and onPostExecute
            // removes it when the search ends.
            cargando = inflater.inflate(R.layout.item_cargando, null, false); // Se obtiene el footer
                ImageView iconAgregar = (ImageView)findViewById(R.id.icono_foro_agregar);
                iconAgregar.setOnClickListener(agregarRespuesta);        // Para setear el evento
                ImageView iconBuscar = (ImageView)findViewById(R.id.icono_foro_buscar);
                iconBuscar.setOnClickListener(buscarRespuesta);          // Para setear el evento
                TextView tvBusqueda = (TextView)findViewById(R.id.foro_titulo);
                tvBusqueda.setText(getResources().getString(R.string.resultados)+"\n"+busqueda);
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
            // onStart runs again every time the screen becomes visible, for example on return from
            // AgregarConsultaForo. So the colour cycle restarts at the first colour and the old
            // results are emptied before a fresh search.
            auxColor = 0;                          // aux de color = 0
            if(lista.size() > 0){
                lista.clear();                     // Se vacia la lista
            }
            // The footer is added before setAdapter, because older platform versions only accept
            // footer views added before the adapter is set.
            list.addFooterView(cargando);
            new obtenerTemasDelForo().execute("");
            // The task fills lista in the background, so the list shows an empty one until
            // onPostExecute sets the adapter over lista.
            AdapterItemForo adapter = new AdapterItemForo(new ArrayList<ItemForo>()); // Se asocia
            list.setAdapter(adapter);
        }

        /*Metodo para obtener todos los datos del foro
        * @se obtiene el tema con la clase Foro
        * @obtenerBusquedaForo  hace la busqueda
        * */
        private class obtenerTemasDelForo extends AsyncTask<String, Void, String> {
                protected String doInBackground(String... urls) {
                    String resultado = "Unable to retrieve web page. URL may be invalid.";
                    try {
                        // obtuvo only changes when this call returns. If it throws, obtuvo keeps
                        // its previous value and resultado keeps the default text.
                        obtuvo = Foro.obtenerBusquedaForo(context, lista, busqueda, oficial,solotitulo);
                        resultado = "" + obtuvo;
                    } catch (Exception e) {
                        // Si hubo un error se da cuenta con el resultado

                    }
                    return resultado;
                }

                /**
                 * The view is chosen from obtuvo and lista, not from result. A connection failure
                 * is checked before an empty list, so a failed search never shows the no-results
                 * row. In all three cases the loading footer is removed afterwards.
                 */
                protected void onPostExecute(String result) {
                    // Si no se obtuvo nada se muestra que no hay conexion
                    if(!obtuvo){
                        ArrayList<String> noResult = new ArrayList<String>();
                        // This string is a key that AdapterNoResult.getView compares exactly, so
                        // both places must use the same text.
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
                Intent intent = new Intent(ForoBuscarActivity.this, AgregarConsultaForo.class);
                startActivity(intent);
            }
        };
        private View.OnClickListener buscarRespuesta = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ForoBuscarActivity.this, AgregarBusquedaForo.class);
                startActivity(intent);

            }
        };
        /*Clase con la vista del item del foro*/
        private class AdapterItemForo extends BaseAdapter {

            // Data
            private ArrayList<ItemForo> mData = new ArrayList<ItemForo>();

            // Constructor
            public AdapterItemForo(ArrayList<ItemForo> data) {
                // Keeps the caller's list reference, so later changes to lista show up through
                // getCount and getItem.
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
                // The position doubles as the row id. The forum id travels only through the click
                // listener.
                return position;
            }


            /**
             * convertView is ignored, so each call inflates a new row.
             */
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {

                ItemForo itF = getItem(pos);
                String nombre = itF.getTitulo();

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View row = inflater.inflate(R.layout.row_foro_temas, null, false); // Se obtiene la barra

                    RelativeLayout layoutColor = (RelativeLayout)row.findViewById(R.id.InfoForo);   // Se pone el color que corresponde
                                   // auxColor cycles 1..5 across getView calls, not by position.
                                   // After onStart sets it to 0, calls one to five get
                                   // "uno".."cinco" and the sixth gets "uno" again. Because the
                                   // ListView calls getView again while scrolling, a row can be
                                   // redrawn with a different colour.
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
                                       // Reached only when auxColor holds a value outside 1..5
                                       // before the increment. This is possible because the field
                                       // is public.
                                       default:
                                           stringColor = "uno";
                                           break;
                                   }
                                   String uri = "color/"+stringColor;
                                   // getIdentifier returns 0 when no colour resource of that name
                                   // exists in this package.
                                   int imageResource = getResources().getIdentifier(uri, null, getPackageName());
                                   layoutColor.setBackgroundResource(imageResource);
                                   TextView nombreEspanol = (TextView)row.findViewById(R.id.foroInfoEspanol);
                                   RelativeLayout layout = (RelativeLayout)row.findViewById(R.id.layout_foro);
                                   nombreEspanol.setText(nombre);
                                   ImageView iconoforo = (ImageView)row.findViewById(R.id.foro_icono);
                                   String uri2 = "drawable/ic_foro_dialogo";
                                   int imageResource2 = getResources().getIdentifier(uri2, null, getPackageName());
                                   Drawable image = getResources().getDrawable(imageResource2);
                                   iconoforo.setImageDrawable(image);
                                       // The id is copied into a final local so the anonymous
                                       // listener can capture it for this row.
                                       final int id = itF.getId();
                                       layout.setOnClickListener(new View.OnClickListener() {
                                           public void onClick(View v) {
                                                   Intent intent = new Intent(ForoBuscarActivity.this, ForoVerRespuestasActivity.class);
                                                   // The topic id is passed to
                                                   // ForoVerRespuestasActivity under the key
                                                   // "pregunta_id".
                                                   intent.putExtra("pregunta_id", id);
                                                   startActivity(intent);
                                           }
                                       });

                return row;
            }
        }

        /*Clase que tiene el cartel si no hay resultado*/
        private class AdapterNoResult extends BaseAdapter {

            // Data
            ArrayList<String> noResultDatos = new ArrayList<String>();

            // Constructor
            public AdapterNoResult(ArrayList<String> noResult) {
                // Keeps the caller's list reference rather than a copy.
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
             * Each item must equal "no result" or "no conexion" exactly. Any other string leaves
             * row as null.
             */
            public View getView(int position, View convertView, ViewGroup parent) {

                String resultado = getItem(position);
                View row = null;
                // Si no tiene resultados
                if(resultado.equals("no result")) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.item_sin_resultados, null, false); // Se obtiene la vista
                }// Si no tiene conexion
                if(resultado.equals("no conexion")) {
                    // Se agrega la row
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.item_sin_conexion, null, false);
                }
                return row;
            }
        }
}
