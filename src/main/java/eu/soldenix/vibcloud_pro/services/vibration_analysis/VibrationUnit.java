/*
 * Byte codes 0 to 8 for measurement units, with getTextValue turning a code into a display label.
 * Because the switch cases use these constants, each code must stay a distinct compile-time
 * constant.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public final class VibrationUnit {
    //enum VibrationUnits
    public final static byte g = 0;
    public final static byte m_s2 = 1;
    public final static byte mm_s = 2;
    public final static byte in_s = 3;
    public final static byte du_g = 4;
    public final static byte du_g_ms2 = 5;
    public final static byte s = 6;         //sec
    public final static byte micron = 7;    //μm
    public final static byte mils = 8;

    public static String getTextValue(byte unit) {
        switch (unit) {
            case VibrationUnit.g:
                return "g";

            case VibrationUnit.m_s2:
                return "m/s^2";

            case VibrationUnit.mm_s:
                return "mm/s";

            case VibrationUnit.in_s:
                return "in/s";

            case VibrationUnit.du_g:
                return "du_g";

            case VibrationUnit.du_g_ms2:
                return "du_m/s^2";

            case VibrationUnit.s:
                return "s";

            case VibrationUnit.micron:
                return "μm";

            case VibrationUnit.mils:
                return "mils";

            // An unknown code gives an empty label instead of an exception, so callers cannot tell
            // it apart from a blank unit.
            default:
                return "";
        }
    }
}
