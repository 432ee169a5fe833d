package app.results;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The RMS trend and statistics of one vibration parameter as the server answers GET /analysis:
 * the equipment description, the last collected values and one summary per recorder mode. Keys
 * the server leaves out stay null or empty.
 */
public class AnalysisData {
    private String description;
    private final List<AnalysisSummary> summaries = new ArrayList<>();
    private final List<VibHistoryEntry> history = new ArrayList<>();

    public AnalysisData() {
    }

    public AnalysisData(JSONObject json) {
        this.description = json.isNull("Description") ? null : json.optString("Description");

        JSONArray summariesJson = json.optJSONArray("Summaries");
        for (int i = 0; summariesJson != null && i < summariesJson.length(); i++) {
            summaries.add(new AnalysisSummary(summariesJson.optJSONObject(i)));
        }

        JSONArray historyJson = json.optJSONArray("History");
        for (int i = 0; historyJson != null && i < historyJson.length(); i++) {
            history.add(new VibHistoryEntry(historyJson.optJSONObject(i)));
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<AnalysisSummary> getSummaries() {
        return summaries;
    }

    /**
     * Newest first, as the server sends it.
     */
    public List<VibHistoryEntry> getHistory() {
        return history;
    }
}
