package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public class SpectralLimitResult {
    public float PeakFrequency;
    public String PeakClassification;
    public String PeakColor;
}
