/*
 * Byte tags for stored data entries. RecordingListener picks the spectrum or waveform tag that
 * matches the recorder mode, and uses tag 6 for raw waveforms.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public final class VibValueDataTypes {
    public final static byte Acceleration_Spectrum = 0;
    public final static byte Acceleration_Waveform = 1;
    public final static byte Velocity_Spectrum = 2;
    public final static byte Velocity_Waveform = 3;
    public final static byte Demodulation_Spectrum = 4;
    public final static byte Demodulation_Waveform = 5;
    public final static byte Raw_Waveform = 6;
}
