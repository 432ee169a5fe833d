package app.util;

public class AudioSampleConverter {

    /**
     * Reads one signed 16-bit little-endian PCM sample at offset and returns its value as a float.
     */
    public static float convertSample(byte[] buffer, int offset) {
        return (short) ((buffer[offset] & 0xFF) | (buffer[offset + 1] << 8));
    }
}
