/*
 * Writes the recorder fragment's current recording to a binary file when the name dialog is
 * confirmed. On success it adds the new record to the fragment's list and updates the screen; on
 * failure it shows an error toast.
 */
package app.recorder;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.core.util.Logger;
import ui.ToastHelper;

import com.bridemex.radars_uk_free.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class SaveRecordListener implements DialogInterface.OnClickListener {

    public final RecorderFragment activity;
    public final EditText nameField;

    public SaveRecordListener(RecorderFragment activity, EditText editText) {
        this.activity = activity;
        nameField = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // A blank or whitespace-only name falls back to the nonamed_record string.
        activity.name = nameField.getText().toString().trim();
        if (activity.name.isEmpty()) {
            activity.name = activity.getString(R.string.nonamed_record);
        }

        // The name depends only on startDate. Two recordings started in the same second share a
        // file, and FileOutputStream overwrites it.
        final String fileName = Record.formatFileName(activity.startDate);
        // The result of mkdirs is not checked. If the folder is missing, opening the stream
        // throws, and the save reports failure.
        new File(Record.getRecordsDir()).mkdirs();
        boolean saved = true;
        try {
            File file = new File(Record.getFilePath(fileName));
            DataOutputStream dataStream = new DataOutputStream(new FileOutputStream(file));
            // The layout is: format byte, start time as a long, name, then max speed, average
            // speed and distance as floats, then the point count as an int. Each point follows as
            // time (long), speed (float), latitude and longitude (doubles). Record's constructor
            // and RecordPoint's stream constructor read in this same order.
            try {
                // format version
                dataStream.write(1);
                dataStream.writeLong(activity.startDate.getTime());
                dataStream.writeUTF(activity.name);
                dataStream.writeFloat(activity.maxSpeed);
                dataStream.writeFloat(activity.averageSpeed);
                dataStream.writeFloat(activity.distance);
                dataStream.writeInt(activity.steps.size());
                for (RecordPoint point : activity.steps) {
                    dataStream.writeLong(point.time.getTime());
                    dataStream.writeFloat(point.speed);
                    dataStream.writeDouble(point.location.getLatitude());
                    dataStream.writeDouble(point.location.getLongitude());
                }
            }
            finally {
                // The stream closes even when a write throws; the IOException then reaches the
                // catch below.
                dataStream.close();
            }
            Logger.debug("RECORDER", String.format("Record saved: %s", file.toString()));
        }
        catch (IOException ex) {
            ex.printStackTrace();
            saved = false;
        }
        if (saved) {
            activity.updateGraph();
            activity.updateStats();
            Record record = new Record(activity.name, activity.startDate);
            activity.records.add(record);
            // Re-sorting after the add keeps the list ascending by start date.
            Collections.sort(activity.records, new RecordDateComparator(activity));
            // Disabling save blocks a second save of the same recording. Load is enabled because
            // at least one record now exists.
            activity.saveButton.setEnabled(false);
            activity.loadButton.setEnabled(true);
            ToastHelper.makeText(activity.getContext(), R.string.record_saved_ok_msg, Toast.LENGTH_SHORT).toast.show();
        }
        else {
            ToastHelper.makeText(activity.getContext(), R.string.record_saved_error_msg, Toast.LENGTH_SHORT).toast.show();
        }
    }
}
