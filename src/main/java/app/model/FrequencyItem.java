package app.model;

/**
 * A named frequency, such as a bearing fault frequency ("BPFO") or a gear mesh frequency.
 */
public class FrequencyItem {
    private final String label;
    private final float value;

    public FrequencyItem(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }
}
