/*
 * Record holds a saved recording's name, start date and file name, built either by reading the
 * header of a file in the records directory or from a name and date for a recording just saved.
 * Record files sit in a "records" folder under the app's files directory and are named from the
 * start date plus ".rec", so formatFileName and getFilePath together locate a record's file.
 * Records order by start date.
 */
package app.recorder;

import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;

import app.radar.AppConfig;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Record file
 */

public class Record implements Comparable {

    /**
     * Record name
     */
    public String name;
    /**
     * Date of starting recording
     */
    public Date date;
    /**
     * File name
     */
    public String fileName;

    /**
     * Create a record from deserializing $(rec_dir)/filename
     * @param filename The file name to deserialize
     */
    public Record(String filename) {
        // Only the header is read: a format byte, the start time as a long, then the name in
        // modified UTF-8. The stats and points that follow are left unread. If opening fails,
        // every field stays null; if reading fails partway, fileName is set but date or name may
        // stay null.
        final String filePath = getFilePath(filename);
        DataInputStream dataStream = null;
        try {
            dataStream = new DataInputStream(new FileInputStream(filePath));
            fileName = filename;
            int fmtVersion = dataStream.read();
            final long startTime = dataStream.readLong();
            date = new Date(startTime);
            name = dataStream.readUTF();
        }
        catch (IOException ex) {  }
        finally {
            // Closing in finally releases the file whether the header read succeeded or threw.
            if (dataStream != null) {
                try { dataStream.close(); } catch (IOException ignored) { }
            }
        }
    }

    public static String getFilePath(String filename) {
        return String.format("%s/%s", getRecordsDir(), filename);
    }

    public Record(String name, Date date) {
        // The file name comes from the date alone, following the pattern "yyyy-MM-dd
        // HH.mm.ss.rec", with dots in the time part.
        fileName = formatFileName(date);
        this.name = name;
        this.date = date;
    }

    public static SimpleDateFormat fileDateFormat;
    public static String formatFileName(Date date) {
        StringBuilder nameBuilder = new StringBuilder();
        // The formatter is created on first use and shared by every later call. Locale.ENGLISH
        // keeps the output the same whatever the device locale is.
        if (fileDateFormat == null) {
            fileDateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.ENGLISH);
        }
        nameBuilder.append(fileDateFormat.format(date));
        nameBuilder.append(".rec");
        final String fileName = nameBuilder.toString();
        return fileName;
    }
    public static SimpleDateFormat dateFormat;

    /**
     * Returns a title information for this record composed by name + date
     * @param name The record name
     * @param date The date
     * @return A text that includes both name and date formated
     */

    public static String formatTitle(String name, Date date) {
        // Gives null if either argument is null. Otherwise it gives "date - name", with the date
        // laid out by the pattern held in the date_format string resource.
        if (name != null && date != null) {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(RadarApp.getAppContext().getString(R.string.date_format), Locale.ENGLISH);
            }
            final String dateStr = dateFormat.format(date);
            return AppConfig.Strings.format("%s - %s", new Object[]{dateStr, name});
        }
        return null;
    }


    public static String getRecordsDir() {
        return String.format("%s/records", RadarApp.getAppContext().getFilesDir().toString());
    }

    /**
     * Throws ClassCastException for anything that is not a Record, and NullPointerException if
     * either date is null. Otherwise the order is ascending by start date.
     */
    @Override
    public int compareTo(Object o) {
        Record record = (Record) o;
        return date.compareTo(record.date);
    }
}
