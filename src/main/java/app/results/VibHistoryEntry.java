package app.results;

import org.json.JSONObject;

import java.util.Date;

/**
 * One earlier measurement of a vibration parameter: when it was collected (sent as epoch
 * milliseconds) and its RMS value per recorder mode, null where that mode was not measured.
 */
public class VibHistoryEntry {
    private final Date collectedOn;
    private final Double rmsAcceleration;
    private final Double rmsVelocity;
    private final Double rmsDemodulation;

    public VibHistoryEntry(JSONObject json) {
        this.collectedOn = json.isNull("CollectedOn") ? null : new Date(json.optLong("CollectedOn"));
        this.rmsAcceleration = AnalysisSummary.number(json, "RMSAcceleration");
        this.rmsVelocity = AnalysisSummary.number(json, "RMSVelocity");
        this.rmsDemodulation = AnalysisSummary.number(json, "RMSDemodulation");
    }

    public Date getCollectedOn() {
        return collectedOn;
    }

    public Double getRMSAcceleration() {
        return rmsAcceleration;
    }

    public Double getRMSVelocity() {
        return rmsVelocity;
    }

    public Double getRMSDemodulation() {
        return rmsDemodulation;
    }
}
