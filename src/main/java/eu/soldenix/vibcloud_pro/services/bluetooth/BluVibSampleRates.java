/*
 * Converts between a sample rate in Hz and its byte code from 1 to 7, where code 1 is the highest
 * rate, 25600, and code 7 is 256.
 */
package eu.soldenix.vibcloud_pro.services.bluetooth;

import org.apache.commons.lang3.ArrayUtils;

public class BluVibSampleRates {
    /**
     * The array order carries the mapping: the rate at index i has code i + 1. Reordering the
     * array therefore changes what getByteFromValue returns.
     */
    private static int[] sampleRates = new int[]{25600, 12800, 5120, 2560, 1280, 512, 256};
    public static final int SampleRate_25600 = 0x01;
    public static final int SampleRate_12800 = 0x02;
    public static final int SampleRate__5120 = 0x03;
    public static final int SampleRate__2560 = 0x04;
    public static final int SampleRate__1280 = 0x05;
    public static final int SampleRate___512 = 0x06;
    public static final int SampleRate___256 = 0x07;

    /**
     * indexOf returns -1 for a rate not in the array, so an unlisted rate gives code 0. For
     * example, 25600 sits at index 0 and gives code 1, while 1000 gives -1 + 1 = 0.
     */
    public static byte getByteFromValue(int value) {
        return (byte) (ArrayUtils.indexOf(sampleRates, value) + 1);
    }

    public static int getValueFromByte(byte value) {
        // Any byte outside 1–7, including the 0 that getByteFromValue returns for an unknown rate,
        // gives 0.
        switch (value) {
            case SampleRate_25600:
                return 25600;
            case SampleRate_12800:
                return 12800;
            case SampleRate__5120:
                return 5120;
            case SampleRate__2560:
                return 2560;
            case SampleRate__1280:
                return 1280;
            case SampleRate___512:
                return 512;
            case SampleRate___256:
                return 256;
            default:
                return 0;
        }
    }
}
