/*
 * Cancels the held RadarAlertDialog when the attached view is clicked.
 */
package app.radar;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
  public final RadarAlertDialog dialog;

  public CancelClickListener(RadarAlertDialog radarAlertDialog) {
    this.dialog = radarAlertDialog;
  }

  @Override
  public void onClick(View view) {
    this.dialog.cancel();
  }
}
