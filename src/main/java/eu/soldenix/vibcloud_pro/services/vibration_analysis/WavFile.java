package eu.soldenix.vibcloud_pro.services.vibration_analysis;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads 16-bit PCM WAV files. Counts are in sample values across all channels, as the recorder
 * counts its time buffer: a stereo file yields two values per sampling instant.
 */
public class WavFile {
    private final DataInputStream mInput;
    private int mNumChannels;
    private long mSampleRate;
    private long mFramesRemaining;

    private WavFile(File file) throws IOException {
        mInput = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
    }

    public static WavFile openWavFile(File file) throws IOException, WavFileException {
        WavFile wavFile = new WavFile(file);
        try {
            if (wavFile.readTag() != 0x46464952 /* RIFF */) throw new WavFileException("Not a RIFF file");
            wavFile.readLE(4);
            if (wavFile.readTag() != 0x45564157 /* WAVE */) throw new WavFileException("Not a WAVE file");
            int bitsPerSample = 0;
            // Chunks are read in order until the data chunk; its samples follow directly.
            while (true) {
                int tag = wavFile.readTag();
                long size = wavFile.readLE(4);
                if (tag == 0x20746d66 /* fmt  */) {
                    if (wavFile.readLE(2) != 1) throw new WavFileException("Only PCM is supported");
                    wavFile.mNumChannels = (int) wavFile.readLE(2);
                    wavFile.mSampleRate = wavFile.readLE(4);
                    wavFile.readLE(6);
                    bitsPerSample = (int) wavFile.readLE(2);
                    wavFile.mInput.skipBytes((int) (size - 16 + (size & 1)));
                } else if (tag == 0x61746164 /* data */) {
                    if (bitsPerSample != 16) throw new WavFileException("Only 16-bit samples are supported");
                    wavFile.mFramesRemaining = size / 2;
                    return wavFile;
                } else {
                    wavFile.mInput.skipBytes((int) (size + (size & 1)));
                }
            }
        } catch (IOException | WavFileException e) {
            wavFile.close();
            throw e;
        }
    }

    public int getNumChannels() {
        return mNumChannels;
    }

    public long getSampleRate() {
        return mSampleRate;
    }

    public long getFramesRemaining() {
        return mFramesRemaining;
    }

    /**
     * Reads up to count sample values into buffer and returns how many were read.
     */
    public int readFrames(int[] buffer, int count) throws IOException {
        int read = (int) Math.min(count, mFramesRemaining);
        for (int i = 0; i < read; i++) {
            buffer[i] = (short) readLE(2);
        }
        mFramesRemaining -= read;
        return read;
    }

    public void close() throws IOException {
        mInput.close();
    }

    private int readTag() throws IOException {
        return (int) readLE(4);
    }

    private long readLE(int bytes) throws IOException {
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (long) mInput.readUnsignedByte() << (8 * i);
        }
        return value;
    }
}
