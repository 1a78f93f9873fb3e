/*
 * Lists the situations of one scenario, chosen by the "ESCENARIO_ID" extra, with a footer row that
 * opens the user's own phrases for that scenario. onCreate builds the footer once. onStart opens
 * the situations cursor, wraps it in a SituacionesAdapter and fills the title bar with the
 * scenario name and icon; onStop closes what onStart opened. Each row shows the name in the
 * language held in mLanguage, with the other language beneath. Tapping a row opens
 * VerFrasesActivity for that scenario and situation. The helpers and the cursor sit in fields, so
 * both lifecycle callbacks and the inner row classes can reach them.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenario;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Escenarios;
import uy.edu.veldelor.aplicacionmovil.negocio.Escenarios.Situacion;
import uy.edu.veldelor.aplicacionmovil.negocio.Sistema;

public class VerSituacionesActivity extends BaseActivity{

	Situacion situacion=null;
	int idEscenario=0;
	Escenarios escenarios=null;
	Cursor model=null;
	/**
	 * Counter for row background colors, shared by all rows: onStart and each new adapter reset it
	 * to 0, and every row bind advances it.
	 */
	public int auxColor=0;
	SituacionesAdapter situacionesAdapter=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ver_situaciones);
		
		//Recibo el id del escenario
		idEscenario=getIntent().getExtras().getInt("ESCENARIO_ID");
		
		list = (ListView)findViewById(R.id.lista_situaciones);
		// Fila al pie de la lista para acceder a las frases propias.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		View masFrases = inflater.inflate(R.layout.row_situaciones_frases_propias, null, false);
		TextView nombrePrimario=(TextView)masFrases.findViewById(R.id.situacionInfoPrimario);
		TextView nombreSecundario=(TextView)masFrases.findViewById(R.id.situacionInfoSecundario);
		RelativeLayout layout=(RelativeLayout)masFrases.findViewById(R.id.layout_situacion);
		
		// The footer uses the same layout as the situation rows: the current language first and
		// the other one below it.
		if(mLanguage.equals("en"))
		{
			nombrePrimario.setText("My phrases");
			nombreSecundario.setText("Mis frases");
		}
		else
		{
			nombrePrimario.setText("Mis frases");
			nombreSecundario.setText("My phrases");
		}
		
		// Copies the scenario id into a final local so the anonymous listener can capture it.
		final int id=idEscenario;
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(VerSituacionesActivity.this,VerOpcionesFrasesPropiasActivity.class);
				intent.putExtra("ESCENARIO_ID",id);
				startActivity(intent);
				
			}
		});
		
		// The footer is attached here, before onStart sets the adapter; older ListView versions
		// require addFooterView to come before setAdapter.
		list.addFooterView(masFrases);
	}
	ListView list=null;

	@Override 
	public void onStop() 
	{ 
		super.onStop();
		model.close();
		situacion.close();
		escenarios.close();
		situacionesAdapter.getCursor().close();
		this.stopManagingCursor(model);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		auxColor=0;
		situacion=new Situacion(this);
		escenarios=(Escenarios)Sistema.getSistema(this).getIEscenarios(this);
		// The query runs on every onStart, so coming back to this screen reloads the list; onStop
		// closes the cursor again.
		model=escenarios.getSituaciones(this,idEscenario);
		
		this.startManagingCursor(model);
		situacionesAdapter= new SituacionesAdapter(model);
		list.setAdapter(situacionesAdapter);
		

		
		
		Escenario e=new Escenario(this);
		Cursor c=e.getEscenario(idEscenario);
		// Title and icon are set only if the scenario row exists; otherwise the layout's defaults
		// stay.
		if(c.moveToFirst())
		{
			TextView nombreEscenario=(TextView)findViewById(R.id.escenario_titulo);
			if(mLanguage.equals("en"))
			{
				nombreEscenario.setText(e.getNombreIngles(c));
			}
			else
			{
				nombreEscenario.setText(e.getNombreEspanol(c));
			}
			
			String recurso="";
			try{
				String rutaIcono=e.getRutaIconoBlanco(c);
				// A non-empty path that decodes to a bitmap wider than 0 is used as the icon. An
				// empty path, a zero-width bitmap or any exception falls back to
				// ic_top_bar_escenarios. If decodeFile returns null, getWidth throws and the catch
				// below supplies the fallback.
				if(!rutaIcono.equals(""))
				{
					
					Bitmap image=BitmapFactory.decodeFile(rutaIcono);
					if(image.getWidth()>0)
					{
						ImageView iconoEscenario=(ImageView)findViewById(R.id.icono_escenario_titulo);
						iconoEscenario.setImageBitmap(image);
					}
					else
					{
						recurso="drawable/ic_top_bar_escenarios";
						int imageResource = getResources().getIdentifier(recurso, null, getPackageName());
						Drawable imageAux = getResources().getDrawable(imageResource);
						ImageView iconoEscenario=(ImageView)findViewById(R.id.icono_escenario_titulo);
						iconoEscenario.setImageDrawable(imageAux);
					}
						
				}
				else
				{
					Log.d("Leyendo icono","No tiene icono");
					recurso="drawable/ic_top_bar_escenarios";
					int imageResource = getResources().getIdentifier(recurso, null, getPackageName());
					Drawable image = getResources().getDrawable(imageResource);
					ImageView iconoEscenario=(ImageView)findViewById(R.id.icono_escenario_titulo);
					iconoEscenario.setImageDrawable(image);
				}
			}
			catch(Exception ex)
			{
				recurso="drawable/ic_top_bar_escenarios";
				int imageResource = getResources().getIdentifier(recurso, null, getPackageName());
				Drawable image = getResources().getDrawable(imageResource);
				ImageView iconoEscenario=(ImageView)findViewById(R.id.icono_escenario_titulo);
				iconoEscenario.setImageDrawable(image);
			}
			
			
		}
		e.close();
		c.close();
		escenarios.close();
		situacion.close();
		
	}
	

	
	/**
	 * Caches the views of one row_situaciones row, so bindView does not have to look them up on
	 * each bind.
	 */
	class SituacionesHolder {
		private TextView nombrePrimario=null;
		private TextView nombreSecundario=null;
		private RelativeLayout layout=null;
		private RelativeLayout layoutColor=null;

		SituacionesHolder(View row) {
			nombrePrimario=(TextView)row.findViewById(R.id.situacionInfoPrimario);
			nombreSecundario=(TextView)row.findViewById(R.id.situacionInfoSecundario);
			layout=(RelativeLayout)row.findViewById(R.id.layout_situacion);
			layoutColor=(RelativeLayout)row.findViewById(R.id.InfoSituaciones);
		}

		/**
		 * Binding order drives the color: auxColor goes 0, 1, …, 5 and then wraps to 1, so binds
		 * 1, 5 and 6 get "uno", "cinco" and "uno". The color follows how many rows have been bound
		 * since the last reset, not the cursor position.
		 */
		void populateFrom(Cursor c) {
			String stringColor="uno";
			if(auxColor==5){
				auxColor=1;
			}
			else{
				auxColor++;
			}
			switch(auxColor){
				case 5:
					stringColor="cinco";
					break;
				case 4:
					stringColor="cuatro";
					break;
				case 3:
					stringColor="tres";
					break;
				case 2:
					stringColor="dos";
					break;
				case 1:
					stringColor="uno";
					break;
			}
			String uri = "color/"+stringColor;
			// Resolves a color resource by name, such as "color/tres"; a name that does not
			// resolve gives 0.
			int imageResource = getResources().getIdentifier(uri, null, getPackageName());
			layoutColor.setBackgroundResource(imageResource);

			if(mLanguage.equals("en"))
			{
				nombrePrimario.setText(situacion.getNombreIngles(c));
				nombreSecundario.setText(situacion.getNombreEspanol(c));
			}
			else
			{
				nombrePrimario.setText(situacion.getNombreEspanol(c));
				nombreSecundario.setText(situacion.getNombreIngles(c));
			}
			// Read now so the listener keeps this row's id; a reused row gets a new listener on
			// each bind.
			final int id=situacion.getId(c);

			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(VerSituacionesActivity.this,VerFrasesActivity.class);
					intent.putExtra("ESCENARIO_ID",idEscenario);
					intent.putExtra("SITUACION_ID",id );
					startActivity(intent);
					
				}
			});
			
	  	}
	}
	
	public class SituacionesAdapter extends CursorAdapter {
		public SituacionesAdapter(Cursor c) {
			super(VerSituacionesActivity.this,c);
			
			auxColor=0;
		}

		@Override
		public void bindView(View row, Context ctxt, Cursor c) {
			// The holder set as tag in newView is read back here.
			SituacionesHolder holder = (SituacionesHolder)row.getTag();

			holder.populateFrom(c);
		}

		@Override
		public View newView(Context ctxt, Cursor c, ViewGroup parent) {
			LayoutInflater inflater=getLayoutInflater();
			View row=inflater.inflate(R.layout.row_situaciones, parent, false);
			SituacionesHolder holder=new SituacionesHolder(row);
			
			row.setTag(holder);

			return(row);
		}
	}
	
}
