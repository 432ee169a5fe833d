package eu.soldenix.vibcloud_pro.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Runs SQL scripts kept in the assets folder.
 */
public class DbUtils {

    /**
     * Reads an asset SQL script and splits it at ';' into single statements. Lines starting with
     * "--" are comments and are left out, as are empty statements.
     */
    public static String[] readAssetAndSplitSqlStatements(Context context, String assetName) throws IOException {
        StringBuilder script = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().startsWith("--")) {
                    script.append(line).append('\n');
                }
            }
        }

        ArrayList<String> statements = new ArrayList<>();
        for (String statement : script.toString().split(";")) {
            if (!statement.trim().isEmpty()) {
                statements.add(statement.trim());
            }
        }
        return statements.toArray(new String[0]);
    }

    /**
     * Executes the statements in order on the given database.
     */
    public static void executeSqlStatements(SQLiteDatabase db, String[] statements) {
        for (String statement : statements) {
            db.execSQL(statement);
        }
    }
}
