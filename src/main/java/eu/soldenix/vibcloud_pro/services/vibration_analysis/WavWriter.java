/*
 * Writes a whole WAV file in one pass: a 44-byte header for one channel of 16-bit PCM, then the
 * given bytes as they are.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes 16-bit mono PCM samples (little-endian bytes) as a WAV file.
 */
public final class WavWriter {
    public static void write(int sampleRate, byte[] pcm, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file, false))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, so header numbers are byte-reversed into RIFF's
            // little-endian order; 36 + length is the file size minus its first 8 bytes.
            out.writeInt(Integer.reverseBytes(36 + pcm.length));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(sampleRate));
            // Byte rate is two bytes per mono sample, e.g. 8000 Hz gives 16000.
            out.writeInt(Integer.reverseBytes(sampleRate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(pcm.length));
            out.write(pcm);
        }
    }
}
