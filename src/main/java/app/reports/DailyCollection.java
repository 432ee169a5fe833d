/*
 * Turns one database cursor row into a daily collection point: a date parsed from the CollectOn
 * column with the dd/MM/yyyy pattern and an integer count, with column positions found through a
 * shared index cache.
 */
package app.reports;

import android.database.Cursor;

import java.util.Date;

import app.util.ColumnIndexCache;
import app.util.DateUtils;

public class DailyCollection {
    private static final String C_COLLECTED_ON = "CollectOn";
    private static final String C_COUNT = "Count";

    /**
     * The columns a query must return for the constructor to read a row.
     */
    public static final String[] COLUMNS = new String[]{
            C_COLLECTED_ON, C_COUNT
    };

    public Date collectedOn;
    public int count;


    public DailyCollection(Cursor cursor, ColumnIndexCache columnIndexCache) {
        String aDate = cursor.getString(columnIndexCache.getColumnIndex(cursor, C_COLLECTED_ON));
        this.collectedOn = DateUtils.parseDate(aDate, "dd/MM/yyyy");
        this.count = cursor.getInt(columnIndexCache.getColumnIndex(cursor, C_COUNT));
    }

    public Date getCollectedOn() {
        return collectedOn;
    }

    public int getCount() {
        return count;
    }
}
