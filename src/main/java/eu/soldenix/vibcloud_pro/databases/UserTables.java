package eu.soldenix.vibcloud_pro.databases;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The synchronised tables of the user database, grouped in levels. A table refers only to tables
 * of earlier levels, so parents are always synchronised before their children.
 */
public class UserTables {

    private static final String[][] LEVELS = {
            {"client", "unitType", "userData", "structureData"},
            {"unit", "structureStatus", "structureCriticality", "assetClass", "responseSet", "limitSet",
                    "spectralLimitSet", "failtFrequency", "gcFrequency", "vibSignalProcessingSet", "route"},
            {"assetType", "defAssetClassClient", "defCriticalityClient", "response", "spectralLimitSetFreq",
                    "gcfValue", "assignedInspection"},
            {"structure"},
            {"structureIdentification", "structureGCFrequency", "structureTask", "routeStructure"},
            {"structureTaskParameter", "routeStructureTask"},
            {"structureTaskNumParamLimit", "structureTaskVibParameter", "structureFaultFrequency",
                    "routeParameters", "routeStructureTaskParameter"},
            {"parameterValueInstance", "numericValue", "dateTimeValue", "gpsValue", "textValue",
                    "responseValue", "signatureValue", "imageValue", "additionalMultimedia"},
            {"vibValue"},
            {"vibValueData"}
    };

    /**
     * All tables, parents before children.
     */
    public static ArrayList<String> getTablesHierarchical() {
        ArrayList<String> tables = new ArrayList<>();
        for (String[] level : LEVELS) {
            tables.addAll(Arrays.asList(level));
        }
        return tables;
    }

    /**
     * Splits the given tables into levels, parents first. Levels with none of the tables are left
     * out.
     */
    public static ArrayList<ArrayList<String>> generateSyncPlan(List<String> tables) {
        ArrayList<ArrayList<String>> plan = new ArrayList<>();
        for (String[] level : LEVELS) {
            ArrayList<String> levelTables = new ArrayList<>();
            for (String table : level) {
                if (tables.contains(table)) {
                    levelTables.add(table);
                }
            }
            if (!levelTables.isEmpty()) {
                plan.add(levelTables);
            }
        }
        return plan;
    }
}
