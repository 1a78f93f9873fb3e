/*
 * Shows the result_notificacion layout when opened. It reads no extras and holds no other logic.
 */
package uy.edu.veldelor.aplicacionmovil.grafica.comunes.foro;

import android.app.Activity;
import android.os.Bundle;

import uy.edu.veldelor.aplicacionmovil.R;

public class NotificationReceiverActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.result_notificacion);
  }


}
