/*
 * Integer codes for messages between the recording service and its UI clients. The values have
 * gaps, so a new code must not reuse an existing number.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public final class VibServiceMessages {
    public final static int REGISTER_CLIENT = 1;
    public final static int UNREGISTER_CLIENT = 2;
    public final static int START_RECORDING = 5;
    public final static int STOP_RECORDING = 8;

    public final static int RECEIVE_FFT_DATA = 9;
    public final static int MEASUREMENT_COMPLETED = 10;
    public final static int PROGRESS_UPDATE = 11;
    public final static int SENSOR_SETTLING_START = 12;
    public final static int SENSOR_SETTLING_END = 13;
    public final static int MEASUREMENT_ERROR = 14;
}
