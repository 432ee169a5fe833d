/*
 * Numeric codes for amplitude measures and their short display labels.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public final class AmplitudeTypes {
    public final static short RMS = 0;
    public final static short ZeroToPeak  = 1;
    public final static short PeakToPeak = 2;


    /**
     * Any other id returns the empty string instead of throwing.
     */
    public static String getTextValue(short id){
        switch (id){
            case RMS:
                return "RMS";
            case ZeroToPeak:
                return "0-P";
            case PeakToPeak:
                return "P-P";
        }
        return "";
    }
}
