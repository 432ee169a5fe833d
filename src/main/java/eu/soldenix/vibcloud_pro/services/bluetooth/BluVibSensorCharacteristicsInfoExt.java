/*
 * Decodes an extended set of sensor characteristics. Serial number, battery voltage and
 * calibration are read little-endian, the same way as in BluVibSensorCharacteristicsInfo. Mode,
 * sample rate and trace length are single-byte codes, and the temperature is supplied separately
 * after construction. toString builds a readable report, converting the codes with
 * BluVibOperatingModes, BluVibSampleRates and BluVibTraceLengths and showing "n/a" wherever a
 * getter returns null.
 */
package eu.soldenix.vibcloud_pro.services.bluetooth;

import org.apache.commons.lang3.ArrayUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

import app.util.AppTools;

public class BluVibSensorCharacteristicsInfoExt {
    private final byte[] serialNumberValue;
    private final byte[] batteryVoltageValue;
    private final byte[] calibrationValue;
    /**
     * Not set by the constructor; it stays null until setTemperatureValue is called. Until then,
     * ByteBuffer.wrap throws inside getTemperatureValue's try, and the getter logs the error and
     * returns null.
     */
    private byte[] temperatureValue;
    private final byte[] modeValue;
    private final byte[] sampleRateValue;
    private final byte[] traceLengthValue;

    public BluVibSensorCharacteristicsInfoExt(byte[] serialNumberValue, byte[] batteryVoltageValue, byte[] calibrationValue,
                                              byte[] modeValue, byte[] sampleRateValue, byte[] traceLengthValue) {

        this.serialNumberValue = serialNumberValue;
        this.batteryVoltageValue = batteryVoltageValue;
        this.calibrationValue = calibrationValue;
        this.modeValue = modeValue;
        this.sampleRateValue = sampleRateValue;
        this.traceLengthValue = traceLengthValue;
    }

    public Short getBatteryVoltage() {
        byte[] bufferCopy = Arrays.copyOf(batteryVoltageValue, batteryVoltageValue.length);
        ArrayUtils.reverse(bufferCopy);
        try {
            return ByteBuffer.wrap(bufferCopy).getShort();
        } catch (Exception ex) {
            AppTools.logError(ex);
            ex.printStackTrace();
        }
        return null;
    }

    public Short getCalibrationValue() {
        byte[] bufferCopy = Arrays.copyOf(calibrationValue, calibrationValue.length);
        ArrayUtils.reverse(bufferCopy);
        try {
            return ByteBuffer.wrap(bufferCopy).getShort();
        } catch (Exception ex) {
            AppTools.logError(ex);
            ex.printStackTrace();
        }
        return null;
    }

    public Byte getMode() {
        // Only an array of exactly one byte yields a code; an empty or longer array yields null.
        // The same rule holds for sample rate and trace length.
        return modeValue.length == 1 ? modeValue[0] : null;
    }

    public Byte getSampleRate() {
        return sampleRateValue.length == 1 ? sampleRateValue[0] : null;
    }

    public Byte getTraceLengthValue() {
        return traceLengthValue.length == 1 ? traceLengthValue[0] : null;
    }

    public Integer getSerialNumber() {
        byte[] bufferCopy = Arrays.copyOf(serialNumberValue, serialNumberValue.length);
        ArrayUtils.reverse(bufferCopy);
        try {
            return ByteBuffer.wrap(bufferCopy).getInt();
        } catch (Exception ex) {
            AppTools.logError(ex);
            ex.printStackTrace();
        }
        return null;
    }

    public Short getTemperatureValue() {
        try {
            // Unlike the other decoding getters, this one does not reverse, because
            // setTemperatureValue stores the bytes already reversed. The stored temperature is
            // therefore also decoded as little-endian.
            return ByteBuffer.wrap(temperatureValue).getShort();
        } catch (Exception ex) {
            AppTools.logError(ex);
            ex.printStackTrace();
        }
        return null;
    }

    public void setTemperatureValue(byte[] temperatureValue) {
        // Reversing a copy leaves the caller's array untouched.
        byte[] bufferCopy = Arrays.copyOf(temperatureValue, temperatureValue.length);
        ArrayUtils.reverse(bufferCopy);
        this.temperatureValue = bufferCopy;
    }

    /**
     * Temperature is not part of the report. Each getter that fails logs its error while the
     * report is built.
     */
    @Override
    public String toString() {
        Integer serialNumber = getSerialNumber();
        Short calibrationValue = getCalibrationValue();
        Short batteryVoltage = getBatteryVoltage();
        Byte mode = getMode();
        Byte sampleRate = getSampleRate();
        Byte traceLength = getTraceLengthValue();

        // Object.toString adds the class name and hash code, so two instances can be told apart in
        // the log.
        String output = "\n" + super.toString();
        output += "\n" + getClass().getName();
        output += "\nBluetooth sensor characteristics:\n";
        output += "   * Serial number: " + (serialNumber != null ? String.valueOf(serialNumber) : "n/a") + "\n";
        // The raw value is divided by 1000 to print volts, so 3600 prints as "3.6 V" (the decimal
        // separator follows the default locale). The calibration value is divided by 10, so 1000
        // prints as "100.0 mV/g".
        output += "   * Battery voltage: " + (batteryVoltage != null ? String.format(Locale.getDefault(), "%.1f V", batteryVoltage / 1000.0f) : "n/a") + "\n";
        output += "   * Calibration value: " + (calibrationValue != null ? String.format(Locale.getDefault(), "%.1f mV/g", calibrationValue / 10.0f) : "n/a") + "\n";
        output += "   * Operating mode: " + (mode != null ? BluVibOperatingModes.getModeText(mode) : "n/a") + "\n";
        // An unrecognised sample-rate or trace-length code prints as 0 rather than "n/a", because
        // the lookup methods return 0 for unknown codes.
        output += "   * Sampling rate: " + (sampleRate != null ? BluVibSampleRates.getValueFromByte(sampleRate) : "n/a") + "\n";
        output += "   * Trace length: " + (traceLength != null ? BluVibTraceLengths.getValueFromByte(traceLength) : "n/a") + "\n";


        return output;
    }

}
