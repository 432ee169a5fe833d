/*
 * Byte codes for the high-pass filter setting; Hz_5 is 3, after Hz_10 at 2.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public final class HPFilter {
    public static final byte Hz_0_5 = 0;
    public static final byte Hz_2 = 1;
    public static final byte Hz_10 = 2;
    public static final byte Hz_5 = 3;
}
