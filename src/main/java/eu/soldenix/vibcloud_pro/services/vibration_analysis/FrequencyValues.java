/*
 * Mutable holder pairing one frequency with three limit values named investigate, warning and
 * alarm. Every field is a boxed Float, so any of them may be null, and neither the constructor nor
 * the setters check that the limits are ordered or non-negative.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public class FrequencyValues {
    private Float frequency;
    private Float investigateLimit;
    private Float warningLimit;
    private Float alarmLimit;

    /**
     * No-argument constructor leaves all four fields null until the setters are called.
     */
    public FrequencyValues() {
    }

    public FrequencyValues(Float frequency, Float investigateLimit, Float warningLimit, Float alarmLimit) {
        this.frequency = frequency;
        this.investigateLimit = investigateLimit;
        this.warningLimit = warningLimit;
        this.alarmLimit = alarmLimit;
    }

    public Float getAlarmLimit() {
        return alarmLimit;
    }

    public Float getFrequency() {
        return frequency;
    }

    public Float getInvestigateLimit() {
        return investigateLimit;
    }

    public Float getWarningLimit() {
        return warningLimit;
    }

    public void setAlarmLimit(Float alarmLimit) {
        this.alarmLimit = alarmLimit;
    }

    public void setFrequency(Float frequency) {
        this.frequency = frequency;
    }


    public void setInvestigateLimit(Float investigateLimit) {
        this.investigateLimit = investigateLimit;
    }

    public void setWarningLimit(Float warningLimit) {
        this.warningLimit = warningLimit;
    }
}
