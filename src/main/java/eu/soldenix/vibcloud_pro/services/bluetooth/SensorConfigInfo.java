/*
 * Holds the raw byte arrays of one sensor's configuration and turns them into typed values. Each
 * one-byte setting comes back as a Byte only when its array has exactly one element. The
 * calibration value is two bytes stored in reversed order. The constructor keeps the caller's
 * arrays without copying them, and most setters write into those same arrays, so anyone holding
 * them sees the change.
 */
package eu.soldenix.vibcloud_pro.services.bluetooth;

import org.apache.commons.lang3.ArrayUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

import app.util.AppTools;

public class SensorConfigInfo {

    private byte[] calibrationValue;
    private final byte[] modeValue;
    private final byte[] sampleRateValue;
    private final byte[] traceLengthValue;
    private final byte[] gainValue;
    private final byte[] timeValue;

    public SensorConfigInfo(byte[] calibrationValue, byte[] mode, byte[] sampleRate, byte[] traceLength, byte[] gain, byte[] time) {
        super();
        this.calibrationValue = calibrationValue;
        this.modeValue = mode;
        this.sampleRateValue = sampleRate;
        this.traceLengthValue = traceLength;
        this.gainValue = gain;
        this.timeValue = time;
    }

    //region getters
    public Short getCalibrationValue() {
        byte[] bytes;
        // Works on a copy so that reverse never touches the stored array.
        bytes = Arrays.copyOf(calibrationValue, calibrationValue.length);
        ArrayUtils.reverse(bytes);
        try{
            // Example: stored {0x34, 0x12} reverses to {0x12, 0x34} and reads as 0x1234, which is
            // 4660. Fewer than two bytes makes getShort throw, which ends in the catch and returns
            // null; with more than two bytes, only the first two reversed bytes count.
            return ByteBuffer.wrap(bytes).getShort();
        } catch (Exception e){
            AppTools.logError(e);
            e.printStackTrace();
        }
        return  null;
    }

    public byte[] getCalibrationValueBytes() {
        return calibrationValue;
    }

    public Byte getGain() {
        // An empty or multi-byte array gives null instead of a value, and the same holds for the
        // other one-byte getters.
        if (this.gainValue.length == 1) {
            return this.gainValue[0];
        }
        else {
            return null;
        }
    }

    public Byte getMode() {
        if (this.modeValue.length == 1) {
            return this.modeValue[0];
        }
        else {
            return null;
        }
    }

    public Byte getSampleRate() {
        if (this.sampleRateValue.length == 1) {
            return this.sampleRateValue[0];
        }
        else {
            return null;
        }
    }

    public byte[] getTime() {
        return timeValue;
    }

    public Byte getTraceLength() {
        if (this.traceLengthValue.length == 1) {
            return this.traceLengthValue[0];
        }
        else {
            return null;
        }
    }
    //endregion


    //region setters
    public void setCalibrationValue(short calibrationValue) {
        // ByteBuffer writes big-endian, then reverse runs on the result. This mirrors the
        // read path in getCalibrationValue, so a value survives a set and a get.
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort(calibrationValue);
        // Replaces the array reference instead of writing into the old array, so an array passed
        // in earlier stays unchanged. Example: 4660 becomes {0x12, 0x34}, then {0x34, 0x12}.
        this.calibrationValue = buffer.array();
        ArrayUtils.reverse(this.calibrationValue);
    }

    public void setCalibrationValueBytes(byte[] calibrationValue) {
        this.calibrationValue = calibrationValue;
    }


    public void setMode(byte mode) {
        // Writes index 0 of the array given to the constructor, so that array must not be empty,
        // or this throws.
        this.modeValue[0] = mode;
    }

    public void setSampleRate(byte sampleRate) {
        this.sampleRateValue[0] = sampleRate;
    }

    public void setTime(byte[] time) {
        // Copies into the start of the stored array, and bytes past time.length keep their old
        // values; a longer input throws.
        System.arraycopy(time, 0, this.timeValue, 0, time.length);
    }

    public void setTraceLength(byte traceLength) {
        this.traceLengthValue[0] = traceLength;
    }
    //endregion

}
