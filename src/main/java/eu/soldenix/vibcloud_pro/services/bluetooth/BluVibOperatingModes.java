/*
 * Lists the byte values 1 to 4 for the sensor operating modes. getModeText turns one of them into
 * a display label and returns "n/a" for any other byte, including 0.
 */
package eu.soldenix.vibcloud_pro.services.bluetooth;

public class BluVibOperatingModes {

    public static final byte MODE_MANUAL = 0x01;
    public static final byte MODE_WAKEUP = 0x02;
    public static final byte MODE_WAKEUP_PLUS = 0x03;
    public static final byte MODE_READY = 0x04;

    public static String getModeText(byte modeValue) {

        switch (modeValue) {
            case MODE_MANUAL:
                return "Manual";
            case MODE_WAKEUP:
                return "Wakeup";
            case MODE_WAKEUP_PLUS:
                return "Wakeup+";
            case MODE_READY:
                return "Ready";
            default:
                return "n/a";
        }
    }

}
