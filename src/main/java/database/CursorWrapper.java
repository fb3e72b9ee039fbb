/*
 * Wraps an Android Cursor so closing, reading a column and stepping to the next row do nothing, or
 * return null or false, when the cursor is null.
 */
package database;

import android.database.Cursor;

public class CursorWrapper {
	public Cursor cursor;

	public CursorWrapper(Cursor cursor) {
		this.cursor = cursor;
	}

	public void close() {
		if (cursor != null)
			cursor.close();
	}

	public String getString(int idColumn) {
		return cursor != null ? cursor.getString(idColumn) : null;
	}

	public boolean advance() {
		return (cursor != null) && cursor.moveToNext();
	}
}
