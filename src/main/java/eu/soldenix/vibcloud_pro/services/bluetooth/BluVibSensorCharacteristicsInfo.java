/*
 * Holds the raw bytes read for a sensor's serial number, battery voltage and calibration value,
 * and decodes them on demand as little-endian numbers. Each getter reverses a copy of its array
 * and reads it as big-endian through ByteBuffer. A decoding failure is logged and returns null.
 */
package eu.soldenix.vibcloud_pro.services.bluetooth;

import org.apache.commons.lang3.ArrayUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

import app.util.AppTools;

public class BluVibSensorCharacteristicsInfo {
    final byte[] serialNumberValue;
    final byte[] batteryVoltageValue;
    final byte[] calibrationValue;

    public BluVibSensorCharacteristicsInfo(byte[] serialNumberValue, byte[] batteryVoltageValue, byte[] calibrationValue) {
        this.serialNumberValue = serialNumberValue;
        this.batteryVoltageValue = batteryVoltageValue;
        this.calibrationValue = calibrationValue;
    }

    public Short getBatteryVoltage() {
        byte[] bufferCopy = Arrays.copyOf(batteryVoltageValue, batteryVoltageValue.length);
        ArrayUtils.reverse(bufferCopy);
        try {
            // getShort reads the first two bytes of the reversed copy. For example, [0x10, 0x0E]
            // becomes [0x0E, 0x10] and reads as 0x0E10 = 3600. An array shorter than two bytes
            // throws BufferUnderflowException, which is caught, so the method returns null.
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

    public Integer getSerialNumber() {
        byte[] bufferCopy = Arrays.copyOf(serialNumberValue, serialNumberValue.length);
        ArrayUtils.reverse(bufferCopy);
        try {
            // getInt needs at least four bytes. For example, [0x01, 0x00, 0x00, 0x00] reverses to
            // 0x00000001 = 1, and a shorter array gives null.
            return ByteBuffer.wrap(bufferCopy).getInt();
        } catch (Exception ex) {
            AppTools.logError(ex);
            ex.printStackTrace();
        }
        return null;
    }
}
