/*
 * Records a vibration signal and hands fixed-length float slices of it to an
 * AudioDataReceivedListener, one slice per configured signal processing set. startRecording spawns
 * a thread that runs record, which takes one of three sources: a file of 16-bit samples for
 * sensorType 2, a local sample.wav, or the stereo microphone through AudioRecord. The WAV and
 * microphone paths fill the shared RecordingContainer.timeBuffer. As each set's required length is
 * reached, they start a background task that copies the buffer prefix, keeps one channel and
 * converts it to floats. stopRecording waits for those tasks to drain before clearing the thread,
 * and results arriving after that are dropped.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import app.util.AudioSampleConverter;
import org.apache.commons.io.FileUtils;

import app.util.AppTools;

import eu.soldenix.vibcloud_pro.databases.model.StructureTaskVibParameterModel;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

import bolts.Task;

@SuppressWarnings("Convert2MethodRef")
class AudioRecordingHelper{
    private static final String TAG = "AudioRecordingHelper";

    //region Interfaces and classes

    public static class RecordingContainer{

        /**
         * Whole recording as interleaved 16-bit samples held in ints. The recording thread writes
         * it in order while background split tasks read its already written prefix, so an atomic
         * array gives cross-thread visibility. A new array replaces it each time the WAV or
         * microphone path starts.
         */
        AtomicIntegerArray timeBuffer= null;
        /**
         * Number of split tasks scheduled and not yet finished. It is incremented before a task is
         * queued and decremented on every exit of its continuation, so stopRecording can poll it
         * down to zero.
         */
        AtomicInteger backgroundTasksCount = new AtomicInteger(0);

        /**
         * Set true only by the settling timer's onFinish and back to false on each tick; the
         * microphone loop throws data away until it reads true.
         */
        AtomicBoolean settlingTimeoutReached = new AtomicBoolean(false);
        /**
         * Guards onSettlingStart so it fires on the first tick only; nothing resets it, so a later
         * startRecording on the same helper does not send it again.
         */
        AtomicBoolean settlingMessageSent = new AtomicBoolean(false);
    }
    /**
     * Output of one background split: the selected channel as shorts and its leading part as
     * floats.
     */
    public static class SplitAudioDataResult{
        short[] channel;
        float[] floatData;
    }
    //endregion

    //region Class fields
    private final int RECORDING_CHANNEL = AudioFormat.CHANNEL_IN_STEREO;

    private final File mVibStorageDir;
    private final boolean mFromLocalWavFile;
    private final RecordingContainer mRecordingContainer = new RecordingContainer();

    /**
     * Written by stopRecording on the caller's thread and by record on the recording thread, and
     * read by the recording loops, hence volatile.
     */
    private volatile boolean mShouldContinue = false;
    private boolean mIsUSBMicAttached;
    private Thread mAudioRecordingThread = null;
    private AudioDataReceivedListener mListener;

    private int sensorType = 1;
    private short bluetoothCalibrationValue = 0;
    private String bluetoothSrcPath = "";
    private int mSampleRate;
    private float mMaxRecordingTime;
    /**
     * 1 keeps the left, even-indexed samples when splitting; any other value keeps the right ones.
     */
    private int mAudioChannel;
    /**
     * Each flag is raised in the constructor for a set of the matching recorder mode and cleared
     * once that set's data has been taken. Nothing raises them again, so each set is delivered at
     * most once per helper.
     */
    private boolean mRecAcceleration = false,
                    mRecVelocity = false,
                    mRecDemodulation = false,
                    mRecWaveform = false;

    private SignalRecorderConfiguration mConfig;
    /**
     * The last set of each recorder mode in the constructor's list, or null when the list holds
     * none.
     */
    private VibSignalProcessingSetModel mAccelerationSet = null,
                                        mVelocitySet = null,
                                        mDemodulationSet = null,
                                        mWaveformSet = null;

    private StructureTaskVibParameterModel mVibParameter;
    private Context mContext;

    /**
     * Started together with the recording thread and cancelled by stopRecording and at the end of
     * the microphone loop.
     */
    private final CountDownTimer mSettlingTimer;

    //endregion

    //region APIs
    public AudioRecordingHelper(AudioDataReceivedListener listener,
                                int sampleRate,
                                int channel,
                                ArrayList<VibSignalProcessingSetModel> signalProcessingModels,
                                float maxRecordingTime,
                                File vibStorageDir,
                                StructureTaskVibParameterModel vibParameter,
                                Context context,
                                boolean isUSBMicAttached,
                                boolean fromLocalWavFile,
                                int sensorType,
                                short bluetoothCalibrationValue,
                                String bluetoothSrcPath,
                                boolean isICPSensor){
        mListener = listener;
        mSampleRate = sampleRate;
        mAudioChannel = channel;
        // Recorder channel count for the configuration: 1 for sensorType 2, whose file is read as
        // one stream of samples, and 2 for the stereo paths.
        mConfig = new SignalRecorderConfiguration(signalProcessingModels, sampleRate, (sensorType == 2) ? 1 : 2); //recorderChannel
        mMaxRecordingTime = maxRecordingTime;
        mVibStorageDir = vibStorageDir;
        mVibParameter = vibParameter;
        mContext = context;
        Log.i(TAG, "Recording thread init: ");
        Log.i(TAG, "  * Signal processing sets: ");
        for (VibSignalProcessingSetModel obj :
                signalProcessingModels) {
            Log.i(TAG, "    - " + obj.getTitle());
        }

        mIsUSBMicAttached = isUSBMicAttached;

        //enable recording per recorder mode
        for (VibSignalProcessingSetModel obj :
                signalProcessingModels) {
            // Modes 0 to 3 map to acceleration, velocity, demodulation and waveform. Other modes
            // are ignored, and a repeated mode replaces the earlier set.
            switch (obj.getRecorderMode()) {
                case 0:
                    mRecAcceleration = true;
                    mAccelerationSet = obj;
                    break;
                case 1:
                    mRecVelocity = true;
                    mVelocitySet = obj;
                    break;
                case 2:
                    mRecDemodulation = true;
                    mDemodulationSet = obj;
                    break;
                case 3:
                    mRecWaveform = true;
                    mWaveformSet = obj;
                    break;
            }
        }
        mFromLocalWavFile = fromLocalWavFile;
        this.sensorType = sensorType;
        this.bluetoothCalibrationValue = bluetoothCalibrationValue;
        this.bluetoothSrcPath = bluetoothSrcPath;
        // Settling lasts 5000 ms for an ICP sensor and 2000 ms otherwise, ticking every 100
        // ms. onSettlingStart is sent at most once, only for sensorType 1 and not during WAV
        // playback.
        mSettlingTimer = new CountDownTimer((isICPSensor) ? 5000 : 2000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                mRecordingContainer.settlingTimeoutReached.set(false);
                if (!mRecordingContainer.settlingMessageSent.get()) {
                    if (!mFromLocalWavFile) {
                        if (sensorType == 1) {
                            mListener.onSettlingStart();
                        }
                    }
                    mRecordingContainer.settlingMessageSent.set(true);
                }
            }
            @Override
            public void onFinish() {
                mRecordingContainer.settlingTimeoutReached.set(true);
            }
        };

    }

    /**
     * True from startRecording until stopRecording clears the thread; the thread finishing by
     * itself does not reset it, and split results are discarded once it is false.
     */
    public boolean recording() {
        return mAudioRecordingThread != null;
    }

    public void startRecording(int bluetoothSampleRate) {
        // A second call while a thread is held is ignored, so only one recording runs per helper.
        if (mAudioRecordingThread != null)
            return;

        mShouldContinue = true;

            mAudioRecordingThread =
                    new Thread(
                            new Runnable(){
                                @Override
                                public void finalize() throws Throwable {
                                    super.finalize();
                                }

                                @Override
                                public void run() {
                                    record(bluetoothSampleRate);
                                }
                            });
        // The timer starts just before the thread so settling is counted from the start of
        // capture.
        mSettlingTimer.start();
        mAudioRecordingThread.start();
    }

    public void stopRecording() {
        if (mAudioRecordingThread == null) {
            return;
        }
        int i = 0;
        // Blocks the caller until all scheduled split tasks have finished, so their results still
        // reach the listener while recording() is true. It polls every 100 ms and logs every 25th
        // poll, that is every 2.5 s. An interruption is logged and the wait goes on.
        while (mRecordingContainer.backgroundTasksCount.get() > 0) {
            try {
                if (i % 25 == 0) {
                    Log.i(TAG,
                            String.format(
                                    "Waiting for %s background tasks to finish",
                                    mRecordingContainer.backgroundTasksCount.get()));
                }
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
            i++;
        }
        // Only after the wait is the loop told to stop and the thread dropped; from then on
        // recording() is false.
        mShouldContinue = false;

        if (mAudioRecordingThread != null) {
            mAudioRecordingThread.interrupt();
        }

        mAudioRecordingThread = null;
        mSettlingTimer.cancel();
    }

    //endregion

    //region Private methods

    private float[] floatMe(short[] pcms, int maxlength) {
        // The result has min(pcms.length, maxlength) entries, e.g. 5 shorts with maxlength 8 give
        // 5 floats and with maxlength 3 give 3; a negative maxlength throws from the array
        // allocation.
        maxlength = Math.min(pcms.length, maxlength);
        float[] floaters = new float[maxlength];
        for (int index = 0; index < maxlength; index++) {
            float value = pcms[index];
            if (Float.isNaN(value)) {
                Log.e(TAG, "NaN value while converting Short(" + pcms[index] + ") to Float");
            }
            floaters[index] = value;
        }
        return floaters;
    }

    /**
     * Reads the whole file at bluetoothSrcPath, deletes it, decodes each byte pair as one sample,
     * and sends each pending set a slice. This runs on the recording thread and calls neither
     * onProgress nor onStop.
     */
    private void processBluetoothSignal(int bluetoothSampleRate) {
        ///GET BYTES FROM FILE
        File srcFile = new File(bluetoothSrcPath);
        try {
            byte[] bluetoothSignal = FileUtils.readFileToByteArray(srcFile);
            // Slice start in samples, not bytes: two seconds at the given rate, e.g. 4000 Hz skips
            // 8000 samples.
            int bluetoothSignalLength = bluetoothSampleRate * 2;
            // The file is removed right after it is read, even if decoding or slicing then fails.
            FileUtils.delete(srcFile);

            ///CONVER TO FLOAT
            float[] floatData = new float[bluetoothSignal.length / 2];
            // Bytes are taken in pairs in file order; sample i/2 comes from bytes i and i+1.
            for (int i = 0; i < bluetoothSignal.length; i += 2) {
                byte[] bytesToConvert = new byte[] {bluetoothSignal[i], bluetoothSignal[i+1]};
                float value = AudioSampleConverter.convertSample(bytesToConvert, 0);
                floatData[i/2] = value;
            }

            ///CROP BASED ON RECORDER MODE
            float[] croppedData;
            if (mRecAcceleration) {
                // Slice length is the set's time rounded up to whole seconds times the rate, e.g.
                // 1.3 s at 4000 Hz gives [8000, 16000). copyOfRange pads with zeros past the end
                // and throws if the start lies beyond it, which lands in the catch below.
                croppedData = Arrays.copyOfRange(floatData, bluetoothSignalLength, bluetoothSignalLength + (int) (Math.ceil(mConfig.getTimeAcceleration()) * bluetoothSampleRate));
                mListener.onAudioDataReceived(croppedData, mAccelerationSet);
                mRecAcceleration = false;
            }
            if (mRecVelocity) {
                croppedData = Arrays.copyOfRange(floatData, bluetoothSignalLength, bluetoothSignalLength + (int) (Math.ceil(mConfig.getTimeVelocity()) * bluetoothSampleRate));
                mListener.onAudioDataReceived(croppedData, mVelocitySet);
                mRecVelocity = false;
            }
            if (mRecWaveform) {
                croppedData = Arrays.copyOfRange(floatData, bluetoothSignalLength, bluetoothSignalLength + (int) (Math.ceil(mConfig.getTimeWaveform()) * bluetoothSampleRate));
                mListener.onAudioDataReceived(croppedData, mWaveformSet);
                mRecWaveform = false;
            }
            if (mRecDemodulation) {
                if (mDemodulationSet == null) {
                    return;
                }
                croppedData = Arrays.copyOfRange(floatData, bluetoothSignalLength, bluetoothSignalLength + (int) (Math.ceil(mConfig.getTimeDemodulation()) * bluetoothSampleRate));
                mListener.onAudioDataReceived(croppedData, mDemodulationSet);
                mRecDemodulation = false;
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppTools.logError(e);
            // Any failure, including a missing file, is logged and reported to the listener with a
            // Bluetooth signal prefix.
            mListener.onAudioError("Bluetooth signal: " + e.getMessage());
        }
    }

    /**
     * Runs on the recording thread and picks the source: sensorType 2 first, then the local WAV
     * file, otherwise the microphone.
     */
    private void record(int bluetoothSampleRate) {
        Log.v(TAG, "Start");
        // Set the thread priority
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        if (sensorType == 2) {
            processBluetoothSignal(bluetoothSampleRate);
        }
    /*------------------------------------FROM WAV FILE------------------------------------*/
        else if (mFromLocalWavFile) {
            // The WAV source is always sample.wav in the app's external Downloads directory.
            File rootSignalDownloadPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File originalWavFilePath = new File(rootSignalDownloadPath, "sample.wav");
            try {
                WavFile wavReader = WavFile.openWavFile(originalWavFilePath);
                int bufferSize = 4096;
                // Total interleaved samples to keep, e.g. 2 channels, 10 s and 44100 Hz give
                // 882000.
                int totalNumberOfSamples = (int) (wavReader.getNumChannels() * mMaxRecordingTime * wavReader.getSampleRate());
                Log.i(TAG, "Total number of samples for " + mMaxRecordingTime + "[s] is " + totalNumberOfSamples + " stereo");
                ///MAKE IT ALWAYS EVEN
                if (totalNumberOfSamples % 2 != 0) {
                    totalNumberOfSamples++;
                }

                mRecordingContainer.timeBuffer = new AtomicIntegerArray(totalNumberOfSamples);

                int[] audioBuffer = new int[bufferSize];

                // Ends when elapsed time reaches mMaxRecordingTime, when the reader returns
                // nothing, or when stopRecording clears the flag.
                while (mShouldContinue) {
                    long currentTimeIndex = 0;
                    while (currentTimeIndex < totalNumberOfSamples && mShouldContinue) {
                        // Asks for a full buffer or whatever frames remain, whichever is fewer.
                        int framesRead = wavReader.readFrames(audioBuffer, wavReader.getFramesRemaining() > bufferSize ? bufferSize : (int) wavReader.getFramesRemaining());
                        if (framesRead <= 0) {
                            mShouldContinue = false;
                            break;
                        }
                        currentTimeIndex = Math.min(currentTimeIndex + framesRead, totalNumberOfSamples);
                        // Elapsed seconds from the interleaved index, e.g. 88200 at 44100 Hz with
                        // 2 channels is 1 s.
                        float currentTime = ((float)currentTimeIndex / (float)wavReader.getSampleRate() / wavReader.getNumChannels());
                        if (Float.isInfinite(currentTime)) {
                            Log.e(TAG, "Something went wrong! currentTimeIndex is Infinite");
                        }
                        if (currentTime >= mMaxRecordingTime) {
                            mShouldContinue = false;
                        }
                        // Start of this chunk in the buffer; it also feeds the progress value, so
                        // progress reports the chunk's start.
                        long index = currentTimeIndex - framesRead;
                        int timeBufferIndex = 0;
                        for (int i = 0; i < framesRead; ++i) {
                            timeBufferIndex = (int) (i + index);
                            try {
                                // Each int from the reader is narrowed to a short before storing.
                                mRecordingContainer.timeBuffer.set(timeBufferIndex, (short) audioBuffer[i]);
                            } catch (Exception e) {
                                Log.e(TAG, "timeBufferIndex: " + timeBufferIndex + "; i: " + i + "; audioBuffer.length: " + audioBuffer.length + "; timeBuffer.length: " + mRecordingContainer.timeBuffer.length(), e);
                                // The index error is logged with context and rethrown to the outer
                                // catch, which ends the WAV branch.
                                throw e;
                            }
                        }

                        // Each pending set is cut once elapsed time reaches its configured
                        // seconds. Its flag is cleared first so it is scheduled only once, and the
                        // task copies the buffer up to the current index using the file's channel
                        // count.
                        if (mRecAcceleration && mConfig.getTimeAcceleration() != null) {
                            if (currentTime >= mConfig.getTimeAcceleration()) {
                                Log.i(TAG, "Collected enough data for Acceleration: " + currentTimeIndex);
                                mRecAcceleration = false;
                                execSplitAudioChannelsAsyncTask((int)currentTimeIndex, mAccelerationSet, wavReader.getNumChannels());
                            }
                        }
                        if (mRecVelocity && mConfig.getTimeVelocity() != null) {
                            if (currentTime >= mConfig.getTimeVelocity()) {
                                Log.i(TAG, "Collected enough data for Velocity: " + currentTimeIndex);
                                mRecVelocity = false;
                                execSplitAudioChannelsAsyncTask((int)currentTimeIndex, mVelocitySet, wavReader.getNumChannels());
                            }
                        }
                        if (mRecDemodulation && mConfig.getTimeDemodulation() != null) {
                            if (currentTime >= mConfig.getTimeDemodulation()) {
                                Log.i(TAG, "Collected enough data for Demodulation: " + currentTimeIndex);
                                mRecDemodulation = false;
                                execSplitAudioChannelsAsyncTask((int)currentTimeIndex, mDemodulationSet, wavReader.getNumChannels());
                            }
                        }
                        if (mRecWaveform && mConfig.getTimeWaveform() != null) {
                            if (currentTime >= mConfig.getTimeWaveform()) {
                                Log.i(TAG, "Collected enough data for Waveform: " + currentTimeIndex);
                                mRecWaveform = false;
                                execSplitAudioChannelsAsyncTask((int)currentTimeIndex, mWaveformSet, wavReader.getNumChannels());
                            }
                        }
                        if (framesRead > 0) {
                            // Percent of the buffer before this chunk, e.g. index 441000 of 882000
                            // gives 50.
                            mListener.onProgress(Math.round(index * 1.0f / (totalNumberOfSamples * 1.0f) * 100.0f));
                        }
                    }
                }
            } catch (Exception e) {
                // Failures here are only logged: the WAV branch sends the listener no error, no
                // progress 100 and no onStop.
                e.printStackTrace();
                AppTools.logError(e);
            }
        } else { //RECORDING FROM MIC
            // The returned size is in bytes. The fallback is mSampleRate*2 bytes. For example,
            // 44100 Hz gives 88200 bytes, which is 44100 shorts.
            int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, RECORDING_CHANNEL, AudioFormat.ENCODING_PCM_16BIT);
            // Either error code from getMinBufferSize switches to the fallback size.
            if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                minBufferSize = mSampleRate * 2;
                Log.w(TAG, "ERROR IN STANDARD CONFIG::: " + " Sample rate: " + mSampleRate + "; Buffer size: " + minBufferSize);
            } else {
                Log.i(TAG, "Sample rate: " + mSampleRate + "; Buffer size: " + minBufferSize);
            }

            ///MAKE IT ALWAYS EVEN
            if (minBufferSize % 2 != 0) {
                // Rounded up to even so the byte count divides into whole shorts.
                minBufferSize++;
            }

            //BUFFER IN BYTES => DIV BY 2 for SHORTS (2 bytes)
            short[] audioBuffer = new short[minBufferSize / 2];

            int audioSource = MediaRecorder.AudioSource.DEFAULT;
            // A USB microphone is read from the UNPROCESSED source; otherwise the DEFAULT source
            // is used.
            if (mIsUSBMicAttached) {
                audioSource = MediaRecorder.AudioSource.UNPROCESSED;
            }
            AudioRecord record =
                    new AudioRecord(
                            audioSource,
                            mSampleRate,
                            RECORDING_CHANNEL,
                            AudioFormat.ENCODING_PCM_16BIT,
                            minBufferSize);

            // An AudioRecord that fails to initialize is reported and released, and the thread
            // ends without onStop.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "Audio Record can't initialize!");
                mListener.onAudioError("AudioRecord: can't initialize!");
                record.release();
                return;
            }

            // Interleaved stereo samples for the whole recording, e.g. 10 s at 48000 Hz gives
            // 960000.
            int totalNumberOfSamples = (int) (mMaxRecordingTime * 2f * mSampleRate);
            Log.i(TAG, "Total number of samples for " + mMaxRecordingTime + "[s] is " + totalNumberOfSamples + " stereo");
            //make it always even
            if (totalNumberOfSamples % 2 != 0) {
                totalNumberOfSamples++;
            }
            //RECORDING CONTAINER -> hold whole register of time signal
            mRecordingContainer.timeBuffer = new AtomicIntegerArray(totalNumberOfSamples);
            long timeIndex = 0;
            // Start recording
            record.startRecording();
            Log.v(TAG, "Start recording");
            boolean settlingTimeFinished = false;
            while (timeIndex < totalNumberOfSamples && mShouldContinue) {

                // Non-blocking read: numberRead is the count of shorts copied this pass and may be
                // 0.
                int numberRead = record.read(audioBuffer, 0, audioBuffer.length, AudioRecord.READ_NON_BLOCKING);

                // Until the settling timer finishes, each read is discarded and the index stays at
                // 0, so the stored signal starts after settling. Reads keep running meanwhile, and
                // stopRecording is still honoured.
                if (!mRecordingContainer.settlingTimeoutReached.get()) {
                    if (!mShouldContinue) {
                        break;
                    }
                    continue; ///DO NOT RECORD DATA => START FROM 0
                } else if (!settlingTimeFinished) {
                    //INFORM THE LISTENER THAT SETTLING TIME HAS FINISHED
                    mListener.onSettlingEnd();
                    // The flag makes onSettlingEnd fire once per recording.
                    settlingTimeFinished = true;
                }

                long nowIndex = timeIndex;
                // Clamping keeps the last pass inside the buffer: with 100 slots left and 300
                // read, only 100 samples are copied.
                timeIndex = Math.min(timeIndex + numberRead, totalNumberOfSamples);

                //STOP RECORDING
                if (timeIndex >= totalNumberOfSamples) {
                    mShouldContinue = false;
                }

                int timeBufferIndex = 0;
                for (int i = 0; i < timeIndex - nowIndex; ++i) {
                    timeBufferIndex = (int) (i + nowIndex);
                    try {
                        mRecordingContainer.timeBuffer.set(timeBufferIndex, audioBuffer[i]);
                    } catch (Exception e) {
                        Log.e(TAG, "timeBufferIndex: " + timeBufferIndex + "; i: " + i + "; audioBuffer.length: " + audioBuffer.length + "; timeBuffer.length: " + mRecordingContainer.timeBuffer.length(), e);
                        // The recorder is stopped and released before rethrowing, which ends the
                        // thread.
                        record.stop();
                        record.release();
                        throw e;
                    }
                }

                // Here each set is cut when the interleaved index reaches its sample count from
                // the configuration, and the task always splits two channels.
                if (mRecAcceleration && mConfig.getTimeAcceleration() != null) {
                    if (timeIndex >= mConfig.getNumSamples_Acceleration()) {
                        Log.i(TAG, "Collected enough data for Acceleration: " + timeIndex);
                        mRecAcceleration = false;
                        execSplitAudioChannelsAsyncTask((int)timeIndex, mAccelerationSet, 2);
                    }
                }
                if (mRecVelocity && mConfig.getTimeVelocity() != null) {
                    if (timeIndex >= mConfig.getNumSamples_Velocity()) {
                        Log.i(TAG, "Collected enough data for Velocity: " + timeIndex);
                        mRecVelocity = false;
                        execSplitAudioChannelsAsyncTask((int)timeIndex, mVelocitySet, 2);
                    }
                }
                if (mRecDemodulation && mConfig.getTimeDemodulation() != null) {
                    if (timeIndex >= mConfig.getNumSamples_Demodulation()) {
                        Log.i(TAG, "Collected enough data for Demodulation: " + timeIndex);
                        mRecDemodulation = false;
                        execSplitAudioChannelsAsyncTask((int)timeIndex, mDemodulationSet, 2);
                    }
                }
                if (mRecWaveform && mConfig.getTimeWaveform() != null) {
                    if (timeIndex >= mConfig.getNumSamples_Waveform()) {
                        Log.i(TAG, "Collected enough data for Waveform: " + timeIndex);
                        mRecWaveform = false;
                        execSplitAudioChannelsAsyncTask((int)timeIndex, mWaveformSet, 2);
                    }
                }
                if (numberRead > 0) {
                    // Progress uses the index before this pass.
                    mListener.onProgress(Math.round(nowIndex * 1.0f / (totalNumberOfSamples * 1.0f) * 100.0f));
                }
            }

            // On normal exit, including a stop from stopRecording, the recorder is released and
            // the timer cancelled. The listener then gets progress 100, then onStop.
            record.stop();
            record.release();
            mSettlingTimer.cancel();
            mListener.onProgress(100);
            mListener.onStop();
            Log.i(TAG, "Recording stop!");
        }

    }

    /**
     * Stereo input is de-interleaved with even indices as left and odd as right, e.g. [L0, R0, L1,
     * R1] gives [L0, L1] for left. Any other recorderChannel returns a full copy.
     */
    private short[] splitAudioChannels(short[] samples, boolean getLeft, int recorderChannel) {
        int offset = 0;
        short[] _channel;
        if (recorderChannel == 2) { ////STEREO
            _channel = new short[samples.length / 2];
            for (int i = 0; i < samples.length; ++i) {
                if (i % 2 == 0 && getLeft) {
                    _channel[offset++] = samples[i];
                } else if (!(i % 2 == 0) && !getLeft) {
                    _channel[offset++] = samples[i];
                }
            }
        } else { // single channel: copy unchanged
            _channel = new short[samples.length];
            System.arraycopy(samples, 0, _channel, 0, _channel.length);
        }
        return _channel;
    }

    /**
     * Copies the first countSamples buffered values on a background thread, keeps one channel and
     * converts its leading part to floats.
     */
    private Task splitAudioChannelsAsync(final int countSamples,
                                                 final VibSignalProcessingSetModel signalProcessingSet,
                                                 final SignalRecorderConfiguration config,
                                                 final int recorderChannel) {
        // Counted before queuing so stopRecording sees the task at once; the matching decrement is
        // in the continuation of execSplitAudioChannelsAsyncTask.
        mRecordingContainer.backgroundTasksCount.incrementAndGet();
        return Task.callInBackground(() -> {
            SplitAudioDataResult result = new SplitAudioDataResult();

            // The prefix is copied out first because the recording thread keeps writing later
            // indices of the same buffer.
            short[] analyzimgTimeBuffer = new short[countSamples];
            for (int i = 0; i < analyzimgTimeBuffer.length; ++i) {
                analyzimgTimeBuffer[i] = (short)mRecordingContainer.timeBuffer.get(i);
            }

            result.channel = splitAudioChannels(analyzimgTimeBuffer, mAudioChannel == 1, recorderChannel);
            int samplesToCopy = result.channel.length;
            // With a set, the float length is that mode's sample count from the configuration,
            // capped by floatMe at the channel length. For example, 1000 interleaved values give
            // 500 per channel, so a count of 800 yields 500 floats. Without a set, or with an
            // unknown mode, the whole channel is used.
            if (signalProcessingSet != null) {
                switch (signalProcessingSet.getRecorderMode()) {
                    case 0:
                        samplesToCopy = config.getNumSamples_Acceleration().intValue();
                        break;
                    case 1:
                        samplesToCopy = config.getNumSamples_Velocity().intValue();
                        break;
                    case 2:
                        samplesToCopy = config.getNumSamples_Demodulation().intValue();
                        break;
                    case 3:
                        samplesToCopy = config.getNumSamples_Waveform().intValue();
                        break;
                }
            }
            result.floatData = floatMe(result.channel, samplesToCopy);

            return result;
        });
    }

    /**
     * Schedules a split and, when it ends, delivers the floats to the listener unless the task
     * failed or recording() is already false. Every path decrements the task counter.
     */
    private void execSplitAudioChannelsAsyncTask(final int countSamples,
                                       final VibSignalProcessingSetModel signalProcessingSet,
                                       final int recorderChannels){
        splitAudioChannelsAsync(countSamples,
                                signalProcessingSet,
                                mConfig,
                                recorderChannels)
        .continueWith(task -> {
            if (task.isFaulted()) {
                AppTools.logError(task.getError());
                task.getError().printStackTrace();
                mRecordingContainer.backgroundTasksCount.decrementAndGet();
                return null;
            }

            // A null thread means stopRecording has finished, so the result is dropped.
            if (!recording()) {
                mRecordingContainer.backgroundTasksCount.decrementAndGet();
                return null;
            }

            mListener.onAudioDataReceived(((SplitAudioDataResult) task.getResult()).floatData, signalProcessingSet);
            mRecordingContainer.backgroundTasksCount.decrementAndGet();
            return null;
        });
    }
    //endregion
}
