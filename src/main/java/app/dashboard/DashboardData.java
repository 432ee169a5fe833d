package app.dashboard;

import java.util.ArrayList;

import app.reports.DailyCollection;
import app.reports.StructureCollectionSummary;

/**
 * Dashboard counts: parameters collected of all, completely collected entries (routes) and tasks,
 * collections per day and per structure.
 */
public class DashboardData {
    public ArrayList<DailyCollection> dailyCollections = new ArrayList<>();
    public int collectedCount;
    public int allParameterCount;
    public int entryCount;
    public int completeEntryCount;
    public int taskCount;
    public int completeTaskCount;
    public ArrayList<StructureCollectionSummary> structureSummaries = new ArrayList<>();
}
