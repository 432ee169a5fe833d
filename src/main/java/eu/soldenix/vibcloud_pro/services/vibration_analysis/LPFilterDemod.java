/*
 * Byte codes for the demodulation low-pass filter, with None as 0.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public final class LPFilterDemod {
    public static final byte None = 0;
    public static final byte kHz_10 = 1;
    public static final byte kHz_20 = 2;
}
