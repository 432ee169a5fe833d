/*
 * Byte codes for the demodulation high-pass filter setting, with None as 0.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public final class HPFilterDemod {
    public static final byte None = 0;
    public static final byte Hz_500 = 1;
    public static final byte kHz_1 = 2;
    public static final byte kHz_2 = 3;
}
