/*
 * Parses one element of the analysis summaries into immutable fields, one field per key; getters
 * return the fields unchanged. Numbers go through number, so both absent keys and JSON nulls
 * become Java null. Colour strings use optString with a null fallback, so a missing key gives
 * null.
 */
package app.results;

import org.json.JSONObject;

/**
 * Limits and statistics of one recorder mode (0 acceleration, 1 velocity, 2 demodulation): the
 * limit-set thresholds, the mean and standard deviation of this equipment's values and of all
 * values of its asset type, and the colour ("#RRGGBB") of the limit band each mean+2SD/3SD falls in.
 */
public class AnalysisSummary {
    /**
     * Null only when the key is absent.
     */
    private final Byte recorderMode;
    private final Double investigateFrom;
    private final Double warningFrom;
    private final Double alarm;
    private final Double equipmentMean;
    private final Double equipmentSD;
    private final Double equipmentMean2SD;
    private final String equipmentMean2SDColor;
    private final Double equipmentMean3SD;
    private final String equipmentMean3SDColor;
    private final Double assetTypeMean;
    private final Double assetTypeSD;
    private final Double assetTypeMean2SD;
    private final String assetTypeMean2SDColor;
    private final Double assetTypeMean3SD;
    private final String assetTypeMean3SDColor;

    public AnalysisSummary(JSONObject json) {
        // has is also true for a JSON null value, which optInt then reads as its default 0, so the
        // mode becomes 0.
        this.recorderMode = json.has("RecorderMode") ? (byte) json.optInt("RecorderMode") : null;
        this.investigateFrom = number(json, "InvestigateFrom");
        this.warningFrom = number(json, "WarningFrom");
        this.alarm = number(json, "Alarm");
        this.equipmentMean = number(json, "EquipmentMean");
        this.equipmentSD = number(json, "EquipmentSD");
        this.equipmentMean2SD = number(json, "EquipmentMean2SD");
        // A missing key gives null instead of an empty string.
        this.equipmentMean2SDColor = json.optString("EquipmentMean2SDColor", null);
        this.equipmentMean3SD = number(json, "EquipmentMean3SD");
        this.equipmentMean3SDColor = json.optString("EquipmentMean3SDColor", null);
        this.assetTypeMean = number(json, "AssetTypeMean");
        this.assetTypeSD = number(json, "AssetTypeSD");
        this.assetTypeMean2SD = number(json, "AssetTypeMean2SD");
        this.assetTypeMean2SDColor = json.optString("AssetTypeMean2SDColor", null);
        this.assetTypeMean3SD = number(json, "AssetTypeMean3SD");
        this.assetTypeMean3SDColor = json.optString("AssetTypeMean3SDColor", null);
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so either gives null; other
     * values go through optDouble, which gives NaN for values that are not numeric. For example,
     * "EquipmentMean": 1.5 gives 1.5. This method is package-private and is also used by
     * VibHistoryEntry.
     */
    static Double number(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optDouble(key);
    }

    public Byte getRecorderMode() {
        return recorderMode;
    }

    public Double getInvestigateFrom() {
        return investigateFrom;
    }

    public Double getWarningFrom() {
        return warningFrom;
    }

    public Double getAlarm() {
        return alarm;
    }

    public Double getEquipmentMean() {
        return equipmentMean;
    }

    public Double getEquipmentSD() {
        return equipmentSD;
    }

    public Double getEquipmentMean2SD() {
        return equipmentMean2SD;
    }

    public String getEquipmentMean2SDColor() {
        return equipmentMean2SDColor;
    }

    public Double getEquipmentMean3SD() {
        return equipmentMean3SD;
    }

    public String getEquipmentMean3SDColor() {
        return equipmentMean3SDColor;
    }

    public Double getAssetTypeMean() {
        return assetTypeMean;
    }

    public Double getAssetTypeSD() {
        return assetTypeSD;
    }

    public Double getAssetTypeMean2SD() {
        return assetTypeMean2SD;
    }

    public String getAssetTypeMean2SDColor() {
        return assetTypeMean2SDColor;
    }

    public Double getAssetTypeMean3SD() {
        return assetTypeMean3SD;
    }

    public String getAssetTypeMean3SDColor() {
        return assetTypeMean3SDColor;
    }
}
