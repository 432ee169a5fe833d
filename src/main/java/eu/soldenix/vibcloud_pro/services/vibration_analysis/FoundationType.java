/*
 * Integer codes for the foundation type: N_A 0, Flexible 1, Rigid 2.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public class FoundationType {
    public static final int N_A = 0;
    public static final int Flexible = 1;
    public static final int Rigid = 2;
}
