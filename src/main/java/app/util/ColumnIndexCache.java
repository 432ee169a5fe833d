/*
 * Caches column-name-to-index lookups for an Android Cursor in an ArrayMap, filled all at once by
 * load or lazily by getColumnIndex, so repeated lookups skip the cursor. put never overwrites an
 * existing entry; clear or load resets the map.
 */
package app.util;

import android.database.Cursor;
import android.util.ArrayMap;

/**
 * Column index cache for SQLite cursor
 */
public class ColumnIndexCache {

    public ArrayMap<String, Integer> columnIndexes;

    public ColumnIndexCache() {
        columnIndexes = new ArrayMap<>();
    }

    public ColumnIndexCache(Cursor cursor) {
        columnIndexes = new ArrayMap<>();
        this.load(cursor);
    }

    public void clear() {
        columnIndexes.clear();
    }

    public int getColumnIndex(Cursor cursor, String columnName) {

        // A cached name returns its stored index without consulting the cursor argument at all.
        if(columnIndexes.containsKey(columnName))
            return columnIndexes.get(columnName);

        // Find column index keep in cache
        int columnIndex = cursor.getColumnIndex(columnName);
        // Missing columns (-1) are not cached, so each miss queries the cursor again.
        if (columnIndex > -1) {
            put(columnName, columnIndex);
            return columnIndexes.get(columnName);
        }

        return -1;
    }

    public void load(Cursor cursor) {
        columnIndexes.clear();
        for (String colName : cursor.getColumnNames())
            this.put(colName, cursor.getColumnIndex(colName));
    }

    public final void put(String colName, Integer index) {
        if (!columnIndexes.containsKey(colName)) columnIndexes.put(colName, index);
    }
}
