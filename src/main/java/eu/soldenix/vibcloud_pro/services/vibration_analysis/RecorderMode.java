package eu.soldenix.vibcloud_pro.services.vibration_analysis;

/**
 * Names of the recorder modes of a signal processing set: 0 acceleration, 1 velocity,
 * 2 demodulation, 3 waveform.
 */
public final class RecorderMode {
    /**
     * Returns an empty string for an unknown mode, like VibrationUnit.getTextValue.
     */
    public static String getName(byte mode) {
        switch (mode) {
            case 0:
                return "Acceleration";
            case 1:
                return "Velocity";
            case 2:
                return "Demodulation";
            case 3:
                return "Waveform";
            default:
                return "";
        }
    }
}
