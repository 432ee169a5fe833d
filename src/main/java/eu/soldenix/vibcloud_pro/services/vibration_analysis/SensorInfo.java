/*
 * Mutable record of what was read from a sensor's USB product name: the name itself, its serial
 * number, calibration date, one calibration factor per channel and whether the sensor is ICP.
 * Vib01Sensors.parseSensorInfo fills it through the setters.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

public class SensorInfo {
    private String usbProductName;
    private String serialNumber;
    /**
     * Per-channel factors default to 0 until set, and parseSensorInfo stores already divided
     * values rather than the raw sensitivity text.
     */
    private float calibrationValCh1;
    private float calibrationValCh2;
    private String calibrationDate;
    private boolean isICP;

    public String getCalibrationDate() {
        return calibrationDate;
    }

    public float getCalibrationValCh1() {
        return calibrationValCh1;
    }

    public float getCalibrationValCh2() {
        return calibrationValCh2;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getUsbProductName() {
        return usbProductName;
    }

    public boolean isICP() {
        return isICP;
    }

    public void setCalibrationDate(String calibrationDate) {
        this.calibrationDate = calibrationDate;
    }

    public void setCalibrationValCh1(float calibrationValCh1) {
        this.calibrationValCh1 = calibrationValCh1;
    }

    public void setCalibrationValCh2(float calibrationValCh2) {
        this.calibrationValCh2 = calibrationValCh2;
    }

    public void setICP(boolean ICP) {
        isICP = ICP;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setUsbProductName(String usbProductName) {
        this.usbProductName = usbProductName;
    }


}
