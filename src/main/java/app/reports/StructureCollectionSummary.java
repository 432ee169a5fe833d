/*
 * Holds one row of a structure collection query: the node description, the collected count and the
 * total parameter count, read by column name from the cursor's current row.
 */
package app.reports;

import android.database.Cursor;

/**
 * One structure's description with its collected and total parameter counts.
 */
public class StructureCollectionSummary {
    private static final String C_DESCRIPTION = "NodeDescription";
    private static final String C_COLLECTED = "Collected";
    private static final String C_TOTAL = "AllParameterCount";

    public String description;
    public int completed;
    public int total;


    /**
     * The cursor must already be positioned on a row; getColumnIndexOrThrow throws
     * IllegalArgumentException if a column is missing.
     */
    public StructureCollectionSummary(Cursor cursor) {
        this.description = cursor.getString(cursor.getColumnIndexOrThrow(C_DESCRIPTION));
        this.completed = cursor.getInt(cursor.getColumnIndexOrThrow(C_COLLECTED));
        this.total = cursor.getInt(cursor.getColumnIndexOrThrow(C_TOTAL));
    }

    public String getDescription() {
        return description;
    }

    public int getCompleted() {
        return completed;
    }

    public int getTotal() {
        return total;
    }
}
