/*
 * Byte codes for the averaging method: None 0, Normal 1, PeakHold 2.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public final class AveragingMethod {

    public static final byte None = 0;
    public static final byte Normal = 1;
    public static final byte PeakHold = 2;
}
