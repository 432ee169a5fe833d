/*
 * Runs a bound foreground service that records a vibration signal and turns it into spectra,
 * waveform files and a limit classification. Clients send codes to mIncomingMessageHandler through
 * mMessenger; START_RECORDING first fills the per-recording fields from the message Bundle in
 * loadVibAnalysisConfiguration and then hands the capture to AudioRecordingHelper in recordAudio.
 * For each signal processing set, the inner SignalProcessingTask copies the recorded samples and,
 * on a background Bolts task, calibrates, filters, resamples and averages FFT spectra by recorder
 * mode, writes files into the storage directory and compares the peak with spectral limits read
 * through UserBLL. The static client list and running flag are shared by all instances, and
 * sendMessageToUI broadcasts every status to all clients. RECEIVE_FFT_DATA answers
 * MEASUREMENT_COMPLETED once the list that recordAudio fills and removeUnfinishedSignalProcSetByID
 * shrinks is empty.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import eu.soldenix.vibcloud_pro.MainActivity;
import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.SpectralLimitSetFreqModel;
import eu.soldenix.vibcloud_pro.databases.model.SpectralLimitSetModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskVibParameterModel;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.dsp.InterpolationType;
import eu.soldenix.vibcloud_pro.dsp.Resampler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jtransforms.fft.FloatFFT_1D;

import pl.edu.icm.jlargearrays.FloatLargeArray;

import uk.me.berndporr.iirj.Butterworth;

import bolts.Task;

import app.util.AppTools;
import app.util.ComplexNumber;
import app.util.StorageUtils;

public class VibRecorderService extends Service {
    /**
     * The channel id is the fully qualified class name run straight into the suffix with no
     * separator; startForeground deletes and re-creates the channel under this id each time the
     * service is created.
     */
    private static final String NOTIFICATION_CHAN = String.format("%snotif.signal_processing", VibRecorderService.class.getName());
    private static final int FOREGROUND_NOTIFICATION = 2234;

    private static final String TAG = "VibRecorderService";
    private static final String CLASS_NAME = VibRecorderService.class.getName();

    /**
     * Every Bundle key is prefixed with the fully qualified class name, so a sender must use these
     * constants rather than literal strings to be understood by loadVibAnalysisConfiguration.
     */
    public static final String ARG_SIGNAL_PROC_SETS = String.format("%s.args.SignalProcessingSets", CLASS_NAME);
    public static final String ARG_AUDIO_CHANNEL = String.format("%s.args.AudioChannel", CLASS_NAME);
    public static final String ARG_USE_FIXED_MEASUREMRENT_POINT_DIRS = String.format("%s.args.UseFixedMeasurementPointDirs", CLASS_NAME);
    public static final String ARG_MEASUREMENT_POINT = String.format("%s.args.MeasurementPoint", CLASS_NAME);
    public static final String ARG_DC_OFFSET = String.format("%s.args.dc_offset", CLASS_NAME);
    public static final String ARG_RMS_FFT = String.format("%s.args.rms_fft", CLASS_NAME);
    public static final String ARG_SIGNAL_PROC_SET = String.format("%s.args.signal_processing_set", CLASS_NAME);
    public static final String ARG_VIB_PARAMETER = String.format("%s.args.vib_parameter", CLASS_NAME);
    public static final String ARG_VIB_VALUE_ID = String.format("%s.args.VibValueID", CLASS_NAME);
    public static final String ARG_STRUCTURE_TASK_PARAMETER_ID = String.format("%s.args.AssignedInspectionID", CLASS_NAME);
    public static final String ARG_CURRENT_USER = String.format("%s.args.CurrentUser", CLASS_NAME);
    public static final String ARG_VIB_VALUE_DATA_LIST = String.format("%s.args.VibValueDataList", CLASS_NAME);
    public static final String ARG_SENSOR_PRODUCT_NAME = String.format("%s.args.SensorProductInfo", CLASS_NAME);
    public static final String ARG_CUSTOM_SENSITIVITY_VALUE = String.format("%s.args.CustomSensitivityValue", CLASS_NAME);
    public static final String ARG_LINES = String.format("%s.args.lines", CLASS_NAME);
    public static final String ARG_FMAX = String.format("%s.args.fmax", CLASS_NAME);
    public static final String ARG_PROGRESS = String.format("%s.args.Progress", CLASS_NAME);
    public static final String ARG_FROM_LOCAL_WAV_FILE = String.format("%s.args.FromLocalWavFile", CLASS_NAME);
    public static final String ARG_SENSOR_TYPE = String.format("%s.args.SupportedWSensorType", CLASS_NAME);
    public static final String ARG_BLUETOOTH_CALIBRATION_VALUE = String.format("%s.args.bluetooth.CalibrationValue", CLASS_NAME);
    public static final String ARG_BLUETOOTH_SRC_FILE = String.format("%s.args.bluetooth.SrcFile", CLASS_NAME);
    public static final String ARG_BLUETOOTH_SAMPLE_RATE = String.format("%s.args.bluetooth.SampleRate", CLASS_NAME);
    public static final String ARG_PEAK_COLOR = String.format("%s.args.PeakColor", CLASS_NAME);
    public static final String ARG_PEAK_CLASSIFICATION = String.format("%s.args.PeakClassification", CLASS_NAME);
    public static final String ARG_PEAK_FREQUENCY = String.format("%s.args.peakFrequency", CLASS_NAME);

    /**
     * Rate used as fs for sensor type 1, both when the recording helper is built and when a task
     * processes its data; other sensor types use bluetoothSampleRate instead.
     */
    private static final int SAMPLE_RATE = 48000;

    /**
     * Static, so all instances share one client list. Additions and removals lock the class
     * object, the same lock that the static synchronized sendMessageToUI holds while iterating, so
     * the list is not changed under a running broadcast.
     */
    private static final List<Messenger> mClients = new ArrayList<>();
    /**
     * Set in onCreate and cleared in onDestroy; static so isRunning() answers without binding.
     */
    private static boolean isRunning = false;


    /**
     * Assigned only in loadVibAnalysisConfiguration when both the sets and the parameter arrived;
     * spectrum and waveform files go into it, CSV files into its parent.
     */
    private File mVibStorageDir;

    /**
     * mAudioChannel 1 selects mCalibrationValCh1 for USB calibration; any other value, including
     * the 0 that Bundle.getInt returns for a missing key, selects mCalibrationValCh2.
     */
    private int mVibValueID, mStructureTaskParameterID, mAudioChannel;
    /**
     * recordAudio fills it with every set, removeUnfinishedSignalProcSetByID takes them out one by
     * one, and RECEIVE_FFT_DATA reports completion only when it is empty. It starts empty, so a
     * RECEIVE_FFT_DATA before any recording already answers MEASUREMENT_COMPLETED.
     */
    private ArrayList<VibSignalProcessingSetModel> mUnfinishedSignalProcSets = new ArrayList<>();
    private ArrayList<VibSignalProcessingSetModel> mSignalProcessingSets = null;
    /**
     * Largest fmax and lines across the recorder modes, computed in loadVibAnalysisConfiguration;
     * the fmax maximum is raised to at least 18750.
     */
    private short mFmax_maximum, mLines_maximum;
    /**
     * Longest per-mode recording time, handed to AudioRecordingHelper so a single capture lasts as
     * long as the set that needs the most time.
     */
    private float mRecordingTime;
    private StructureTaskVibParameterModel mVibParameter = null;
    private boolean mUseFixedMeasurementPointDirs = false;
    private Integer mCurrentMeasurementPoint = null;
    private AccountsModel mCurrentUser;
    /**
     * Default channel sensitivities, kept until a sensor product name parses successfully; USB
     * samples are divided by the one chosen for the channel.
     */
    private float mCalibrationValCh1 = 128.9062500000f;
    private float mCalibrationValCh2 = 253.9062500000f;

    /**
     * Stays 0 until a start message carries ARG_BLUETOOTH_CALIBRATION_VALUE; with 0,
     * calibrateDataBluetooth divides by zero in float arithmetic and the sensitivity becomes
     * Infinity.
     */
    private short calibrationValBluetooth = 0;
    private AudioRecordingHelper mRecordingHelper;
    /**
     * Replaced with an empty list by each recordAudio and reassignable through setWaveFiles;
     * getWaveFile searches it by recorder mode.
     */
    private ArrayList<WaveFile> mWaveFiles = new ArrayList<>();
    private boolean mIsUSBSensorAttached = false;
    /**
     * Like mUseFixedMeasurementPointDirs and mCurrentMeasurementPoint, only overwritten when the
     * start message contains its key, so a value from an earlier start message carries over.
     */
    private boolean mFromLocalWavFile = false;
    // 1: USB sensor, 2: Bluetooth sensor
    private int sensorType = 1;

    /**
     * 0 until a start message carries ARG_BLUETOOTH_SRC_FILE. It is passed to recordAudio for
     * every sensor type, and tasks read it at run time rather than at construction.
     */
    private int bluetoothSampleRate;
    private String bluetoothSrcFilePath = "";
    /**
     * Taken from the parsed sensor info and passed to AudioRecordingHelper; it keeps its previous
     * value when no product name arrives or parsing fails.
     */
    private boolean isICPSensor = false;

    /**
     * Every bind returns the binder of the same mMessenger, so all clients reach the one handler
     * below.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service Started.");
        VibRecorderService.isRunning = true;
        startForeground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecording();
        Log.i(TAG, "Service Stopped.");
        VibRecorderService.isRunning = false;
    }

    @Override
    @SuppressWarnings("unused")
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * The callback runs on the thread that constructed the service. Codes: REGISTER_CLIENT
     * registers a client, START_RECORDING starts, STOP_RECORDING stops, RECEIVE_FFT_DATA (the
     * client confirming a data package) asks for completion, UNREGISTER_CLIENT unregisters. Error
     * reports go out as MEASUREMENT_ERROR.
     */
    private final Handler mIncomingMessageHandler = new Handler(msg -> {
        Log.d(TAG, "Message received: " + msg.what);

        switch (msg.what) {
            // Handle registering a UI element as listener
            case VibServiceMessages.REGISTER_CLIENT:
                // Locks the class object, which is what the static synchronized sendMessageToUI
                // holds, so the add cannot overlap a broadcast.
                synchronized (VibRecorderService.class) {
                    mClients.add(msg.replyTo);
                }
                // The confirmation goes to every registered client, not only the one that just
                // registered, because sendMessageToUI broadcasts.
                sendMessageToUI(VibServiceMessages.REGISTER_CLIENT, null, null);
                return true;
            // Start recording
            case VibServiceMessages.START_RECORDING:
                Log.i(TAG, "Start recording message received.");

                // Loading runs before the checks below. When the sets or the parameter are missing
                // it has already sent STOP_RECORDING, so the client then receives STOP_RECORDING,
                // MEASUREMENT_ERROR and STOP_RECORDING again. When mkdirs fails it returns early
                // and isDirectory is false, which leads to the same error. The short-circuit order
                // keeps mVibStorageDir from being read unless both objects are present.
                loadVibAnalysisConfiguration(msg.getData());

                // Without the sets, the parameter or a storage directory nothing is recorded: the
                // client is told of the error and that the recording has stopped.
                if (mSignalProcessingSets == null || mVibParameter == null || !mVibStorageDir.isDirectory()) {
                    sendMessageToUI(VibServiceMessages.MEASUREMENT_ERROR, null, null);
                    sendMessageToUI(VibServiceMessages.STOP_RECORDING, null, null);
                    return true;
                }

                // Clients hear START_RECORDING before capture starts; if helper construction fails
                // in recordAudio they then get MEASUREMENT_ERROR.
                sendMessageToUI(VibServiceMessages.START_RECORDING, null, null);
                // The Bluetooth rate is passed for every sensor type; recordAudio substitutes
                // SAMPLE_RATE for type 1 only when it constructs a new helper, while
                // startRecording still receives this value.
                recordAudio(bluetoothSampleRate);
                return true;
            // Stop recording
            case VibServiceMessages.STOP_RECORDING:
                Log.i(TAG, "Attempting to stop the recording.");

                // A no-op when nothing is recording, yet STOP_RECORDING is still echoed to all
                // clients and the notification is removed.
                stopRecording();

                sendMessageToUI(VibServiceMessages.STOP_RECORDING, null, null);
                stopForeground(true);

                return true;
            // Report the completion once no signal processing set is left
            case VibServiceMessages.RECEIVE_FFT_DATA:
                // Sent only once every set has been removed from the unfinished list; a
                // RECEIVE_FFT_DATA that arrives earlier gets no reply.
                if (mUnfinishedSignalProcSets.size() == 0) {
                    sendMessageToUI(VibServiceMessages.MEASUREMENT_COMPLETED, null, null);
                }

                return true;
            // Handle unregistering a UI element
            case VibServiceMessages.UNREGISTER_CLIENT:
                synchronized (VibRecorderService.class) {
                    mClients.remove(msg.replyTo);
                }

                // The last client leaving ends any capture and the foreground state; the service
                // itself keeps running here.
                if (mClients.size() == 0) {
                    stopRecording();
                    stopForeground(true);
                }

                return true;
            default:
                // Returning false lets the Handler fall through to its own handleMessage for codes
                // not listed here.
                return false;
        }
    });

    /**
     * Declared after the handler so that, with fields initialized in textual order,
     * mIncomingMessageHandler already exists when this Messenger wraps it.
     */
    private final Messenger mMessenger = new Messenger(mIncomingMessageHandler);

    /**
     * These static readers take the service explicitly; SignalProcessingTask calls them with
     * VibRecorderService.this to reach the outer fields, some of which its own fields shadow.
     */
    private static int getBluetoothSampleRate(VibRecorderService service) {
        return service.bluetoothSampleRate;
    }

    static short getCalibrationValBluetooth(VibRecorderService service) {
        return service.calibrationValBluetooth;
    }

    private static int getAudioChannel(VibRecorderService service) {
        return service.mAudioChannel;
    }
    private static float getCalibrationValCh1(VibRecorderService service) {
        return service.mCalibrationValCh1;
    }

    private static float getCalibrationValCh2(VibRecorderService service) {
        return service.mCalibrationValCh2;
    }

    /**
     * Processes one signal processing set. The constructor snapshots the set's parameters, the
     * channel's calibration factor and a private copy of the samples; getTask then runs the whole
     * chain for the set's recorder mode on a background thread and yields a
     * SignalProcessingResult. Being an inner class, it reads the service's storage directory, IDs,
     * parameter and Bluetooth sample rate when the task runs, not when it is built.
     */
    public class SignalProcessingTask {
        private byte mRecorderMode;
        private float mTotalRecordingTime;
        private float mFmax;
        private Byte mHPFilter;
        private Byte mDemodHPFilter;
        private short mLines;
        private byte mNumAverages;
        private byte mUnit;
        private byte mPercentOverlap;
        private Byte mDemodLPFilter;
        private int mVibSignalProcessingSetID;
        private float[] mData;
        private float mCalibrationFactor;
        /**
         * These two final fields shadow the service fields of the same names, so inside the task
         * they hold the values given to the constructor.
         */
        private final short calibrationValBluetooth;
        private final int sensorType;

        private VibSignalProcessingSetModel mSignalProcessingSet;

        public SignalProcessingTask(VibSignalProcessingSetModel setModel, float[] data, int sensorType, short calibrationValBluetooth) {
            this.mSignalProcessingSet = setModel;

            this.mVibSignalProcessingSetID = setModel.getVibSignalProcessingSetID();
            this.mRecorderMode = setModel.getRecorderMode();
            // Used only as the total duration that the CSV writers spread over the samples.
            this.mTotalRecordingTime = SignalRecorderConfiguration.calcRecordingTime(setModel);
            this.mFmax = setModel.getFmax();
            this.mHPFilter = setModel.getHPFilter();
            this.mDemodHPFilter = setModel.getDemodHPFilter();
            this.mLines = setModel.getLines();
            this.mNumAverages = setModel.getNumAverages();
            this.mUnit = setModel.getUnit();
            this.mPercentOverlap = setModel.getPercentOverlap();
            this.mDemodLPFilter = setModel.getDemodLPFilter();
            // A copy, because calibration and the filters overwrite the array in place and must
            // not touch the caller's buffer.
            this.mData = Arrays.copyOf(data, data.length);
            // Chosen once, from the channel set at construction; a later start message does not
            // change it for this task.
            this.mCalibrationFactor = getAudioChannel(VibRecorderService.this) == 1 ? getCalibrationValCh1(VibRecorderService.this) : getCalibrationValCh2(VibRecorderService.this);
            this.sensorType = sensorType;
            this.calibrationValBluetooth = calibrationValBluetooth;
        }

        private float getSampleSum(float[] data) {
            float sum = 0;
            for (float x : data) { sum += x; }
            return sum;
        }
        /**
         * Mean of the samples; for an empty array the result is 0/0, which is NaN in float
         * arithmetic.
         */
        private float calculateDcOffset(float[] data) {
            return getSampleSum(data) / data.length;
        }

        /**
         * Returns one magnitude per frequency bin from bin 0 upward until the next step would pass
         * fmax, and at most N values. The samples are Hann-windowed and placed in the interleaved
         * real/imaginary layout that JTransforms' complexForward transforms in place; each
         * magnitude is scaled by 2/N and then by 2/√2, giving 2√2·|X|/N. Example: fmax 1000 and
         * resoluton 2.5 keep bins 0 to 399, 400 values, because the running frequency reaches
         * 1002.5 after bin 399.
         */
        private float[] fft(float[] data, float fmax, float resoluton) {
            int N = data.length;

            float[] averaged_data = new float[N];

            int w_length = N;
            FloatLargeArray fftArray = new FloatLargeArray((w_length * 2));

            FloatFFT_1D fftTransformer = new FloatFFT_1D(w_length);

            // Hann window on the real parts, imaginary parts are 0
            for (int i = 0; i < w_length; i++) {
                // Hann weight 0.5 − 0.5·cos(2πi/N) is 0 at i = 0 and 1 at i = N/2, tapering both
                // segment edges before the transform.
                float output = (float) (0.5 - Math.cos(i * 2 * Math.PI / w_length) * 0.5) * data[i];

                fftArray.setFloat((2 * i), output);
                fftArray.setFloat(((2 * i) + 1), 0);
            }
            fftTransformer.complexForward(fftArray);

            float freq_tmp = resoluton;

            int index = 0;
            int index1 = 0;
            // index steps by two through the 2N interleaved values, so at most N bins are read
            // even when fmax is never passed.
            while (index / 2.0 < w_length) {
                float real = fftArray.getFloat(index);
                float imag = fftArray.getFloat(index + 1);
                ComplexNumber complex = new ComplexNumber(real, imag);

                double sc = 2.0 / w_length;
                ComplexNumber scaled = complex.scale(sc);

                double mag = scaled.abs();
                double mag2 = 2 * mag / Math.sqrt(2.0);

                averaged_data[index1] = (float) mag2;

                index = index + 2;
                index1 = index1 + 1;
                freq_tmp = freq_tmp + resoluton;
                if (freq_tmp > fmax) break;
            }

            // Trims the unused tail so the length equals the number of bins kept.
            return Arrays.copyOfRange(averaged_data, 0, index1);
        }

        /**
         * Each filter method builds a fresh sixth-order Butterworth from the iirj library, so its
         * state starts at zero on every call, and runs the samples through it once, forward only,
         * writing the output back into the same array.
         */
        private void filterHighPass(float cutoffFrequency, float sampleRate, float[] array) {
            Butterworth highPass = new Butterworth();
            highPass.highPass(6, sampleRate, cutoffFrequency);

            for (int i = 0; i < array.length; i++) {
                double val = array[i];
                array[i] = (float) highPass.filter(val);
            }
        }

        /**
         * Takes a centre frequency and a band width, the form iirj's bandPass expects, rather than
         * two edge frequencies.
         */
        private void filterBandPass(float centerFrequency, float bandWidth, float sampleRate, float[] array) {
            Butterworth bandPass = new Butterworth();
            bandPass.bandPass(6, sampleRate, centerFrequency, bandWidth);

            for (int i = 0; i < array.length; i++) {
                double val = array[i];
                array[i] = (float) bandPass.filter(val);
            }
        }

        private void filterLowPass(float cutoffFrequency, float sampleRate, float[] array) {
            Butterworth lowPass = new Butterworth();
            lowPass.lowPass(6, sampleRate, cutoffFrequency);

            for (int i = 0; i < array.length; i++) {
                double val = array[i];
                array[i] = (float) lowPass.filter(val);
            }
        }

        /**
         * Prefixes the file name by recorder mode (0, 1, 2, or any other as RAW) and writes
         * "time;amplitude" rows into the parent of the storage directory. The time step is the
         * set's total recording time divided by the sample count, e.g. 2 s over 5120 samples gives
         * about 0.39 ms. An IOException is logged and swallowed, so callers see no failure.
         */
        private void writeCSVFile(float[] array, String modeName) {
            String tempFileName = null;
            switch (this.mRecorderMode) {
                case 0:
                    tempFileName = "ACCEL_" + modeName;
                    break;
                case 1:
                    tempFileName = "VELO_" + modeName;
                    break;

                case 2:
                    tempFileName = "DEMOD_" + modeName;
                    break;
                default:
                    tempFileName = "RAW_" + modeName;
                    break;
            }
            try {
                File file = AppTools.createTempFile(tempFileName, ".csv",  getVibStorageDir(VibRecorderService.this).getParentFile());

                float timeDelta = mTotalRecordingTime / array.length;

                try (Writer writer = new FileWriter(file)) {
                    writer.write("time;amplitude\r\n");

                    float timeStamp = 0f;

                    for (float value : array) {
                        // %f follows the default locale, so the decimal separator can be a comma;
                        // the semicolon column separator keeps the two columns apart either way.
                        writer.write(String.format(Locale.getDefault(),"%f;%f\r\n", timeStamp, value));

                        timeStamp += timeDelta;
                    }
                }

                Log.i(TAG, "Written CSV File: " + file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        /**
         * Same layout as the float overload, but values go through String.valueOf, so time stamps
         * always use a dot as decimal separator whatever the locale.
         */
        private void writeCSVFile(short[] array, String modeName) {
            String tempFileName = null;
            switch (this.mRecorderMode) {
                case 0:
                    tempFileName = "ACCEL_" + modeName;
                    break;
                case 1:
                    tempFileName = "VELO_" + modeName;
                    break;

                case 2:
                    tempFileName = "DEMOD_" + modeName;
                    break;
                default:
                    tempFileName = "RAW_" + modeName;
                    break;
            }

            try {
                File file = AppTools.createTempFile(tempFileName, ".csv", getVibStorageDir(VibRecorderService.this).getParentFile());

                float timeDelta = mTotalRecordingTime / array.length;

                try (Writer writer = new FileWriter(file)) {
                    writer.write("time;amplitude\r\n");

                    float timeStamp = 0f;

                    for (short value : array) {
                        writer.write(String.format(Locale.getDefault(), "%s;%s\r\n", String.valueOf(timeStamp), String.valueOf(value)));

                        timeStamp += timeDelta;
                    }
                }

                Log.i(TAG, "Written CSV File: " + file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        /**
         * Mode 3 gets a .wav file and every other mode a .vib file, named by mode with a _WAVE
         * suffix inside the storage directory. The returned WaveFile carries this set, which
         * getWaveFile later uses to find the file by recorder mode.
         */
        private WaveFile createWaveFile() throws IOException {
            String fileEndingName = this.mRecorderMode == 3 ? ".wav" : ".vib";
            String modeName;

            switch (this.mRecorderMode) {
                case 0:
                    modeName = "ACCEL";
                    break;
                case 1:
                    modeName = "VELO";
                    break;
                case 2:
                    modeName = "DEMOD";
                    break;
                default:
                    modeName = "RAW";
                    break;
            }

            File file = AppTools.createTempFile(modeName + "_WAVE", fileEndingName,
                    getVibStorageDir(VibRecorderService.this));

            return new WaveFile(file.getPath(), mSignalProcessingSet);
        }

        /**
         * Works in place and returns the same array; sensor type 1 divides by the channel factor,
         * type 2 applies the Bluetooth scaling, and any other type, including the 0 a missing
         * Bundle key yields, leaves the samples untouched.
         */
        private float[] calibrateData(float[] data) {
            switch (this.sensorType) {
                case 1:
                    return calibrateDataUsb(data);
                case 2:
                    return calibrateDataBluetooth(data);
                default:
                    return data;
            }
        }

        /**
         * Example with the default channel 1 factor 128.90625: a raw 257.8125 becomes 2.0.
         */
        private float[] calibrateDataUsb(float[] data) {
            for (int i = 0; i < data.length; i++) {
                data[i] = data[i] / mCalibrationFactor;
            }

            return data;
        }

        /**
         * Each sample has 32768 subtracted and is then multiplied by 250000 / (calibration ×
         * 65536) and by 9.81. With calibration 100 the factor is about 0.0381, so raw 33768
         * becomes 1000 × 0.0381 × 9.81 ≈ 374.2.
         */
        private float[] calibrateDataBluetooth(float[] data) {
            float sensitivity = 250000/ (calibrationValBluetooth * 65536f);

            for (int i = 0; i < data.length; i++) {
                data[i] = ((data[i] - 32768f) * sensitivity * 9.81f);
            }

            return data;
        }

        /**
         * Picks the limit set of the acceleration, velocity or demodulation parameter by recorder
         * mode and returns null for any other mode or when the set ID is null. It expands each
         * frequency band of the set into one limit triple per spectral step, finds the highest
         * bin, and either flags it as a high-frequency concern or classifies the bin whose
         * amplitude is largest relative to its investigation limit by comparing Overall_RMS with
         * that bin's limits. Spectrum must hold at least one value, because its first element is
         * read without a length check.
         */
        private SpectralLimitResult calculateSpectralLimitResult(float[] Spectrum, float Overall_RMS) {
            Integer spectralLimitSetID = null;

            switch (this.mRecorderMode) {
                case 0:
                    spectralLimitSetID = getVibParameter(VibRecorderService.this).getASpectralLimitSetID();
                    break;
                case 1:
                    spectralLimitSetID = getVibParameter(VibRecorderService.this).getVSpectralLimitSetID();
                    break;
                case 2:
                    spectralLimitSetID = getVibParameter(VibRecorderService.this).getDSpectralLimitSetID();
                    break;
            }

            if (spectralLimitSetID == null) return null;

            SpectralLimitResult result = new SpectralLimitResult();

            // Spacing in hertz, fmax / lines: 1000 Hz over 400 lines gives 2.5 Hz, so bin i sits
            // at i × 2.5 Hz.
            float Increment = 1 / (mLines / mFmax);
            int PeakIDX = 0;
            float DBLocMax = Spectrum[PeakIDX];
            float PeakFrequency = 0;
            float MaxPeakRatio = 0;
            float CurrentPeakRatio = (float) 0;

            float freq = 0;

            Float invstLimit = null;
            Float warnLimit = null;
            Float alarmLimit = null;
            ArrayList<FrequencyValues> ResultListFreq = new ArrayList<>();

            /* Get Spectral Limit Values */
            UserBLL localUserBll = new UserBLL(VibRecorderService.this, getCurrentUser(VibRecorderService.this));
            // Both reads use the current user captured by loadVibAnalysisConfiguration; the
            // frequency list drives the table built below, and the set supplies the high-frequency
            // threshold and the term settings.
            SpectralLimitSetModel localSpecLimitModel = localUserBll.getSpectralLimitSetBySpectralLimitSetID(spectralLimitSetID);
            ArrayList<SpectralLimitSetFreqModel> spectralLimitFreqList = localUserBll.getSpectralLimitSetFreqListBySpectralLimitSetID(spectralLimitSetID);

            for (SpectralLimitSetFreqModel freqModel : spectralLimitFreqList) {
                float freqStart = 0;
                float freqEnd = 0;

                if (freqModel.getStartFrequency() != null)
                    freqStart = freqModel.getStartFrequency().floatValue();

                if (freqModel.getStopFrequency() != null)
                    freqEnd = freqModel.getStopFrequency().floatValue();

                // A band with a missing or non-increasing range is skipped; two null frequencies
                // both become 0 and end up here.
                if (freqEnd <= freqStart) {
                    continue;
                }

                // Skip to the first frequency step above the start frequency
                for (freq = 0; freq <= freqStart; freq += Increment) {
                }

                // The empty loop above leaves freq on the first step above the start frequency;
                // this loop then adds every step up to the stop frequency, but never beyond fmax.
                // Example with 2.5 Hz spacing, start 10 and stop 20: 12.5, 15, 17.5 and 20.
                for (; freq <= freqEnd && freq <= mFmax; freq += Increment) {
                    invstLimit = null;
                    warnLimit = null;
                    alarmLimit = null;

                    // A limit written as a plain number is used as is; otherwise the M_ variant,
                    // when present, is turned into a value for this frequency by
                    // AppTools.calibrateValue; when neither applies the limit stays null.
                    if (AppTools.isFloat(freqModel.getInvestigationLimit())) {
                        invstLimit = Float.parseFloat(freqModel.getInvestigationLimit());
                    } else if (freqModel.getM_InvestigationLimit() != null) {
                        invstLimit = AppTools.calibrateValue(freq, freqModel.getM_InvestigationLimit());
                    }

                    if (AppTools.isFloat(freqModel.getWarningLimit())) {
                        warnLimit = Float.parseFloat(freqModel.getWarningLimit());
                    } else if (freqModel.getM_WarningLimit() != null) {
                        warnLimit = AppTools.calibrateValue(freq, freqModel.getM_WarningLimit());
                    }

                    if (AppTools.isFloat(freqModel.getAlarmLimit())) {
                        alarmLimit = Float.parseFloat(freqModel.getAlarmLimit());
                    } else if (freqModel.getM_AlarmLimit() != null) {
                        alarmLimit = AppTools.calibrateValue(freq, freqModel.getM_AlarmLimit());
                    }

                    // Overlapping bands add duplicate frequencies; the lookup further down takes
                    // the first entry that matches.
                    ResultListFreq.add(new FrequencyValues(freq, invstLimit, warnLimit, alarmLimit));
                }
            }

            /* Get Max Peak DB Value in the whole Spectrum */
            for (int i = 0; i < Spectrum.length; i++) {
                // Strict greater-than keeps the first index of the maximum, and bin 0 is the
                // starting candidate, so a peak at bin 0 leaves PeakFrequency at 0.
                if (Spectrum[i] > DBLocMax) {
                    DBLocMax = Spectrum[i];
                    PeakIDX = i;
                }
            }

            if (PeakIDX > 0) {
                PeakFrequency = PeakIDX * Increment;
            }

            /* First Check the HighFrequency Value in the whole Spectrum */

            if (localSpecLimitModel.getHighFrequency() != null
                    && PeakFrequency > localSpecLimitModel.getHighFrequency()) {
                // When the threshold is set and the peak lies above it, the classification ends
                // here with PeakFrequency at the peak, and the ratio scan below is skipped.
                result.PeakColor = "#0000ff";
                result.PeakClassification = "Concern-HF";
            } else {
                // From here PeakFrequency means the frequency of the bin with the highest ratio to
                // its investigation limit, and stays 0 if no bin has one.
                PeakFrequency = 0;

                /* Compare Each Spectrum with all the feature to get it's class name */
                for (int i = 0; i < Spectrum.length; i++) {
                    invstLimit = null;
                    warnLimit = null;
                    alarmLimit = null;

                    freq = i * Increment;

                    // Bins with zero or negative amplitude are never classified.
                    if (Spectrum[i] > 0) {

                        /* Get Spectral Limit Value Corresponding to Peak Frequency */
                        for (FrequencyValues frequencyValues : ResultListFreq) {
                            // Matches by exact float equality between i × Increment and the table
                            // frequency; a bin with no equal entry keeps null limits and is
                            // skipped.
                            if (frequencyValues.getFrequency() == freq) {
                                invstLimit = frequencyValues.getInvestigateLimit();
                                warnLimit = frequencyValues.getWarningLimit();
                                alarmLimit = frequencyValues.getAlarmLimit();

                                break;
                            }
                        }

                        if (invstLimit != null) {

                            // Only a bin that beats the best ratio so far resets the result to
                            // Nominal and re-evaluates, so the final classification belongs to the
                            // bin with the highest ratio.
                            CurrentPeakRatio = Spectrum[i] / invstLimit;
                            if (CurrentPeakRatio > MaxPeakRatio) {
                                result.PeakClassification = "Nominal";
                                result.PeakColor = "#22b14c";

                                MaxPeakRatio = CurrentPeakRatio;
                                PeakFrequency = i * Increment;

                                if (localSpecLimitModel.getHighFrequency() != null
                                        && PeakFrequency > localSpecLimitModel.getHighFrequency()) {
                                    result.PeakColor = "#0000ff";
                                    result.PeakClassification = "Concern-HF";
                                } else {
                                    // The overall RMS, not the bin amplitude, is compared with
                                    // this bin's limits, and each later check overrides the
                                    // earlier one. Example: RMS 5 with limits 3, 4 and 6 gives
                                    // Investigate, then Warning, and stays Warning because 5 is
                                    // not above 6.
                                    if (Overall_RMS > invstLimit) {
                                        result.PeakClassification = "Investigate";
                                        // With neither term set the colour stays the Nominal green
                                        // while the classification reads Investigate; with only
                                        // the warning term it becomes orange.
                                        if (localSpecLimitModel.getInvestigationTerm() != null)
                                            result.PeakColor = "#fff200";
                                        else if (localSpecLimitModel.getWarningTerm() != null)
                                            result.PeakColor = "#ff7f27";
                                    }

                                    if (warnLimit != null && Overall_RMS > warnLimit) {
                                        result.PeakColor = "#ff7f27";
                                        result.PeakClassification = "Warning";
                                    }
                                    if (alarmLimit != null && Overall_RMS > alarmLimit) {
                                        result.PeakColor = "#ed1c24";
                                        result.PeakClassification = "Alarm";
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //Save classification and Peak frequency to results parameter
            result.PeakFrequency = PeakFrequency;

            // PeakColor and PeakClassification are left unset when no positive bin found an
            // investigation limit and the high-frequency branch was not taken.
            return result;
        }

        /**
         * Bolts' callInBackground runs the lambda on its background executor, so none of this
         * blocks the handler thread. The lambda's sensorType and mRecorderMode are the task's
         * snapshot, while the Bluetooth rate, vib parameter, IDs and storage directory are read
         * from the service at run time. Errors while writing files are reported as
         * MEASUREMENT_ERROR and do not stop the processing.
         */
        public Task getTask() {
            return Task.callInBackground(() -> {
                long start = System.nanoTime();
                int fs;

                // Any type other than 1, including 0, uses the Bluetooth rate.
                if (sensorType == 1) {
                    fs = SAMPLE_RATE;
                } else {
                    fs = getBluetoothSampleRate(VibRecorderService.this);
                }

                SignalProcessingResult result = new SignalProcessingResult();

                // Modes 0 and 1 share one branch, 2 is demodulation and 3 is waveform; any other
                // mode skips processing, and the limit check then returns null for it because no
                // limit set ID is chosen.
                switch (this.mRecorderMode) {
                    // Velocity and acceleration
                    case 1:
                    case 0: {
                        Log.i(TAG, "Processing " + (this.mRecorderMode == 0 ? "Acceleration..." : "Velocity..."));
                        Log.i(TAG, String.format(Locale.getDefault(), (this.mRecorderMode == 0 ? "ACCEL " : "VELO ") + " total of %d samples to be processed", this.mData.length));

                        // Calibration comes first so the DC offset below is in calibrated units.
                        calibrateData(this.mData);

                        // The Bluetooth path removes the mean of the whole record before
                        // filtering; the mean of the resampled data is removed again, per sample,
                        // further down for every sensor type.
                        if (sensorType == 2) {
                            // Subtract the DC offset in the case of bluetooth vib sensor

                            float dc_offset = calculateDcOffset(this.mData);

                            for (int i = 0; i < this.mData.length; i++) {
                                this.mData[i] = this.mData[i] - dc_offset;
                            }
                        }

                        // Filter out every frequency lower than {fLow}
                        float fLow = 0f;

                        // Switching on the Byte unboxes it, so a null setting throws
                        // NullPointerException. Unlike the demodulation and waveform branches, an
                        // unlisted value here means no high-pass filter at all, since fLow stays
                        // 0.
                        switch (mHPFilter) {
                            case HPFilter.Hz_0_5:
                                fLow = 0.5f;
                                break;
                            case HPFilter.Hz_2:
                                fLow = 2.0f;
                                break;
                            case HPFilter.Hz_10:
                                fLow = 10.0f;
                                break;
                            case HPFilter.Hz_5:
                                fLow = 5.0f;
                                break;
                        }

                        Log.i(TAG, "HP Filter: " + fLow);

                        if (fLow > 0) {
                            filterHighPass(fLow, fs, this.mData);
                        }

                        // Filter out every frequency higher than 1.2*fmax
                        filterLowPass(1.2f * mFmax, fs, this.mData);

                        // re-sample data to fit actual Fmax
                        int scale_factor = (this.sensorType == 2 || 2 * mFmax * 2.56 > 25600)? 1 : 2;

                        // scale_factor is 1 for Bluetooth or when fmax is above 5000 Hz, otherwise
                        // 2, so the new rate is 2.56 × fmax, doubled when it fits. Example USB,
                        // fmax 1000: 5120 Hz; fmax 6000: 15360 Hz.
                        int new_max_freq = (int) (2.56 * mFmax * scale_factor);

                        float[] reSampledData = new Resampler().reSample(this.mData, fs, new_max_freq, InterpolationType.Linear);
                        Log.i(TAG, "reSampledData.length: " + reSampledData.length);

                        float TotalResolution = mLines / mFmax;
                        // Samples per average: lines / fmax × rate. Fmax 1000 and 400 lines at
                        // 5120 Hz give 2048 samples, whose FFT bins are 5120 / 2048 = 2.5 Hz
                        // apart, the same as resolution; this holds whatever scale_factor is,
                        // since the rate cancels out.
                        int n1_Ac = (int) (TotalResolution * new_max_freq);
                        float resolution = 1 / TotalResolution;

                        // This mean, taken after resampling, is subtracted from every sample of
                        // each segment below and is reported as the result's DC offset.
                        result.mDC_Offset = calculateDcOffset(reSampledData);

                        float[] SpectrumBytes = null;
                        float[] Spectrum = null;
                        int left = 0;

                        Log.i(TAG, (this.mRecorderMode == 0 ? "ACCEL " : "VELO: ") + "Number of samples for 1 average is: " + n1_Ac);

                        for (int i = 1; i <= mNumAverages; i++) {
                            // Each segment is built fresh, so after the loop SpectrumBytes holds
                            // only the last one.
                            SpectrumBytes = new float[n1_Ac];

                            for (int j = 0; j < n1_Ac; j++) {
                                // No bounds check: the resampled record needs at least n1_Ac +
                                // (averages − 1) × step samples, with step as computed for left,
                                // or this throws ArrayIndexOutOfBoundsException.
                                float value = reSampledData[j + left];

                                value = value - result.mDC_Offset;

                                // For acceleration with unit 0 the samples are divided by 9.81
                                // before the transform.
                                if (this.mRecorderMode == 0) {
                                    if (this.mUnit == 0) {
                                        value = value / (float) 9.81;
                                    }
                                }
                                SpectrumBytes[j] = value;
                            }

                            if (SpectrumBytes.length == 0) {
                                Log.e(TAG, "Average length is 0 for: " + RecorderMode.getName(this.mRecorderMode));
                            }

                            // Every average passes mFmax and resolution, so all segments yield
                            // spectra of one length and the first one sizes the accumulator.
                            float[] currentSpectrum = fft(SpectrumBytes, mFmax, resolution);

                            if (Spectrum == null)
                                Spectrum = new float[currentSpectrum.length];

                            // sum up all non-weighted average spectra, units are applied later
                            for (int j = 0; j < Spectrum.length; j++) {
                                Spectrum[j] = Spectrum[j] + currentSpectrum[j];
                            }

                            // Start of the next segment, an integer number of samples: 2048
                            // samples with 50 % overlap put segments at 0, 1024, 2048 and so on; 0
                            // % overlap makes them adjacent.
                            left = (int) (i * (n1_Ac * ((100f - mPercentOverlap) / 100f)));

                            if (i == mNumAverages) {
                                // Either the acceleration or the velocity store flag triggers the
                                // file, whichever of the two modes this task has.
                                if (getVibParameter(VibRecorderService.this).getAStoreNormalWaveform() || getVibParameter(VibRecorderService.this).getVStoreNormalWaveform()) {
                                    WaveFile outputWaveFile = null;

                                    try {
                                        // Unit 3 divides the stored segment by 9.81, in place,
                                        // just before it is written.
                                        if (this.mUnit == 3) {
                                            for (int k = 0; k < n1_Ac; k++)
                                                SpectrumBytes[k] = SpectrumBytes[k] / 9.81f;
                                        }

                                        outputWaveFile = createWaveFile();

                                        Log.i(TAG, "Writing normal waveform file: " + outputWaveFile.getPath() + " for " + RecorderMode.getName(this.mRecorderMode));

                                        // DataOutputStream writes each float as four big-endian
                                        // bytes, so the file holds n1_Ac × 4 bytes with no header.
                                        try (FileOutputStream out = new FileOutputStream(outputWaveFile, false); DataOutputStream dos = new DataOutputStream(out)) {
                                            for (int k = 0; k < n1_Ac; k++) {
                                                dos.writeFloat(SpectrumBytes[k]);
                                            }

                                            dos.flush();
                                            out.flush();
                                        }

                                        // Checking the size on disk after the streams are closed
                                        // turns an empty file into an IOException, caught below
                                        // and reported as MEASUREMENT_ERROR.
                                        if (new File(outputWaveFile.getPath()).length() > 0) {
                                            Log.i(TAG, "The normal waveform file was successfully written for " + RecorderMode.getName(this.mRecorderMode));
                                        } else {
                                            throw new IOException("The normal waveform file was not successfully saved, file size is 0 for " + RecorderMode.getName(this.mRecorderMode));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AppTools.logError(e);
                                        sendMessageToUI(VibServiceMessages.MEASUREMENT_ERROR, null, null);
                                    }

                                    if (outputWaveFile != null) {
                                        result.mWaveFiles.add(outputWaveFile);
                                    }
                                }
                            }
                        }

                        // Overwritten with the averaged spectrum after the loop below.
                        result.mSpectrumBytes = SpectrumBytes;

                        Log.i(TAG, "HP Filter freq: " + fLow);

                        float rmsOfFftVector = 0;

                        if (Spectrum != null) {
                            float frq = 0;
                            for (int k = 0; k < Spectrum.length; k++) {
                                // apply Average on frequency domain data, and also apply High Pass Filter
                                float value = 0f;

                                // frq starts at 0, so bin 0 is always set to 0 and adds nothing to
                                // the RMS sum; every other bin is divided by the number of
                                // averages.
                                if (frq > 0) {
                                    value = Spectrum[k] / mNumAverages;

                                    // Velocity divides each bin by 2π times its frequency and
                                    // multiplies by 1000; example: 2 at 100 Hz gives 2 / 628.3 ×
                                    // 1000 ≈ 3.18. Unit 3 then multiplies by 0.03937008, which is
                                    // 1/25.4.
                                    if (this.mRecorderMode == 1) {
                                        // velocity
                                        value = value * (1f / (6.2831855f * frq)) * 1000f;
                                        if (this.mUnit == 3) {
                                            value = value * 0.03937008f;
                                        }
                                    }
                                }
                                // amplitude type
                                // 0 --> peak,
                                // 1 --> peak-peak,
                                // 2--> rms

                                if (mSignalProcessingSet.getAmplitudeType() != 0) {
                                    // The amplitude factors and the unit 7 and 8 scalings apply
                                    // only inside this branch, so amplitude type 0 keeps the
                                    // averaged value unchanged in any unit.
                                    if (mSignalProcessingSet.getAmplitudeType() == 1) {
                                        value = (float) (value * 1.4140);
                                    } else if (mSignalProcessingSet.getAmplitudeType() == 2) {
                                        value = (float) (value * 2.8280);
                                    }

                                    // Unit 7 multiplies acceleration by 1000000 and velocity by
                                    // 1000; unit 8 does the same and then divides by 25.4.
                                    if (this.mUnit == 7) {
                                        if (this.mRecorderMode == 0) {
                                            value = value * 1000000;
                                        } else {
                                            // VELO
                                            value = value * 1000f;
                                        }
                                    } else if (this.mUnit == 8) {
                                        if (this.mRecorderMode == 0) {
                                            value = (value * 1000000) / 25.4f;
                                        } else {
                                            // VELO
                                            value = (value * 1000f) / 25.4f;
                                        }
                                    }
                                }

                                Spectrum[k] = value;

                                // Only amplitude type 0 squares the value before summing; types 1
                                // and 2 add the scaled values as they are.
                                if (mSignalProcessingSet.getAmplitudeType() == 0)
                                    value = value * value;

                                rmsOfFftVector = rmsOfFftVector + value;
                                frq = frq + resolution;
                            }
                        }

                        // The sum is divided by 1.5 before the square root. Example for type 0
                        // with bins 3 and 4 after bin 0: sqrt((9 + 16) / 1.5) ≈ 4.08. With no
                        // spectrum the sum stays 0 and so does the RMS.
                        result.mRMS_FFT = (float) Math.sqrt(rmsOfFftVector / 1.5f);
                        // From here the result carries the averaged, scaled spectrum, the same
                        // array that is written to file and passed to the limit check.
                        result.mSpectrumBytes = Spectrum;

                        String fileExtName = this.mRecorderMode == 0 ? "ACCEL_SPECTRUM" : "VELO_SPECTRUM";

                        // The spectrum has already been calculated, so write the spectrum values directly to a file.
                        if (Spectrum != null && Spectrum.length > 0) {
                            // The name prefix joins the structure task parameter ID, the vib value
                            // ID and ACCEL_SPECTRUM or VELO_SPECTRUM with underscores; the file
                            // holds one big-endian float per bin.
                            try {
                                File spectrumFile = AppTools.createTempFile(String.format("%s_%s_%s", getStructureTaskParameterID(VibRecorderService.this), getVibValueID(VibRecorderService.this), fileExtName), ".vib", getVibStorageDir(VibRecorderService.this));

                                Log.i(TAG, "Writing spectrum file: " + spectrumFile.getPath() + " for " + RecorderMode.getName(this.mRecorderMode));

                                try (FileOutputStream spectrumOut = new FileOutputStream(spectrumFile, false); DataOutputStream dos = new DataOutputStream(spectrumOut)) {
                                    for (float value : Spectrum) {
                                        dos.writeFloat(value);
                                    }

                                    dos.flush();
                                    spectrumOut.flush();
                                }

                                // Check if the file was actually created or not with 0 bytes size:
                                if (new File(spectrumFile.getPath()).length() > 0) {
                                    // mSpectrumFile is set only once the file is known to be
                                    // non-empty, so a failed write leaves it unset.
                                    Log.i(TAG, "The spectrum file was successfully written for " + RecorderMode.getName(this.mRecorderMode));
                                    result.mSpectrumFile = spectrumFile;
                                } else {
                                    throw new IOException("The spectrum file was not successfully saved, file size is 0 for " + RecorderMode.getName(this.mRecorderMode));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                AppTools.logError(e);
                                sendMessageToUI(VibServiceMessages.MEASUREMENT_ERROR, null, null);
                            }
                        } else {
                            // We should not be able to be in this state - there should always be spectrum data.
                            Log.e(TAG, "Something is wrong with the spectrum, there is no FFT data!");
                            AppTools.logError(new RuntimeException("Something is wrong with the spectrum, there is no FFT data!"));
                        }
                    }
                    break;
                    // Demodulation
                    case 2: {
                        Log.i(TAG, "Processing Demodulation...");

                        calibrateData(this.mData);

                        float power = (mSignalProcessingSet.getAveragingMethod() != AveragingMethod.None) ? ((100f - mPercentOverlap) / 100f) : 1f;
                        float TotalResolution = mLines / mFmax;

                        int fmaxDemod;

                        // A null setting throws on unboxing; kHz_10 and kHz_20 set the anti-alias
                        // cut-off and the working rate, and other values fall back to fmax.
                        switch (mDemodLPFilter) {
                            case LPFilterDemod.kHz_10:
                                fmaxDemod = 10000;
                                break;
                            case LPFilterDemod.kHz_20:
                                fmaxDemod = 20000;
                                break;
                            default:
                                fmaxDemod = (int) mFmax;
                                break;
                        }

                        filterLowPass(fmaxDemod, fs, this.mData);

                        // 2.56 × fmaxDemod samples per second, e.g. 25600 Hz for the 10 kHz
                        // setting.
                        int demodSampleRate = (int) (fmaxDemod * 2.56);

                        Log.i(TAG, "Resampling....");
                        float[] reSampledDataDemod = new Resampler().reSample(this.mData, fs, demodSampleRate, InterpolationType.Linear);
                        Log.i(TAG, "Resampling complete.");
                        Log.i(TAG, "Calculating DC offset....");

                        // The mean is removed from every copied sample below before band-pass
                        // filtering.
                        result.mDC_Offset = calculateDcOffset(reSampledDataDemod);

                        Log.i(TAG, "DC Offset calculated: " + String.valueOf(result.mDC_Offset));

                        Log.i(TAG, String.format(Locale.getDefault(), "DEMOD: All samples sum: %f", getSampleSum(new float[]{})));

                        Log.i(TAG, String.format(Locale.getDefault(), "DEMOD: Resampled data length: %d", reSampledDataDemod.length));
                        Log.i(TAG, "DEMOD: DC Offset calculated: " + result.mDC_Offset);

                        // Samples per average: lines / fmax × demodSampleRate, e.g. 400 / 1000 ×
                        // 25600 = 10240.
                        int N1 = (int) (TotalResolution * demodSampleRate);

                        Log.e(TAG, String.format(Locale.getDefault(), "Percent overlap: %d; Pov: %f; N1: %d", mPercentOverlap, power, N1));

                        // High pass filter frequency applied on the averaged spectrum
                        float fLow;
                        // Unlike modes 0 and 1, an unlisted value here defaults to 10 Hz, and it
                        // acts on the averaged spectrum by zeroing bins at or below fLow, not as a
                        // time-domain filter.
                        switch (mHPFilter) {
                            case HPFilter.Hz_0_5:
                                fLow = 0.5f;
                                break;
                            case HPFilter.Hz_2:
                                fLow = 2.0f;
                                break;
                            case HPFilter.Hz_5:
                                fLow = 5.0f;
                                break;
                            default:
                                fLow = 10.0f;
                                break;
                        }

                        float HP_minFreq;
                        // Lower edge of the demodulation band; unlisted settings give 0.
                        switch (mDemodHPFilter) {
                            case HPFilterDemod.Hz_500:
                                HP_minFreq = 500f;
                                break;
                            case HPFilterDemod.kHz_1:
                                HP_minFreq = 1000f;
                                break;
                            case HPFilterDemod.kHz_2:
                                HP_minFreq = 2000f;
                                break;
                            default:
                                HP_minFreq = 0f;
                                break;
                        }

                        float HP_maxFreq;
                        // Upper edge of the band, switching again on the same setting as
                        // fmaxDemod; unlisted settings give 0 here, while fmaxDemod fell back to
                        // fmax.
                        switch (mDemodLPFilter) {
                            case LPFilterDemod.kHz_10:
                                HP_maxFreq = 10000f;
                                break;
                            case LPFilterDemod.kHz_20:
                                HP_maxFreq = 20000f;
                                break;
                            default:
                                HP_maxFreq = 0f;
                                break;
                        }

                        // Center frequency and width of the demodulation band pass
                        float fCenter;
                        // A band whose edges differ by a ratio of at least 1.1 is centred
                        // geometrically, otherwise arithmetically. Example 1000 to 10000 Hz: √(10
                        // 000 000) ≈ 3162 Hz; with a lower edge of 0 the centre is half the upper
                        // edge.
                        if(HP_minFreq > 0 && HP_maxFreq/HP_minFreq >= 1.1) {
                            fCenter = (float) Math.sqrt(HP_minFreq * HP_maxFreq);
                        }else{
                            fCenter = (HP_minFreq + HP_maxFreq) / 2;
                        }
                        // Band width, passed with fCenter to filterBandPass. Example: 1000..10000 Hz
                        // gives 9000.
                        float bandWidth = HP_maxFreq - HP_minFreq;
                        // Rate for resampling the envelope: 2.56 × fmax, e.g. 2560 Hz for fmax
                        // 1000.
                        float mEnvelopeFmax = mFmax * 2.56f;
                        float Increment = 1 / TotalResolution;

                        float[] SpectrumBytes = null;
                        float[] Spectrum = null;
                        int left = 0;

                        // Each pass copies a segment, band-passes it, rectifies it, low-passes the
                        // result at fmax to keep the envelope, resamples it and adds its FFT to
                        // the running sum.
                        for (int j = 1; j <= mNumAverages; j++) {
                            // Fresh zeros each pass; when the record runs out the copy stops and
                            // the tail stays 0 instead of throwing.
                            float[] flippedData = new float[N1];
                            for (int x = 0; x < N1; x++) {
                                int k = x + left;
                                if (k >= reSampledDataDemod.length)
                                    break;
                                // Re-sampled data on which the rectification will be applied.
                                flippedData[x] = reSampledDataDemod[k];

                                flippedData[x] = flippedData[x] - result.mDC_Offset;
                                // Unit 4 divides each copied sample by 9.81.
                                if (this.mUnit == 4) {
                                    flippedData[x] = flippedData[x] / 9.81f;
                                }
                            }

                            // Filter state starts fresh for every segment, so each one has its own
                            // settling transient at its start.
                            filterBandPass(fCenter, bandWidth, demodSampleRate, flippedData);

                            // Rectification
                            for (int p = 0; p < flippedData.length; p++) {
                                flippedData[p] = Math.abs(flippedData[p]);
                            }

                            // Demodulation LP Filter
                            filterLowPass(mFmax, demodSampleRate, flippedData);

                            // From 25600 Hz to 2560 Hz, 10240 samples become about 1024, whose FFT
                            // bins are 2560 / 1024 = 2.5 Hz apart, matching Increment for fmax
                            // 1000 and 400 lines.
                            SpectrumBytes = new Resampler().reSample(flippedData, demodSampleRate, (int) mEnvelopeFmax, InterpolationType.Linear);

                            if (SpectrumBytes.length == 0) {
                                Log.e(TAG, "Average length is 0 for: " + RecorderMode.getName(this.mRecorderMode));
                            }

                            // Same bin rule as for modes 0 and 1; the first average sizes the
                            // accumulator.
                            float[] currentSpectrum = fft(SpectrumBytes, mFmax, Increment);
                            if (Spectrum == null)
                                Spectrum = new float[currentSpectrum.length];

                            // sum up all non-weighted average spectra, units are applied later
                            for (int p = 0; p < Spectrum.length; p++) {
                                Spectrum[p] = Spectrum[p] + currentSpectrum[p];
                            }

                            // Segment start advances by N1 × (100 − overlap) / 100 samples,
                            // truncated to an integer.
                            left = (int) (j * (N1 * ((100f - mPercentOverlap) / 100f)));

                            if (j == mNumAverages) {
                                // Only the demodulation store flag applies here; the file holds
                                // the last resampled envelope as big-endian floats.
                                if (getVibParameter(VibRecorderService.this).getDStoreNormalWaveform()) {
                                    WaveFile outputWaveFile = null;

                                    try {
                                        outputWaveFile = createWaveFile();
                                        Log.i(TAG, "Writing normal waveform file: " + outputWaveFile.getPath() + " for " + RecorderMode.getName(this.mRecorderMode));

                                        try (FileOutputStream out = new FileOutputStream(outputWaveFile, false); DataOutputStream dos = new DataOutputStream(out)) {
                                            for (float datum : SpectrumBytes) {
                                                dos.writeFloat(datum);
                                            }

                                            dos.flush();
                                            out.flush();
                                        }

                                        if (new File(outputWaveFile.getPath()).length() > 0) {
                                            Log.i(TAG, "The normal waveform file was successfully written for " + RecorderMode.getName(this.mRecorderMode));
                                        } else {
                                            throw new IOException("The normal waveform file was not successfully saved, file size is 0 for " + RecorderMode.getName(this.mRecorderMode));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AppTools.logError(e);
                                        sendMessageToUI(VibServiceMessages.MEASUREMENT_ERROR, null, null);
                                    }

                                    if (outputWaveFile != null) {
                                        result.mWaveFiles.add(outputWaveFile);
                                    }
                                }
                            }
                        }

                        result.mSpectrumBytes = SpectrumBytes;

                        Log.i(TAG, "HP Filter freq: " + fLow);

                        float rmsOfFftVector = 0;
                        // Apply Averaging in the frequency domain
                        if (Spectrum != null) {
                            float frq = 0;
                            for (int k = 0; k < Spectrum.length; k++) {
                                float value = 0f;

                                // Bins at or below fLow are zeroed and add nothing to the RMS;
                                // e.g. with 10 Hz and 2.5 Hz spacing, bins 0 to 4, up to 10 Hz,
                                // become 0.
                                if (frq > fLow) {
                                    value = Spectrum[k] / mNumAverages;
                                }
                                // amplitude type
                                // 0 --> peak,
                                // 1 --> peak-peak,
                                // 2--> rms

                                if (mSignalProcessingSet.getAmplitudeType() != 0) {
                                    if (mSignalProcessingSet.getAmplitudeType() == 1) {
                                        value = (float) (value * 1.4140);
                                    } else if (mSignalProcessingSet.getAmplitudeType() == 2) {
                                        value = (float) (value * 2.8280);
                                    }

                                    // Demodulation uses 1000 for unit 7 and additionally divides
                                    // by 25.4 for unit 8, with no factor of 1000000 as in
                                    // acceleration.
                                    if (this.mUnit == 7) {
                                        value = value * 1000f;
                                    } else if (this.mUnit == 8) {
                                        value = (value * 1000f) / 25.4f;
                                    }
                                }

                                Spectrum[k] = value;
                                if (mSignalProcessingSet.getAmplitudeType() == 0)
                                    value = value * value;

                                rmsOfFftVector = rmsOfFftVector + value;
                                frq = frq + Increment;
                            }
                        }

                        // Same 1.5 divisor and square root as in modes 0 and 1.
                        result.mRMS_FFT = (float) Math.sqrt(rmsOfFftVector / 1.5f);

                        if (Spectrum != null) {
                            try {
                                File spectrumFile = AppTools.createTempFile(String.format("%s_%s_DEMOD_SPECTRUM", getStructureTaskParameterID(VibRecorderService.this), getVibValueID(VibRecorderService.this)), ".vib", getVibStorageDir(VibRecorderService.this));

                                Log.i(TAG, "Writing spectrum file: " + spectrumFile.getPath() + " for " + RecorderMode.getName(this.mRecorderMode));

                                // Closing the DataOutputStream flushes it, so the size check below
                                // sees the written bytes.
                                try (FileOutputStream spectrumOut = new FileOutputStream(spectrumFile, false); DataOutputStream dos = new DataOutputStream(spectrumOut)) {
                                    for (float value : Spectrum) {
                                        dos.writeFloat(value);
                                    }
                                }

                                // Check if the file was actually created or not with 0 bytes size:
                                if (new File(spectrumFile.getPath()).length() > 0) {
                                    Log.i(TAG, "The spectrum file was successfully written for " + RecorderMode.getName(this.mRecorderMode));
                                    result.mSpectrumFile = spectrumFile;
                                } else {
                                    throw new IOException("The spectrum file was not successfully saved, file size is 0 for " + RecorderMode.getName(this.mRecorderMode));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                AppTools.logError(e);
                                sendMessageToUI(VibServiceMessages.MEASUREMENT_ERROR, null, null);
                            }
                        }

                        // Replaces the last envelope segment stored above, so the limit check
                        // receives the averaged spectrum.
                        result.mSpectrumBytes = Spectrum;
                    }
                    break;
                    // Waveform
                    case 3: {
                        Log.i(TAG, "Processing Waveform...");
                        long sigTimeStamp = System.nanoTime();
                        // Low-pass at 1.2 × fmax, then high-pass at fLow, then resample to 2.56 ×
                        // fmax; fmax 1000 gives a 1200 Hz cut-off and a 2560 Hz output rate.
                        float fresampling = mFmax * 1.2f;

                        filterLowPass(fresampling, fs, this.mData);

                        float fLow;

                        // Null throws on unboxing; unlisted values fall back to 10 Hz, so unlike
                        // modes 0 and 1 a high-pass is always applied.
                        switch (this.mHPFilter) {
                            case HPFilter.Hz_0_5:
                                fLow = 0.5f;
                                break;
                            case HPFilter.Hz_2:
                                fLow = 2f;
                                break;
                            case HPFilter.Hz_5:
                                fLow = 5f;
                                break;
                            default:
                                fLow = 10f;
                                break;
                        }

                        filterHighPass(fLow, fs, this.mData);

                        float fmax_after = mFmax * 2.56f;
                        // Truncated to an integer rate; 2.56 × 1000 gives exactly 2560, but any
                        // fraction in the product is dropped.
                        int waveSampleRate = (int) fmax_after;

                        Log.i(TAG, " - Resampling:");
                        long resamplingStart = System.nanoTime();
                        float[] reSampledData = new Resampler().reSample(this.mData, fs, waveSampleRate, InterpolationType.Linear);
                        Log.i(TAG, "   * Resampling completed in " + (System.nanoTime() - resamplingStart) / 1000000L + " ms");

                        WaveFile outputWaveFile = null;

                        try {
                            Log.i(TAG, " - Writing output wav file...");
                            outputWaveFile = createWaveFile();

                            // Samples are clamped to the 16-bit range and rounded; this mode does
                            // not call calibrateData, so the values are the filtered samples as
                            // received.
                            short[] reSampledDataShort = floats2shorts(reSampledData);
                            // Little-endian 16-bit pairs; short2byte also zeroes
                            // reSampledDataShort as it goes.
                            byte[] dBuffer = short2byte(reSampledDataShort);

                            // WavWriter gets the same truncated integer rate used for resampling,
                            // so the header matches the data.
                            WavWriter.write(waveSampleRate, dBuffer, outputWaveFile);
                            Log.i(TAG, " - DONE!");

                            if (new File(outputWaveFile.getPath()).length() > 0) {
                                Log.i(TAG, "The normal waveform file was successfully written for " + RecorderMode.getName(this.mRecorderMode));
                            } else {
                                throw new IOException("The normal waveform file was not successfully saved, file size is 0 for " + RecorderMode.getName(this.mRecorderMode));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppTools.logError(e);
                            sendMessageToUI(VibServiceMessages.MEASUREMENT_ERROR, null, null);
                        }

                        if (outputWaveFile != null) {
                            result.mWaveFiles.add(outputWaveFile);
                        }
                    }
                    break;
                }

                Log.i(TAG, "Signal processing report:\n------------------------------------------------------------\n - Completion time: "
                        + ((System.nanoTime() - start) / 1000000) + "ms\n - DC Offset: " + result.mDC_Offset
                        + "\n - Overall RMS: " + result.mRMS_FFT
                        + "\n------------------------------------------------------------");

                // Waveform results have no spectrum, so the limit check runs only for the other
                // modes.
                if (this.mRecorderMode != 3)
                    result.mSpectralLimitResult = calculateSpectralLimitResult(result.mSpectrumBytes, result.mRMS_FFT);
                // DC offset, RMS, spectrum file and limit result stay at their defaults where a
                // branch did not set them, e.g. all of them for mode 3.
                return result;
            });
        }
    }

    /**
     * Clamps before rounding, so 40000.2 gives 32767 and −40000 gives −32768; Math.round rounds
     * halves up, so −1.5 gives −1. NaN fails both comparisons and Math.round(NaN) is 0.
     */
    private short floatToShort(float v) {
        if (v < Short.MIN_VALUE)
            return Short.MIN_VALUE;
        else if (v > Short.MAX_VALUE)
            return Short.MAX_VALUE;
        else
            return (short) Math.round(v);
    }

    /**
     * Returns a new array; the input is not modified.
     */
    private short[] floats2shorts(float[] data) {
        short[] resultBuffer = new short[data.length];

        for (int i = 0; i < resultBuffer.length; i++) {
            resultBuffer[i] = floatToShort(data[i]);
        }

        return resultBuffer;
    }

    static Integer getCurrentMeasurementPoint(VibRecorderService service) {
        return service.mCurrentMeasurementPoint;
    }

    /**
     * Tapping the notification opens MainActivity; FLAG_IMMUTABLE keeps the receiver of the
     * pending intent from filling in its Intent.
     */
    private Notification getServiceNotification(String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHAN);

        Intent notificationIntent = new Intent(this, MainActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        builder.setContentTitle("Vibration analysis service");
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.logo);
        builder.setContentIntent(contentIntent);

        return builder.build();
    }

    /**
     * Returns the first file whose set has the given recorder mode, or null when none matches or
     * the list is empty.
     */
    WaveFile getWaveFile(byte mode) {
        if (mWaveFiles == null || mWaveFiles.size() == 0)
            return null;

        for (WaveFile wf : mWaveFiles) {
            if(wf.getSignalProcSetModel().getRecorderMode() == mode) {
                return wf;
            }
        }

        return null;
    }

    static AccountsModel getCurrentUser(VibRecorderService service) {
        return service.mCurrentUser;
    }

    static AudioRecordingHelper getRecordingHelper(VibRecorderService service) {
        return service.mRecordingHelper;
    }

    public static boolean isRunning() {
        return VibRecorderService.isRunning;
    }

    private static int getStructureTaskParameterID(VibRecorderService service) {
        return service.mStructureTaskParameterID;
    }

    static StructureTaskVibParameterModel getVibParameter(VibRecorderService service) {
        return service.mVibParameter;
    }

    private static File getVibStorageDir(VibRecorderService service) {
        return service.mVibStorageDir;
    }


    private void loadVibAnalysisConfiguration(Bundle bundle) {
        // Set before the parcelables are read so the Bundle unmarshals them with the class loader
        // that knows the model classes.
        bundle.setClassLoader(VibSignalProcessingSetModel.class.getClassLoader());
        // Both reads return null when the key is missing, which leads to the else branch below and
        // fails the handler's checks.
        mSignalProcessingSets = bundle.getParcelableArrayList(ARG_SIGNAL_PROC_SETS);
        mVibParameter = bundle.getParcelable(ARG_VIB_PARAMETER);

        if (bundle.containsKey(ARG_USE_FIXED_MEASUREMRENT_POINT_DIRS))
            mUseFixedMeasurementPointDirs = bundle.getBoolean(ARG_USE_FIXED_MEASUREMRENT_POINT_DIRS);

        if (bundle.containsKey(ARG_MEASUREMENT_POINT))
            mCurrentMeasurementPoint = bundle.getInt(ARG_MEASUREMENT_POINT);

        // Unlike the two keys above, a missing user clears the field.
        if (bundle.containsKey(ARG_CURRENT_USER))
            mCurrentUser = bundle.getParcelable(ARG_CURRENT_USER);
        else
            mCurrentUser = null;

        // getInt returns 0 for missing keys, so these three fall back to 0 rather than keeping old
        // values.
        mStructureTaskParameterID = bundle.getInt(ARG_STRUCTURE_TASK_PARAMETER_ID);
        mAudioChannel = bundle.getInt(ARG_AUDIO_CHANNEL);
        mVibValueID = bundle.getInt(ARG_VIB_VALUE_ID);


        // Both must be present for anything else to load. A current user is then required too,
        // since its username is read for the directory path and a missing one throws
        // NullPointerException.
        if (mSignalProcessingSets != null && mVibParameter != null) {
            //create dir_vib
            mVibStorageDir = StorageUtils.getVibDirectory(this, mCurrentUser.getUsername());
            if(bundle.containsKey((ARG_FROM_LOCAL_WAV_FILE)))
                mFromLocalWavFile = bundle.getBoolean(ARG_FROM_LOCAL_WAV_FILE);

            Log.i(TAG, String.format("Checking if storage directory '%s' exists", mVibStorageDir.getPath()));

            // If mkdirs fails the method stops any capture and returns early, leaving sensor,
            // Bluetooth and timing fields from the previous start message; the handler then fails
            // isDirectory and reports the error.
            if (!mVibStorageDir.exists()) {
                Log.i(TAG, String.format("Storage directory '%s' does not exist, creating...", mVibStorageDir.getPath()));

                if (!mVibStorageDir.mkdirs()) {
                    stopRecording();
                    String exceptionMsg = String.format("Storage directory '%s' could not be created!", mVibStorageDir.getPath());

                    Log.e(TAG, exceptionMsg);
                    AppTools.logError(new RuntimeException(exceptionMsg));

                    return;
                }

                Log.i(TAG, "Storage dir created");
            }

            String sensorProductName = bundle.getString(ARG_SENSOR_PRODUCT_NAME);
            Log.i(TAG, "Parsing product number in order to identify calibration values");
            Log.i(TAG, "  - Product number: " + sensorProductName);

            if (sensorProductName != null) {
                // Only ever set to true here; a later start message without a product name keeps
                // the earlier true.
                mIsUSBSensorAttached = true;

                try {
                    // getFloat returns 0 when the custom sensitivity key is absent. If parsing
                    // throws, the error is logged and both channel values stay as they were.
                    SensorInfo si = Vib01Sensors.parseSensorInfo(sensorProductName, bundle.getFloat(VibRecorderService.ARG_CUSTOM_SENSITIVITY_VALUE));
                    isICPSensor = si.isICP();

                    if (si.isICP()) {
                        Log.i(TAG, "Using configuration for ICP sensor.");
                    }

                    Log.i(TAG, "Serial number: " + si.getSerialNumber());

                    this.mCalibrationValCh1 = si.getCalibrationValCh1();
                    this.mCalibrationValCh2 = si.getCalibrationValCh2();

                    Log.i(TAG, "Sensitivity CH1 (parsed): " + this.mCalibrationValCh1);
                    Log.i(TAG, "Sensitivity CH2 (parsed): " + this.mCalibrationValCh2);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppTools.logError(e);
                }
            }

            // A missing sensor type reads as 0, which calibrateData leaves uncalibrated and
            // getTask treats as non-USB.
            sensorType = bundle.getInt(ARG_SENSOR_TYPE);

            if (bundle.containsKey(ARG_BLUETOOTH_CALIBRATION_VALUE)) {
                calibrationValBluetooth = bundle.getShort(ARG_BLUETOOTH_CALIBRATION_VALUE);
            }

            // The sample rate is read only together with the source file; without the file key
            // both keep their previous values.
            if (bundle.containsKey(ARG_BLUETOOTH_SRC_FILE)) {
                bluetoothSrcFilePath = bundle.getString(ARG_BLUETOOTH_SRC_FILE);
                bluetoothSampleRate = bundle.getInt(ARG_BLUETOOTH_SAMPLE_RATE);
            }


            ArrayList<VibSignalProcessingSetModel> processingSetModels = mSignalProcessingSets;

            short A_fmax = 0, V_fmax = 0, D_fmax = 0, P_fmax = 0;
            short A_lines = 0, V_lines = 0, D_lines = 0, P_lines = 0;

            float A_RecordingTime = 0;
            float V_RecordingTime = 0;
            float D_RecordingTime = 0;
            float P_RecordingTime = 0;

            // One slot per mode; if two sets share a mode, the later one overwrites the earlier.
            for(VibSignalProcessingSetModel signalProcessingSetModel : processingSetModels) {
                switch(signalProcessingSetModel.getRecorderMode()) {
                    case 0:
                        A_fmax = signalProcessingSetModel.getFmax();
                        A_lines = signalProcessingSetModel.getLines();

                        A_RecordingTime = SignalRecorderConfiguration.calcRecordingTime(signalProcessingSetModel);
                        break;
                    case 1:
                        V_fmax = signalProcessingSetModel.getFmax();
                        V_lines = signalProcessingSetModel.getLines();

                        V_RecordingTime = SignalRecorderConfiguration.calcRecordingTime(signalProcessingSetModel);
                        break;
                    case 2:
                        D_fmax = signalProcessingSetModel.getFmax();
                        D_lines = signalProcessingSetModel.getLines();

                        D_RecordingTime = SignalRecorderConfiguration.calcRecordingTime(signalProcessingSetModel);
                        break;
                    case 3:
                        P_fmax = signalProcessingSetModel.getFmax();
                        P_lines = signalProcessingSetModel.getLines();

                        P_RecordingTime = SignalRecorderConfiguration.calcRecordingTime(signalProcessingSetModel);
                        break;
                }
            }

            // Example: acceleration fmax 1000 with 400 lines and demodulation fmax 500 with 800
            // lines give 1000 and 800; the next step then raises fmax to 18750, computed as a
            // double and cast back to a short.
            mFmax_maximum = (short) Math.max(Math.max(A_fmax, V_fmax), Math.max(D_fmax, P_fmax));
            mLines_maximum = (short) Math.max(Math.max(A_lines, V_lines), Math.max(D_lines, P_lines));

            mFmax_maximum = (short) Math.max(mFmax_maximum, 12.5 * 1500);
            // A mode with no set contributes a recording time of 0.
            mRecordingTime = Math.max(Math.max(A_RecordingTime, V_RecordingTime), Math.max(D_RecordingTime, P_RecordingTime));

        } else {
            // Reached when the sets or the parameter are missing; only the fields read before the
            // check have been updated.
            sendMessageToUI(VibServiceMessages.STOP_RECORDING, null, null);
        }
    }

    static int getVibValueID(VibRecorderService service) {
        return service.mVibValueID;
    }

    static int getSensorType(VibRecorderService service) {
        return service.sensorType;
    }

    /**
     * These setters replace the helper and the wave file list from outside the class;
     * stopRecording and recordAudio overwrite the same fields again.
     */
    static void setRecordingHelper(VibRecorderService service, AudioRecordingHelper recorderHelper) {
        service.mRecordingHelper = recorderHelper;
    }

    static void setWaveFiles(VibRecorderService service, ArrayList<WaveFile> waveFiles) {
        service.mWaveFiles = waveFiles;
    }

    private void recordAudio(int fs) {
        // A second start while capturing returns here without resetting the unfinished list or the
        // wave files.
        if (mRecordingHelper != null && mRecordingHelper.recording()) {
            return;
        }

        // A new list, so a reference held from an earlier run no longer changes.
        mUnfinishedSignalProcSets = new ArrayList<>();
        mUnfinishedSignalProcSets.addAll(mSignalProcessingSets);

        mWaveFiles = new ArrayList<>();

        // An existing helper is reused as built, with the settings of the message that created it;
        // stopRecording sets the field to null, so after a stop a fresh helper takes the current
        // settings.
        if (mRecordingHelper == null) {
            try {
                // Type 1 builds the helper at SAMPLE_RATE, other types at fs; the current
                // configuration fields and the service itself are passed along.
                mRecordingHelper = new AudioRecordingHelper(new RecordingListener(VibRecorderService.this), VibRecorderService.this.sensorType == 1 ? SAMPLE_RATE : fs, mAudioChannel, mSignalProcessingSets, mRecordingTime, mVibStorageDir, mVibParameter, VibRecorderService.this, mIsUSBSensorAttached, mFromLocalWavFile, sensorType, calibrationValBluetooth, bluetoothSrcFilePath, isICPSensor);
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
                sendMessageToUI(VibServiceMessages.MEASUREMENT_ERROR, null, null);
                return;
            }
        }

        // fs is passed again here even when the helper was built at SAMPLE_RATE.
        mRecordingHelper.startRecording(fs);
    }

    /**
     * Removes the first set with this ID; an unknown ID changes nothing, and a duplicated ID needs
     * one call per copy.
     */
    void removeUnfinishedSignalProcSetByID(int VibSignalProcessingSetID) {
        int entryIndexToBeRemoved = -1;

        for (int i = 0; i < mUnfinishedSignalProcSets.size(); i++) {
            if (mUnfinishedSignalProcSets.get(i).getVibSignalProcessingSetID() == VibSignalProcessingSetID) {
                entryIndexToBeRemoved = i;
                break;
            }
        }

        if (entryIndexToBeRemoved > -1) {
            Log.i(TAG, "Removing unfinished job index " + entryIndexToBeRemoved);
            mUnfinishedSignalProcSets.remove(entryIndexToBeRemoved);

            Log.i(TAG, "Remaining jobs in queue: " + mUnfinishedSignalProcSets.size());
        }
    }

    /**
     * Builds a separate Message for every client, because a Message handed to send cannot be sent
     * again; the same Bundle and object are attached to each. A client whose send throws
     * RemoteException is removed through the iterator, which avoids
     * ConcurrentModificationException.
     */
    static synchronized void sendMessageToUI(int messageId, Bundle data, Object object) {
        for (Iterator<Messenger> i = mClients.iterator(); i.hasNext(); ) {
            Messenger client = i.next();

            try {
                Message message = Message.obtain(null, messageId);

                if (data != null) {
                    message.setData(data);
                }

                if (object != null)
                    message.obj = object;

                client.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
                AppTools.logError(e);

                // The client is dead. Remove it from the list.
                i.remove();
            }
        }
    }

    /**
     * Packs each sample low byte first, the little-endian order of 16-bit PCM, and clears the
     * source array as it goes. Example: −2 (0xFFFE) becomes 0xFE then 0xFF.
     */
    private byte[] short2byte(short[] sData) {
        int shortArrsize = sData.length;
        byte[] bytes = new byte[shortArrsize * 2];

        for (int i = 0; i < shortArrsize; i++) {
            bytes[i * 2] = (byte) (sData[i] & 0x00FF);
            // The shift is arithmetic, and the byte cast keeps only the low eight bits, which are
            // the sample's high byte.
            bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
            sData[i] = 0;
        }

        return bytes;
    }

    /**
     * Builds a silent channel without vibration and starts the foreground notification with empty
     * text.
     */
    private void startForeground() {
        CharSequence name = "Signal Processing";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHAN, name, importance);

        mChannel.enableVibration(false);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.MAGENTA);
        mChannel.setSound(null, null);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Deleting and re-creating the channel is what lets these settings take effect,
            // because Android ignores most changes to a channel that already exists.
            notificationManager.deleteNotificationChannel(NOTIFICATION_CHAN);
            notificationManager.createNotificationChannel(mChannel);
            notificationManager.getNotificationChannel(NOTIFICATION_CHAN).setSound(null, null);
        }

        // Uses the same notification id every time the service is created.
        startForeground(FOREGROUND_NOTIFICATION, getServiceNotification(""));
    }

    /**
     * Returns at once without a helper or when it is not recording; otherwise stops it and drops
     * the reference so the next recordAudio builds a new helper from the current configuration.
     */
    private void stopRecording() {
        if (mRecordingHelper == null || !mRecordingHelper.recording())
            return;

        mRecordingHelper.stopRecording();
        mRecordingHelper = null;

        Log.i(TAG, "Recording stopped!");
    }
}
