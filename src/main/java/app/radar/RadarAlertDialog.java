/*
 * Dialog that shows one radar alert. onCreate inflates the layout, binds the view fields and sets
 * up cancelling. showAlert fills those views from a RadarAlert plus the current speed and
 * distance, and can be called again to refresh a dialog that is already open. show refuses to open
 * while lastShownTime holds a time less than 10 seconds old.
 */
package app.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridemex.radarbot.ui.ReliabilityBarView;
import com.bridemex.radars_uk_free.R;

import app.alert.AlertRenderer;
import app.alert.RadarAlert;
import app.alert.RadarDatabase;
import app.alert2.AppDialog;
import app.skin.SkinTinter;

public class RadarAlertDialog extends AppDialog implements View.OnClickListener {
    public TextView alertDescription;
    public TextView addressView;
    public TextView distanceView;
    public View radarFrame;
    public TextView speedView;
    public TextView speedUnitsView;
    public ProgressBar distanceProgress;
    public ImageView radarImage;
    public TextView reliabilityLabel;
    public ReliabilityBarView reliabilityBar;

    /**
     * -1 means no block; any other value is a time in milliseconds that suppresses show for 10000
     * ms after it, and show resets it to -1 whenever it opens.
     */
    public long lastShownTime = -1;

    public RadarAlertDialog(Context context) {
        super(context);
    }

    /**
     * Any exception from dismiss is ignored, so calling this never throws.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            try {
                dismiss();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public void showAlert(RadarAlert alert, int speed, int distance) {
        if (!isShowing()) {
            try {
                // The first show runs onCreate, which binds the view fields used below; the bar
                // restarts at 0 so the animated level set at the end rises from empty.
                show();

                reliabilityBar.setReliabilityLevel(0);
            } catch (Exception e) {
                // If showing fails, the shared dialog reference in AppUtils is cleared and no view
                // is filled.
                AppUtils.radarDialog = null;
                return;
            }
        }

        RadarDatabase database = RadarDatabase.getInstance();

        // Description
        alertDescription.setText(alert.getDescription());

        // Address
        if (alert.category != 11) {
            // Category 11 shows the alert's label instead of its name and hides the line when the
            // label is empty; every other category shows the name.
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(alert.name);
        } else if (TextUtils.isEmpty(alert.label)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(alert.label);
        }

        // Distance
        String distanceText = AppConfig.DataStore.format("%d %s", distance, database.subunitDistance);
        // e.g. distance 250 gives "250 " followed by the database's subunitDistance text.
        distanceView.setText(distanceText);

        // Speed
        if (speed < 0) {
            // A negative speed is shown as a dash instead of a number.
            speedView.setText("-");
        } else {
            speedView.setText(String.valueOf(speed));
        }
        speedUnitsView.setText(database.speedUnit);

        // Image
        Bitmap image = AlertRenderer.renderAlert('a', alert);
        radarImage.setImageBitmap(image);

        // Countdown progress bar
        int maxDistance = alert.getSpeedLimit();
        // The bar fills as the distance shrinks: a max of 500 with distance 200 gives progress
        // 300, while a distance below 0 or above the max gives an empty bar.
        distanceProgress.setMax(maxDistance);

        if (distance < 0 || distance > maxDistance) {
            distanceProgress.setProgress(0);
        } else {
            distanceProgress.setProgress(maxDistance - distance);
        }

        // Frame color depends on whether the speed is over the limit
        int speedLimit = alert.speed;
        // A speed limit of 0 always picks radar_speed_ok; e.g. limit 50 with speed 60 picks
        // radar_speed_over, and speed 50 stays ok.
        int colorId = speedLimit != 0 && speed > speedLimit ? R.color.radar_speed_over : R.color.radar_speed_ok;
        int color = getContext().getResources().getColor(colorId);

        // Tint
        SkinTinter.tintView(radarFrame, color, 0);

        // Reliability label
        int reliability = alert.reliability;
        if (reliability == 0) {
            // Reliability 0 is shown as level 1, so the label, colour and bar never use index 0;
            // the value indexes R.array.reliability directly.
            reliability = 1;
        }
        String reliabilityText = getContext().getResources().getStringArray(R.array.reliability)[reliability];
        reliabilityLabel.setText(getContext().getString(R.string.reliability_fmt, reliabilityText));
        reliabilityLabel.setTextColor(AppUtils.reliabilityColor(reliability));

        // ReliabilityBar
        reliabilityBar.setLevelAnimated(reliability, true);
    }

    /**
     * Cancelling instead of dismissing also runs the cancel listener set in onCreate.
     */
    @Override
    public void onClick(View v) {
        cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.alert_dialog);
        // A tap anywhere on the content cancels the dialog through CancelClickListener.
        findViewById(android.R.id.content).setOnClickListener(new CancelClickListener(this));

        alertDescription = (TextView) findViewById(R.id.tv_alert_desc);
        addressView = (TextView) findViewById(R.id.tv_alert_address);
        distanceView = (TextView) findViewById(R.id.tv_alert_distance);
        radarFrame = findViewById(R.id.frame_radar);

        speedView = (TextView) findViewById(R.id.tv_alert_vel);
        speedUnitsView = (TextView) findViewById(R.id.tv_units_vel);
        radarImage = (ImageView) findViewById(R.id.iv_image);
        distanceProgress = (ProgressBar) findViewById(R.id.pb_distance);
        reliabilityLabel = (TextView) findViewById(R.id.reliabilityLabel);
        reliabilityBar = (ReliabilityBarView) findViewById(R.id.reliabilityBarView);

        // Back presses and touches outside cancel as well, and each cancel reaches
        // CancelTimeListener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setOnCancelListener(new CancelTimeListener(this));
    }

    @Override
    public void show() {
        long time = System.currentTimeMillis();
        // Example: 4 s after lastShownTime was set, show is ignored; at 10 s or later the mark is
        // cleared and the dialog opens.
        if (lastShownTime == -1 || time - lastShownTime >= 10000) {
            lastShownTime = -1;
            super.show();
        }
    }
}
