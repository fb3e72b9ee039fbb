/*
 * Speed recorder screen: while recording, it turns GPS location broadcasts into a list of speed
 * points, tracks current, maximum and average speed plus distance, and redraws a graph from a
 * down-sampled copy of the points. The record button starts or stops listening for those
 * broadcasts. On start it may load an interstitial ad, which is shown later when the save prompt
 * or the name dialog closes. Saved recordings are listed from the records directory. Loading one
 * replaces the current points and statistics with the file's contents; deleting one removes both
 * the file and its list entry. The static instance field lets RecordListDialog's adapter reach the
 * records list.
 */
package app.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import app.alert.RadarDatabase;
import app.core.util.Logger;
import app.radar.AppConfig;
import app.radar.AppUtils;
import app.radar.BaseFragment;
import app.radar.DebugFlags;
import app.radar.Settings2;
import app.ui.dialog.AlertParams;
import app.ui.dialog.CustomAlertDialog;
import com.bridemex.radarbot.recorder.RecorderGraphView;
import com.bridemex.radars_uk_free.R;
import ui.ToastHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class RecorderFragment extends BaseFragment
{
    private static final double MAX_BANK_ANGLE = Math.toRadians(45.0);

    /**
     * Speeds hold raw values from Location.getSpeed, in metres per second, and are converted only
     * for display in updateStats; distance is accumulated from them over time.
     */
    public float currentSpeed;
    public float averageSpeed;
    public float minSpeed;
    public float maxSpeed;
    public float distance;

    public Date startDate;
    public String name;
    /**
     * steps holds every stored point in arrival order; optimizedSteps is the copy of at most 300
     * points handed to the graph.
     */
    public ArrayList<RecordPoint> steps;
    public ArrayList<RecordPoint> optimizedSteps;
    /**
     * Entries found in the records directory, sorted with RecordDateComparator; their indexes are
     * the row positions shown by RecordListDialog.
     */
    public ArrayList<Record> records;

    public boolean recording;
    public boolean paused;

    public TextView currentSpeedText;
    public TextView unitText;
    public TextView averageSpeedText;
    public TextView maxSpeedText;

    public RecorderGraphView graphView;

    public TextView titleText;

    public ImageButton recordButton;
    public ImageButton pauseButton;
    public AppCompatButton loadButton;
    public AppCompatButton saveButton;

    public static RecorderFragment instance = null;

    public View.OnClickListener recordClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Stopping removes the receiver so no more points are added, returns the buttons to
            // their idle state and offers to save when points exist.
            if (recording)
            {
                AppConfig.Helpers.sendEventWithCategory(getContext(), "vel_stop_record", null, 1);

                if (recording)
                {
                    recording = false;
                    paused = false;
                    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationReceiver);
                    recordButton.setImageResource(R.drawable.rec_button);
                    pauseButton.setEnabled(false);
                    loadButton.setEnabled(!records.isEmpty());
                    saveButton.setEnabled(!steps.isEmpty());
                    updateGraph();
                }

                ToastHelper.makeStyledToast(getContext(), getString(R.string.record_stop_record_msg), Toast.LENGTH_SHORT).toast.show();

                // When points were recorded the user is asked whether to save. Yes leads to the
                // name dialog, whose dismiss listener handles any pending interstitial, while no
                // or cancel handles it at once; with no points there is no prompt.
                if (!steps.isEmpty())
                {
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
                    builder.setMessage(R.string.save_record_q);
                    builder.setButton(-1, R.string.si, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            showNameDialog(RecorderFragment.this);
                        }
                    });
                    builder.setButton(-2, R.string.no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dismissInterstitial(RecorderFragment.this);
                        }
                    });

                    builder.params.cancelListener = new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialogInterface)
                        {
                            dismissInterstitial(RecorderFragment.this);
                        }
                    };
                    new CustomAlertDialog(builder).show();
                }
            }
            else
            {
                AppConfig.Helpers.sendEventWithCategory(getContext(), "vel_start_record", null, 1);

                if (!recording)
                {
                    // The previous track and statistics are cleared before the receiver is
                    // registered, so the first incoming fix starts a fresh list.
                    recording = true;
                    resetRecord();
                    updateGraph();
                    updateStats();

                    recordButton.setImageResource(R.drawable.stop_button);
                    pauseButton.setEnabled(true);
                    loadButton.setEnabled(false);
                    saveButton.setEnabled(false);
                    // The same receiver listens to both the foreground and the background location
                    // update actions, so points keep arriving through either path.
                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(locationReceiver, new IntentFilter("GPSLocationUpdateMessage"));
                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(locationReceiver, new IntentFilter("GPSLocationBackgroundUpdateMessage"));
                }

                ToastHelper.makeStyledToast(getContext(), getString(R.string.record_start_record_msg), Toast.LENGTH_SHORT).toast.show();

                // A load is started only while adRequested is clear, no ad is waiting to show and
                // the ad condition allows it; the wrapper is created on the first request and
                // reused after that.
                if (!adRequested && !adShowing && AppUtils.adsCondition.isEnabled())
                {
                    adRequested = true;
                    if (interstitialAd == null)
                    {
                        interstitialAd = new InterstitialAd(getContext());
                        interstitialAd.adUnitId = AppUtils.getAdUnitId(AppConfig.getInstance().getBoolean("use_interstitial_google_ia") ? "" : "");
                        if (DebugFlags.enabled)
                        {
                            Logger.debug("*???* int_record=", AppUtils.getAdUnitId(!AppConfig.getInstance().getBoolean("use_interstitial_google_ia") ? "" : ""));
                        }
                    }
                    // The state listener is attached before loading so load results reach this
                    // fragment; the load itself goes through the Google Mobile Ads API using the
                    // wrapper's context, unit id and callback.
                    interstitialAd.listener = new RecorderStateListener(RecorderFragment.this);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    com.google.android.gms.ads.interstitial.InterstitialAd.load(interstitialAd.context, interstitialAd.adUnitId, adRequest, interstitialAd.loadCallback);
                }
            }
        }
    };

    public View.OnClickListener pauseClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Pause works only while recording; the receiver drops every fix while paused, so no
            // points or distance are added during the pause.
            if (recording)
            {
                paused = !paused;
                ToastHelper.makeStyledToast(getContext(), getString(paused ? R.string.record_pause_record_msg : R.string.record_start_record_msg), Toast.LENGTH_SHORT).toast.show();
            }
        }
    };

    public View.OnClickListener loadClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            RecordListDialog dialog = new RecordListDialog();
            dialog.listener = new RecordListDialog.RecordActionListener()
            {
                @Override
                public boolean onRecordAction(RecordListDialog dialog, int position, int action)
                {
                    Record item = records.get(position);

                    switch (action)
                    {
                        case ACTION_SELECT:
                        {
                            boolean loaded;
                            try
                            {
                                File file = new File(Record.getFilePath(item.fileName));
                                DataInputStream is = new DataInputStream(new FileInputStream(file));

                                // The file is read in a fixed order: one leading byte whose value
                                // is unused, the start time in milliseconds, the name, maximum
                                // speed, average speed, distance, a point count, then that many
                                // points. This order must match the layout the files were written
                                // with.
                                is.read();
                                startDate = new Date(is.readLong());
                                name = is.readUTF();
                                maxSpeed = is.readFloat();
                                averageSpeed = is.readFloat();
                                distance = is.readFloat();

                                int count = is.readInt();

                                // If reading fails after this point, steps keeps the points read
                                // so far and the fields above keep their new values; false is
                                // returned, so the dialog stays open.
                                steps.clear();
                                for (int i = 0; i < count; i++)
                                {
                                    RecordPoint point = new RecordPoint(is);
                                    steps.add(point);
                                }
                                is.close();
                                optimizeSteps();
                                Logger.debug("RECORDER", String.format("Record loaded: %s", file.toString()));

                                loaded = true;
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                loaded = false;
                            }

                            if (loaded)
                            {
                                updateGraph();
                                updateStats();
                                // A loaded record already exists on disk, so saving stays disabled
                                // until a new recording is stopped.
                                saveButton.setEnabled(false);
                                ToastHelper.makeText(getContext(), R.string.record_loaded_ok_msg, Toast.LENGTH_SHORT).toast.show();
                                return true;
                            }
                            else
                            {
                                ToastHelper.makeText(getContext(), R.string.record_loaded_error_msg, Toast.LENGTH_SHORT).toast.show();
                                return false;
                            }
                        }
                        case ACTION_DELETE:
                            String file = Record.getFilePath(item.fileName);
                            Logger.debug("RECORDER", String.format("Deleted record: %s", file));
                            new File(file).delete();
                            records.remove(position);
                            loadButton.setEnabled(!records.isEmpty());
                            // Returning whether the list is now empty closes the dialog only after
                            // the last record is deleted; otherwise it stays open for more
                            // deletions.
                            return records.isEmpty();
                    }
                    return false;
                }
            };
            dialog.show(getFragmentManager(), "");
        }
    };

    public View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            showNameDialog(RecorderFragment.this);
        }
    };

    public static void showNameDialog(RecorderFragment fragment)
    {
        // The name field accepts a single line of at most 64 characters.
        EditText editText = (EditText) LayoutInflater.from(fragment.getContext()).inflate(R.layout.edit_text, null);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        editText.setSingleLine();

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(fragment.getContext());
        builder.setTitle(R.string.enter_record_name);
        AlertParams params = builder.params;
        params.viewRes = 0;
        params.view = editText;
        // The OK listener gets both the fragment and the field, so it can read the typed name when
        // pressed; cancel only closes the dialog, and in both cases the dismiss listener runs
        // dismissInterstitial.
        builder.setButton(-1, R.string.ok, new SaveRecordListener(fragment, editText));
        builder.setButton(-2, R.string.cancel, null);
        builder.params.dismissListener = new RecorderDismissListener(fragment);
        new CustomAlertDialog(builder).show();
    }

    /**
     * Time in milliseconds of the last stored point; distance intervals are measured from it
     * rather than from the previous fix, because fixes whose rounded speed is unchanged are not
     * stored.
     */
    public long lastStepTime = 0;

    public BroadcastReceiver locationReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (recording && !paused)
            {
                Location location = intent.getParcelableExtra("GPSLocationExtra");
                if (location == null)
                {
                    return;
                }

                // Speeds that are not positive are recorded as 0, and the point is dated by the
                // fix's own timestamp, not the clock.
                float speed = 0;
                if (location.getSpeed() > 0)
                {
                    speed = location.getSpeed();
                }

                Date now = new Date(location.getTime());
                RecordPoint newStep = new RecordPoint(speed, now, location);

                currentSpeed = speed;
                // A minSpeed of 0 counts as unset, so any speed replaces it while it is 0: speeds
                // 5, 0, 3 give a minimum of 5, then 0, then 3.
                if (speed < minSpeed || minSpeed == 0)
                {
                    minSpeed = speed;
                }
                if (speed > maxSpeed)
                {
                    maxSpeed = speed;
                }
                Logger.debug("RECORDER", RadarDatabase.getInstance().formatSpeed(currentSpeed));

                if (steps.isEmpty())
                {
                    steps.add(newStep);
                    lastStepTime = newStep.time.getTime();
                    averageSpeed = newStep.speed;
                }
                else
                {
                    RecordPoint lastStep = steps.get(steps.size() - 1);

                    // time runs from the first point and deltaTime from the last stored point; the
                    // stretch covered in that interval assumes the last stored speed held
                    // throughout.
                    double time = (newStep.time.getTime() - steps.get(0).time.getTime()) / 1000.0;
                    double deltaTime = (newStep.time.getTime() - lastStepTime) / 1000.0;

                    double deltaDistance = lastStep.speed * deltaTime;

                    // A new step is stored only when the rounded speed changes
                    if (Math.round(newStep.speed) != Math.round(lastStep.speed))
                    {
                        // Committing the pending stretch and moving lastStepTime forward together
                        // keeps each interval from being counted twice.
                        distance += deltaDistance;
                        deltaDistance = 0;
                        lastStepTime = newStep.time.getTime();
                        steps.add(newStep);
                    }

                    // Example: first point at 0 s with 10 m/s. A fix at 5 s with 10.2 m/s rounds
                    // to the same 10, so nothing is stored, deltaDistance is 50 and the average is
                    // (0 + 50) / 5 = 10. A fix at 8 s with 12 m/s is stored, distance becomes 80
                    // and the average is 80 / 8 = 10.
                    averageSpeed = (float) ((distance + deltaDistance) / time);
                }

                // Statistics and graph are refreshed for every accepted fix, whether or not it
                // became a stored point.
                updateStats();

                if (steps.size() % 1 == 0)
                {
                    updateGraph();
                }
            }
        }
    };

    @Override
    public void onRefresh()
    {
        refreshRequested = true;
        updateGraph();
        updateStats();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The lists must exist before resetRecord, which clears them; loadButton is used at the
        // end, relying on onCreateView having already bound it.
        recording = false;
        paused = false;
        steps = new ArrayList<>();
        optimizedSteps = new ArrayList<>();
        records = new ArrayList<>();

        resetRecord();

        records.clear();
        // Only files ending in .rec become entries; if the directory cannot be listed, the list
        // stays empty and loading stays disabled.
        File[] files = (new File(Record.getRecordsDir())).listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                String fileName = file.getName();
                if (fileName.endsWith(".rec"))
                {
                    Record item = new Record(fileName);
                    records.add(item);
                }
            }
            Collections.sort(records, new RecordDateComparator(this));
        }

        loadButton.setEnabled(!records.isEmpty());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Publishing the fragment here is what makes its records list reachable from
        // RecordListDialog's adapter.
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.recorder, viewGroup, false);

        currentSpeedText = view.findViewById(R.id.currentSpeedText);
        unitText = view.findViewById(R.id.unitVelocity);
        averageSpeedText = view.findViewById(R.id.averageSpeedText);
        maxSpeedText = view.findViewById(R.id.maxSpeedText);
        graphView = view.findViewById(R.id.graphView);

        titleText = view.findViewById(R.id.titleLabel);
        recordButton = view.findViewById(R.id.recordButton);
        pauseButton = view.findViewById(R.id.pauseButton);
        loadButton = view.findViewById(R.id.loadButton);
        saveButton = view.findViewById(R.id.saveButton);

        recordButton.setOnClickListener(recordClickListener);
        pauseButton.setEnabled(false);
        pauseButton.setOnClickListener(pauseClickListener);
        loadButton.setOnClickListener(loadClickListener);
        saveButton.setOnClickListener(saveClickListener);
        saveButton.setEnabled(false);

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering on destroy stops location broadcasts from reaching a destroyed fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationReceiver);
    }

    public final void optimizeSteps()
    {
        optimizedSteps.clear();
        if (steps == null)
        {
            return;
        }

        // Sample at most 300 steps for the graph
        if (steps.size() > 300)
        {
            // Points are taken at indexes round(i * size / 300). With 450 points fInc is 1.5, so
            // indexes 0, 2, 3, 5, 6 and so on up to 449 are used; the last index stays below size
            // because size / 300 is above 1.
            float fInc = (float) steps.size() / 300.0f;

            for (int i = 0; i < 300; i++)
            {
                int step = Math.round(i * fInc);
                optimizedSteps.add(steps.get(step));
            }

            Logger.debug("RECORDER", String.format("optimizeSteps: %d -> %d", steps.size(), optimizedSteps.size()));
        }
        else
        {
            // Lists of 300 points or fewer are copied unchanged.
            optimizedSteps.addAll(steps);
        }
    }

    public final void updateGraph()
    {
        optimizeSteps();
        graphView.setMarker(Settings2.getInstance().getSpeedLimit());
        graphView.setItems(optimizedSteps);
    }

    public final void resetRecord()
    {
        // The start date comes from the clock; loading a record overwrites it with the saved date.
        startDate = new Date();
        name = null;
        steps.clear();
        optimizedSteps.clear();

        currentSpeed = 0;
        averageSpeed = 0;
        minSpeed = 0;
        maxSpeed = 0;
        distance = 0;
    }

    public final void updateStats()
    {
        RadarDatabase db = RadarDatabase.getInstance();

        titleText.setText(Record.formatTitle(name, startDate));
        // Current speed is converted to the display unit and truncated to a whole number, while
        // average and maximum go through formatSpeed.
        currentSpeedText.setText(new StringBuilder("").append((int) db.convertSpeed(currentSpeed)).toString());
        averageSpeedText.setText(db.formatSpeed(averageSpeed));
        maxSpeedText.setText(db.formatSpeed(maxSpeed));
        unitText.setText(db.speedUnit);

        Settings2 settings = Settings2.getInstance();

        // Colouring applies only when both speed-limit settings are on: red when the converted
        // speed exceeds the limit, white otherwise; when they are off, the last colour set is
        // kept.
        if (settings.userSpeedLimitWarningEnable && settings.userSpeedLimitEnable != 0)
        {
            int newColor = db.convertSpeed(currentSpeed) > settings.getSpeedLimit() ? Color.RED : Color.WHITE;
            currentSpeedText.setTextColor(newColor);
            unitText.setTextColor(newColor);
        }
    }

    /**
     * adRequested blocks repeated loads; adShowing marks an interstitial waiting for
     * dismissInterstitial to show it.
     */
    public boolean adRequested = false;
    public boolean adShowing = false;

    public InterstitialAd interstitialAd = null;

    public static void dismissInterstitial(RecorderFragment fragment)
    {
        // Acts only while adShowing is set: it shows the ad, reports its response id, then clears
        // the flag so a later dismissal does not show it again.
        if (fragment.adShowing)
        {
            fragment.interstitialAd.show();
            AppConfig.Helpers.notifyAdChange(fragment.getContext(), fragment.interstitialAd.getResponseId());
            fragment.adShowing = false;
        }
    }
}
