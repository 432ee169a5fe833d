/*
 * Integer codes for the recording service state: idle, connecting to a sensor, running.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public final class VibServiceStatus {
    public final static int Idle = 0;
    public final static int ConnectingToSensor = 1;
    public final static int Running = 2;
}
