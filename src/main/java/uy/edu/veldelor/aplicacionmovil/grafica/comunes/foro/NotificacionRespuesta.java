package uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import uy.edu.veldelor.aplicacionmovil.R;
import uy.edu.veldelor.aplicacionmovil.negocio.Foro.Foro;
import uy.edu.veldelor.aplicacionmovil.negocio.Foro.ItemForo;

/**
 * Background service that polls for pending reply notifications.
 */
public class NotificacionRespuesta extends Service {

	/**
	 * Timer usado por el thread que consume las notificaciones
	 */
	private static Timer timer = new Timer();
	/**
	 * Contexto de la aplicacion
	 */
	private Context ctx;

	
	/**
	 * Conexion con el servicio
	 * @param intent
	 * @return  IBinder
	 */
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}

	/**
	 * Metodo invocado cuando el servicio es creado
	 */
	public void onCreate() {
		super.onCreate();
		ctx = this;
		startService();
	}

	/**
	 * Programa la consulta periodica de notificaciones, una vez por minuto
	 */
	private void startService() {
		// Runs immediately, then every 60000 ms (one minute), on the Timer's own thread. The timer
		// is static, so all instances share it.
		timer.scheduleAtFixedRate(new mainTask(), 0, 60000);
	}

	/**
	 * Tarea que consume las notificaciones pendientes y, si hay alguna,
	 * muestra una notificacion con sus titulos
	 * 
	 */
	private class mainTask extends TimerTask {
		public void run() {
			ArrayList<ItemForo> lista = Foro.consumirNotificaciones(ctx);
			String consulta = "";
			int id_consulta = 0;
			if (lista.size() > 0) {
				for (int i = 0; i < lista.size(); i++) {
					// Titles are joined with ", ". Only the id of the last item is kept. For
					// example, items with ids 4 and 9 produce a notification that opens question 9.
					consulta = consulta + (consulta.equals("") ? "" : ", ") + lista.get(i).getTitulo();
					id_consulta = lista.get(i).getId();
				}
			}
			// No titles means nothing is shown.
			if (!consulta.equals("")) {
				createNotification(getResources().getString(
						R.string.notificacionRespuestas), consulta,
						id_consulta);
			}
		};
	}

	/**
	 * Metodo invocado cuando se para el servicio
	 */
	public void onDestroy() {
		super.onDestroy();
		// Its tasks stop with the service; onCreate schedules them again on a new timer.
		timer.cancel();
		timer = new Timer();

	}

	/**
	 * Crea la notificacion usando el menu de Android
	 * 
	 * @param titulo title notificaion String
	 * @param contenido contenido de la notificacion  String
	 * @param id_consulta id de la consulta obtenida para identificar la consulta en la notificacion. int 
	 */
	public void createNotification(String titulo, String contenido, int id_consulta) {
		Intent intent = new Intent(this, ForoVerRespuestasActivity.class);
		intent.putExtra("pregunta_id", id_consulta);
		// The question id as request code gives each question its own PendingIntent, so a newer
		// notification does not change the question that an earlier one opens.
		PendingIntent pIntent = PendingIntent
				.getActivity(this, id_consulta, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		// build notification
		NotificationCompat.Builder notification  = new NotificationCompat.Builder(this);
		notification.setContentTitle(titulo);
		notification.setContentText(contenido)
		        .setSmallIcon(R.drawable.ic_notificacion_logo)
		        .setContentIntent(pIntent)
		        .build();
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	
		notification.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
		notification.getNotification().defaults |= Notification.DEFAULT_VIBRATE;
		notification.getNotification().defaults |= Notification.DEFAULT_SOUND;
		notification.setAutoCancel(true);
		notification.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
		
		// Build the notification and issues it with notification manager. Using the question id
		// as the notification id makes a new alert for the same question replace the earlier one.
		notificationManager.notify(id_consulta, notification.build());

	}
	
	
	
	
}
