/*
 * Captures PCM samples from an Android AudioRecord on a background thread and hands each filled
 * buffer to a callback. start stops any earlier session, makes a fresh single-thread executor,
 * raises the shared recording flag and submits an AudioRecordRunnable. That runnable reads until
 * the flag drops or its own executor is shut down, then releases the recorder. start and stop are
 * synchronized, so their steps never interleave.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util.AppTools;

public final class VibAudioRecorder {
    private static final String TAG = "VibAudioRecorder";
    private static final int DEFAULT_SAMPLE_RATE = 48000;
    /**
     * Bytes per read buffer; the runnable reads half this many shorts, 1024, each time.
     */
    private static final int DEFAULT_BUFFER_SIZE = 2048;

    private final AtomicBoolean mIsRecording = new AtomicBoolean(false);
    private ExecutorService mExecutorService;

    /**
     * Defaults are 48000 Hz, stereo, 16-bit PCM and the DEFAULT audio source.
     */
    public synchronized boolean start(AudioDataCallback callback) {
        return start(DEFAULT_SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, false, callback);
    }


    public synchronized boolean start(int sampleRate, int channelConfig,
                                      int audioFormat, boolean isUSBMicAttached, AudioDataCallback callback) {
        // Stopping first shuts down the previous executor, which also ends the old runnable's loop
        // even though the flag is raised again just below.
        stop();
        mExecutorService = Executors.newSingleThreadExecutor();
        if (mIsRecording.compareAndSet(false, true)) {
            mExecutorService.execute(new AudioRecordRunnable(sampleRate, channelConfig, audioFormat, isUSBMicAttached, callback));
            return true;
        }
        return false;
    }

    public synchronized void stop() {
        // shutdown does not interrupt the worker; the loop notices on its next check, after the
        // current read returns.
        mIsRecording.compareAndSet(true, false);

        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

    public static final class VibAudioRecorderHolder {
        private static final VibAudioRecorder INSTANCE = new VibAudioRecorder();

        private VibAudioRecorderHolder() {
        }

        public static VibAudioRecorder getInstance() {
            return INSTANCE;
        }
    }

    public static VibAudioRecorder getInstance() {
        return VibAudioRecorderHolder.getInstance();
    }

    private VibAudioRecorder() {
    }

    public interface AudioDataCallback {
        void onAudioData(short[] pcmArray);

        void onError();
    }

    public class AudioRecordRunnable implements Runnable {
        private final AudioRecord mAudioRecord;
        private final int mAudioFormat;
        private final AudioDataCallback mAudioDataCallback;
        private final short[] mShortBuffer;
        private final boolean mIsUSBMicAttached;
        private final int mByteBufferSize;
        private final int mShortBufferSize;
        private final ExecutorService mOwnerExecutor;

        public AudioRecordRunnable(int sampleRate, int channelConfig,
                                   int audioFormat, boolean isUSBMicAttached, AudioDataCallback callback) {
            // Captures the executor that is current at construction. start builds the runnable
            // after assigning the executor, so this is the executor that will run it.
            this.mOwnerExecutor = mExecutorService;
            this.mAudioFormat = audioFormat;
            this.mIsUSBMicAttached = isUSBMicAttached;
            // getMinBufferSize may return a negative error code; taking the max with 2048 keeps
            // the AudioRecord buffer at no less than 2048 bytes.
            int minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            this.mByteBufferSize = DEFAULT_BUFFER_SIZE;
            this.mShortBufferSize = DEFAULT_BUFFER_SIZE / 2;
            this.mShortBuffer = new short[mShortBufferSize];
            this.mAudioRecord = new AudioRecord(isUSBMicAttached ? MediaRecorder.AudioSource.MIC : MediaRecorder.AudioSource.DEFAULT, sampleRate,
                    channelConfig, audioFormat, Math.max(minSize, DEFAULT_BUFFER_SIZE));
            this.mAudioDataCallback = callback;
        }

        /**
         * Only the two listed error codes reach the callback; any other non-positive read result
         * ends the loop silently.
         */
        private void onError(int error) {
            if (error == AudioRecord.ERROR_INVALID_OPERATION) {
                Log.w(TAG, "record fail: ERROR_INVALID_OPERATION");
                mAudioDataCallback.onError();
            } else if (error == AudioRecord.ERROR_BAD_VALUE) {
                Log.w(TAG, "record fail: ERROR_BAD_VALUE");
                mAudioDataCallback.onError();
            }
        }

        @Override
        public void run() {
            // If the recorder failed to initialize, nothing is read and no error callback is made;
            // the recorder is just released.
            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                try {
                    mAudioRecord.startRecording();
                } catch (IllegalStateException e) {
                    AppTools.logError(e);
                    Log.w(TAG, "startRecording fail: " + e.getMessage());
                    mAudioDataCallback.onError();
                    mAudioRecord.release();
                    return;
                }
                while (mIsRecording.get() && (mOwnerExecutor == null || !mOwnerExecutor.isShutdown())) {
                    int readSize = mAudioRecord.read(mShortBuffer, 0, mShortBufferSize);
                    if (readSize > 0) {
                        // The same array is passed every time and is overwritten by the next read,
                        // so a callback that keeps the data must copy it.
                        mAudioDataCallback.onAudioData(mShortBuffer);
                    } else {
                        onError(readSize);
                        break;
                    }
                }
            }
            mAudioRecord.release();
        }
    }

}
