/*
 * Receives callbacks from an audio recording and turns them into saved measurement results and
 * messages to the UI. When a block of samples arrives, it starts a signal processing task bound to
 * the service, then continues on a background thread. There it loads the current vibration value,
 * attaches spectrum and waveform entries that depend on the recorder mode, and fills in RMS and
 * classification fields. It then launches the save task and sends a result bundle to the UI. The
 * other callbacks forward progress, sensor settling and errors to the UI through the service's
 * static sendMessageToUI. They share the service's state: its wave files, its recording helper and
 * its list of unfinished processing sets.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.sync.VibSaveTask;

import app.util.AppTools;

import bolts.Task;

/**
 * Implementation of the Audio Data listener/receiver methods.
 */
class RecordingListener implements AudioDataReceivedListener {
    /**
     * Every callback reads and changes state through this service instance, either with its static
     * accessor methods or through its inner task class.
     */
    final VibRecorderService recorderService;

    public RecordingListener(VibRecorderService recorderService) {
        this.recorderService = recorderService;
    }

    @Override
    public void onAudioDataReceived(float[] audioData, final VibSignalProcessingSetModel model) {

        Log.w("VibRecorderService", "Received total of " + audioData.length +
                " samples for " + RecorderMode.getName(model.getRecorderMode()));

        // The inner-class creation ties the task to this service instance; the sensor type and
        // Bluetooth calibration value are read once, here, before processing starts.
        VibRecorderService.SignalProcessingTask signalProcessingTask = recorderService.new SignalProcessingTask(model,
                audioData, VibRecorderService.getSensorType(recorderService), VibRecorderService.getCalibrationValBluetooth(recorderService));

        // The continuation runs on the bolts background executor, so the database lookups and the
        // save task start off the thread that delivered the audio. Every path returns null, so the
        // continuation's own task carries no result.
        signalProcessingTask.getTask()
                .continueWith(task -> {
                    if (!task.isFaulted()) {
                        // The processing task's result is cast directly; the code below reads its
                        // spectrum file, RMS, DC offset and spectral limit fields.
                        final SignalProcessingResult result = (SignalProcessingResult) task.getResult();

                        //Save signal procesing results in DB
                        UserBLL userBLL = new UserBLL(recorderService, VibRecorderService.getCurrentUser(recorderService));

                        // The vibration value is looked up by the service's current ID and changed
                        // in place below, before it is handed to the save task.
                        VibValueModel vibValue = userBLL.getVibValue(VibRecorderService.getVibValueID(recorderService));
                        // Set before the switch, so the getWaveFile lookups below run after it.
                        VibRecorderService.setWaveFiles(recorderService, result.mWaveFiles);

                        //Adds the correct spectrum data to the Vibration value model.
                        List<VibValueDataModel> vibValueDataList = new ArrayList<VibValueDataModel>();
                        // There is no default case, so an unknown mode adds no data entries and
                        // changes no fields, yet the value is still saved and the bundle is still
                        // sent.
                        switch (model.getRecorderMode()) {
                            // Mode 0 stores acceleration data. The spectrum entry is added
                            // whenever a spectrum file exists, but the waveform entry only when
                            // the acceleration store flag is set and the service has a file for
                            // this mode.
                            case 0:
                                //Save spectrum data in DB
                                if (result.mSpectrumFile != null) {
                                    VibValueDataModel vibValueData = new VibValueDataModel();
                                    vibValueData.setDataContent(result.mSpectrumFile.getPath());
                                    vibValueData.setDataType(VibValueDataTypes.Acceleration_Spectrum);
                                    vibValueDataList.add(vibValueData);
                                }
                                //Save waveform data in DB (if asked)
                                if (VibRecorderService.getVibParameter(recorderService).getAStoreNormalWaveform()) {
                                    File waveFile = recorderService.getWaveFile(model.getRecorderMode());
                                    if (waveFile != null) {
                                        VibValueDataModel vibValueData = new VibValueDataModel();
                                        vibValueData.setDataContent(waveFile.getPath());
                                        vibValueData.setDataType(VibValueDataTypes.Acceleration_Waveform);
                                        vibValueDataList.add(vibValueData);
                                    }
                                }
                                // The RMS computed from the FFT goes into the acceleration field
                                // for this mode.
                                vibValue.setRMSAcceleration((double) result.mRMS_FFT);

                                // A null or empty color or description is stored as null, so the
                                // model never holds an empty string. The peak frequency is copied
                                // whenever a limit result exists.
                                if (result.mSpectralLimitResult != null) {
                                    if (result.mSpectralLimitResult.PeakColor != null && !result.mSpectralLimitResult.PeakColor.isEmpty()) {
                                        vibValue.setAClasificationColor(result.mSpectralLimitResult.PeakColor);
                                    } else {
                                        vibValue.setAClasificationColor(null);
                                    }

                                    if (result.mSpectralLimitResult.PeakClassification != null && !result.mSpectralLimitResult.PeakClassification.isEmpty()) {
                                        vibValue.setAClasificationDesc(result.mSpectralLimitResult.PeakClassification);
                                    } else {
                                        vibValue.setAClasificationDesc(null);
                                    }

                                    vibValue.setAPeakFrequency((double) result.mSpectralLimitResult.PeakFrequency);
                                }
                                break;

                            // Mode 1 follows the same steps as mode 0, but uses the velocity data
                            // types, the V store flag and the V-prefixed setters.
                            case 1:
                                //Save spectrum data in DB
                                if (result.mSpectrumFile != null) {
                                    VibValueDataModel vibValueData = new VibValueDataModel();
                                    vibValueData.setDataContent(result.mSpectrumFile.getPath());
                                    vibValueData.setDataType(VibValueDataTypes.Velocity_Spectrum);
                                    vibValueDataList.add(vibValueData);
                                }
                                //Save waveform data in DB (if asked)
                                if (VibRecorderService.getVibParameter(recorderService).getVStoreNormalWaveform()) {
                                    File waveFile = recorderService.getWaveFile(model.getRecorderMode());
                                    if (waveFile != null) {
                                        VibValueDataModel vibValueData = new VibValueDataModel();
                                        vibValueData.setDataContent(waveFile.getPath());
                                        vibValueData.setDataType(VibValueDataTypes.Velocity_Waveform);
                                        vibValueDataList.add(vibValueData);
                                    }
                                }
                                vibValue.setRMSVelocity((double) result.mRMS_FFT);

                                if (result.mSpectralLimitResult != null) {
                                    if (result.mSpectralLimitResult.PeakColor != null && !result.mSpectralLimitResult.PeakColor.isEmpty()) {
                                        vibValue.setVClasificationColor(result.mSpectralLimitResult.PeakColor);
                                    } else {
                                        vibValue.setVClasificationColor(null);
                                    }

                                    if (result.mSpectralLimitResult.PeakClassification != null && !result.mSpectralLimitResult.PeakClassification.isEmpty()) {
                                        vibValue.setVClasificationDesc(result.mSpectralLimitResult.PeakClassification);
                                    } else {
                                        vibValue.setVClasificationDesc(null);
                                    }

                                    vibValue.setVPeakFrequency((double) result.mSpectralLimitResult.PeakFrequency);
                                }
                                break;

                            // Mode 2 follows the same steps again, with the demodulation data
                            // types, the D store flag and the D-prefixed setters.
                            case 2:
                                //Save spectrum data in DB
                                if (result.mSpectrumFile != null) {
                                    VibValueDataModel vibValueData = new VibValueDataModel();
                                    vibValueData.setDataContent(result.mSpectrumFile.getPath());
                                    vibValueData.setDataType(VibValueDataTypes.Demodulation_Spectrum);
                                    vibValueDataList.add(vibValueData);
                                }
                                //Save waveform data in DB (if asked)
                                if (VibRecorderService.getVibParameter(recorderService).getDStoreNormalWaveform()) {
                                    File waveFile = recorderService.getWaveFile(model.getRecorderMode());
                                    if (waveFile != null) {
                                        VibValueDataModel vibValueData = new VibValueDataModel();
                                        vibValueData.setDataContent(waveFile.getPath());
                                        vibValueData.setDataType(VibValueDataTypes.Demodulation_Waveform);
                                        vibValueDataList.add(vibValueData);
                                    }
                                }
                                vibValue.setRMSDemodulation((double) result.mRMS_FFT);

                                if (result.mSpectralLimitResult != null) {
                                    if (result.mSpectralLimitResult.PeakColor != null && !result.mSpectralLimitResult.PeakColor.isEmpty()) {
                                        vibValue.setDClasificationColor(result.mSpectralLimitResult.PeakColor);
                                    } else {
                                        vibValue.setDClasificationColor(null);
                                    }

                                    if (result.mSpectralLimitResult.PeakClassification != null && !result.mSpectralLimitResult.PeakClassification.isEmpty()) {
                                        vibValue.setDClasificationDesc(result.mSpectralLimitResult.PeakClassification);
                                    } else {
                                        vibValue.setDClasificationDesc(null);
                                    }

                                    vibValue.setDPeakFrequency((double) result.mSpectralLimitResult.PeakFrequency);
                                }

                                break;
                            // Raw mode checks no store flag and does not touch the RMS or
                            // classification fields; it only adds the waveform entry when the
                            // service returns a file.
                            case 3:
                                //Save raw waveform data in DB
                                File waveFile = recorderService.getWaveFile(model.getRecorderMode());
                                if (waveFile != null) {
                                    VibValueDataModel vibValueData = new VibValueDataModel();
                                    vibValueData.setDataContent(waveFile.getPath());
                                    vibValueData.setDataType(VibValueDataTypes.Raw_Waveform);
                                    vibValueDataList.add(vibValueData);
                                }
                                break;
                        }

                        //Call backend method to save the entries.
                        try {
                            // If starting the save throws, the error is logged and
                            // MEASUREMENT_ERROR is sent. The early return means no FFT data
                            // reaches the UI and the processing set stays in the unfinished list.
                            new VibSaveTask(recorderService, VibRecorderService.getCurrentUser(recorderService), vibValue,
                                    vibValueDataList).execute();
                        } catch (Exception exc) {
                            Log.e("VibRecorderService", "Signal processing error");
                            exc.printStackTrace();
                            AppTools.logError(exc);

                            //Notify UI about the error.
                            VibRecorderService.sendMessageToUI(
                                    VibServiceMessages.MEASUREMENT_ERROR,
                                    null,
                                    null);

                            return null;
                        }

                        //Prepare the signal processing result bundle
                        Bundle resultBundle = new Bundle();
                        resultBundle.putFloat(VibRecorderService.ARG_DC_OFFSET, result.mDC_Offset);
                        resultBundle.putFloat(VibRecorderService.ARG_RMS_FFT, result.mRMS_FFT);
                        resultBundle.putParcelable(VibRecorderService.ARG_SIGNAL_PROC_SET, model);
                        resultBundle.putInt(VibRecorderService.ARG_FMAX, model.getFmax());
                        resultBundle.putInt(VibRecorderService.ARG_LINES, model.getLines());
                        // This cast holds because the list was created above as an ArrayList of
                        // parcelable data models.
                        resultBundle.putParcelableArrayList(VibRecorderService.ARG_VIB_VALUE_DATA_LIST, (ArrayList<? extends Parcelable>) vibValueDataList);

                        // The measurement point key is added only when the service has one, so
                        // receivers must handle its absence.
                        if (VibRecorderService.getCurrentMeasurementPoint(recorderService) != null) {
                            resultBundle.putInt(VibRecorderService.ARG_MEASUREMENT_POINT,
                                    VibRecorderService.getCurrentMeasurementPoint(recorderService));
                        }

                        //Send peak classification color + description to the UI
                        if (result.mSpectralLimitResult != null) {
                            // Unlike the database model, which gets null, an empty or null color
                            // or description is simply left out of the bundle.
                            if (result.mSpectralLimitResult.PeakColor != null &&
                                    !result.mSpectralLimitResult.PeakColor.isEmpty())
                                resultBundle.putString(VibRecorderService.ARG_PEAK_COLOR, result.mSpectralLimitResult.PeakColor);

                            if (result.mSpectralLimitResult.PeakClassification != null &&
                                    !result.mSpectralLimitResult.PeakClassification.isEmpty())
                                resultBundle.putString(VibRecorderService.ARG_PEAK_CLASSIFICATION, result.mSpectralLimitResult.PeakClassification);

                            // The peak frequency key exists only when a spectral limit result was
                            // produced.
                            resultBundle.putFloat(VibRecorderService.ARG_PEAK_FREQUENCY, result.mSpectralLimitResult.PeakFrequency);
                        }

                        // The processing set is removed from the unfinished list only after the
                        // save has been launched. A failed save or a faulted task leaves it there.
                        recorderService.removeUnfinishedSignalProcSetByID(model.getVibSignalProcessingSetID());

                        //Notify UI about the received FFT data
                        VibRecorderService.sendMessageToUI(VibServiceMessages.RECEIVE_FFT_DATA,
                                resultBundle, null);
                    } else {
                        // On a faulted task, STOP_RECORDING is sent only when the task reports an
                        // error object; otherwise the UI gets no message at all.
                        Log.e("VibRecorderService", "Signal processing error");
                        if (task.getError() != null) {
                            task.getError().printStackTrace();

                            //Notify UI that the recording stopped.
                            VibRecorderService.sendMessageToUI(
                                    VibServiceMessages.STOP_RECORDING,
                                    null,
                                    null);
                        }
                    }

                    return null;
                }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    public void onStop() {
        // Clearing the helper after stopping it means a second onStop finds null and does nothing.
        if (VibRecorderService.getRecordingHelper(recorderService) != null) {
            VibRecorderService.getRecordingHelper(recorderService).stopRecording();

            VibRecorderService.setRecordingHelper(recorderService, null);
        }
    }

    @Override
    public void onAudioError(String errorMessage) {
        // The message is wrapped in a RuntimeException so the shared error logger gets an
        // exception. The recording helper is not cleared here; only onStop does that.
        Log.e("VibRecorderService", "Error recording: " + errorMessage);
        AppTools.logError(new RuntimeException(errorMessage));

        //Notify UI that the recording stopped.
        VibRecorderService.sendMessageToUI(
                VibServiceMessages.STOP_RECORDING,
                null,
                null);
    }

    @Override
    public void onProgress(int progress) {
        // The progress value is passed to the UI unchanged; this code applies no range check or
        // scaling.
        Bundle bundle = new Bundle();
        bundle.putInt(VibRecorderService.ARG_PROGRESS, progress);

        //Notify UI about the recording progress.
        VibRecorderService.sendMessageToUI(
                VibServiceMessages.PROGRESS_UPDATE,
                bundle,
                null);
    }

    @Override
    public void onSettlingEnd() {
        // This logs at info level and tells the UI that settling has finished.
        Log.i("VibRecorderService", "Sensor settling time finished");

        //Notify UI that sensor settling has ended.
        VibRecorderService.sendMessageToUI(
                VibServiceMessages.SENSOR_SETTLING_END,
                null,
                null);
    }

    @Override
    public void onSettlingStart() {
        // Settling start is sent the same way as settling end, as a message with no bundle.
        Log.i("VibRecorderService", "Begin sensor settling");

        //Notify UI that sensor settling has started.
        VibRecorderService.sendMessageToUI(
                VibServiceMessages.SENSOR_SETTLING_START,
                null,
                null);
    }
}
