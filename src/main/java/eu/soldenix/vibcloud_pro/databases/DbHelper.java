package eu.soldenix.vibcloud_pro.databases;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Opens the database of one user and creates its tables and views from the asset script
 * create_user_db.sql on first open.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String CREATE_SCRIPT = "create_user_db.sql";

    private final Context mContext;

    public DbHelper(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            DbUtils.executeSqlStatements(db, DbUtils.readAssetAndSplitSqlStatements(mContext, CREATE_SCRIPT));
        } catch (IOException e) {
            throw new SQLException("Cannot read " + CREATE_SCRIPT, e);
        }
    }

    //Helpers of one user are opened from several threads at once: one at a time checks the version
    //and creates the tables, so the first open creates them once
    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (DbHelper.class) {
            return super.getWritableDatabase();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //there is only the first schema version so far
    }
}
