/*
 * Maps trace lengths of the form 64 × 2^x to the byte codes x = 0x00 to 0x0F, covering 64 to
 * 2097152. getByteFromValue computes the code with a logarithm, and getValueFromByte looks the
 * length back up from a table.
 */
package eu.soldenix.vibcloud_pro.services.bluetooth;

public class BluVibTraceLengths {

    public static final int TraceLength____64 = 0x00;
    public static final int TraceLength___128 = 0x01;
    public static final int TraceLength___256 = 0x02;
    public static final int TraceLength___512 = 0x03;
    public static final int TraceLength__1024 = 0x04;
    public static final int TraceLength__2048 = 0x05;
    public static final int TraceLength__4096 = 0x06;
    public static final int TraceLength__8192 = 0x07;
    public static final int TraceLength_16384 = 0x08;
    public static final int TraceLength_32768 = 0x09;
    public static final int TraceLength_65536 = 0x0A;
    public static final int TraceLength_131072 = 0x0B;
    public static final int TraceLength_262144 = 0x0C;
    public static final int TraceLength_524288 = 0x0D;
    public static final int TraceLength_1048576 = 0x0E;
    public static final int TraceLength_2097152 = 0x0F;

    public static byte getByteFromValue(double value) {
        // The byte is the exponent x in value = 64 * 2^x, rounded up
        double exponent = Math.ceil(Math.log(value / 64.0) / Math.log(2));
        // A value below 64 gives a negative code; for example, 32 gives -1. A value above 2097152
        // gives a code above 0x0F. getValueFromByte maps both of these to 0.
        return (byte) (int) exponent;
    }

    public static int getValueFromByte(byte traceLength) {
        // Any byte outside 0x00–0x0F, including negative bytes, returns 0.
        switch (traceLength) {
            case TraceLength____64:
                return 64;
            case TraceLength___128:
                return 128;
            case TraceLength___256:
                return 256;
            case TraceLength___512:
                return 512;
            case TraceLength__1024:
                return 1024;
            case TraceLength__2048:
                return 2048;
            case TraceLength__4096:
                return 4096;
            case TraceLength__8192:
                return 8192;
            case TraceLength_16384:
                return 16384;
            case TraceLength_32768:
                return 32768;
            case TraceLength_65536:
                return 65536;
            case TraceLength_131072:
                return 131072;
            case TraceLength_262144:
                return 262144;
            case TraceLength_524288:
                return 524288;
            case TraceLength_1048576:
                return 1048576;
            case TraceLength_2097152:
                return 2097152;
            default:
                return 0;
        }
    }
}
