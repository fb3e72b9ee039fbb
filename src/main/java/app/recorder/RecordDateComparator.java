package app.recorder;

import java.util.Comparator;

/**
 * Comparator used to sort records by date.
 * Sorts ascending.
 */

public class RecordDateComparator implements Comparator {
    public RecordDateComparator(RecorderFragment activity) { }

    @Override
    public int compare(Object first, Object second) {
        Record record1 = (Record) first;
        Record record2 = (Record) second;
        // Ascending by start date. Items that are not Records throw ClassCastException.
        return record1.date.compareTo(record2.date);
    }
}
