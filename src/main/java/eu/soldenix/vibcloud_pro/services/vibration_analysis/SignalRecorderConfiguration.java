/*
 * Works out, for each recorder mode, how long to record and how many samples that takes. The
 * constructor sorts the processing settings by recorder mode, then init runs calcRecordingTime on
 * each setting it found and scales the time by channel count and sample rate. A mode with no
 * setting keeps null in both its time and sample fields, so callers must check the getters for
 * null.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;

import java.util.ArrayList;

public class SignalRecorderConfiguration {
    /**
     * Sample counts include all channels, so they are total values across channels, not
     * per-channel frames.
     */
    private Long numSamples_Acceleration = null;
    private Long numSamples_Demodulation = null;
    private Long numSamples_Velocity = null;
    private Long numSamples_Waveform = null;

    private Float timeAcceleration = null;
    private Float timeVelocity = null;
    private Float timeDemodulation = null;
    private Float timeWaveform = null;

    public SignalRecorderConfiguration(ArrayList<VibSignalProcessingSetModel> signalProcessingSet, int sampleRate, int channelCount) {
        VibSignalProcessingSetModel accelerationSetting = null;
        VibSignalProcessingSetModel demodulationSetting = null;
        VibSignalProcessingSetModel velocitySetting = null;
        VibSignalProcessingSetModel waveformSetting = null;
        // Modes 0 to 3 map to acceleration, velocity, demodulation and waveform. Other modes are
        // ignored, and if two settings share a mode the later one in the list wins.
        for (VibSignalProcessingSetModel vibSignalProcessingSetModel : signalProcessingSet) {
            byte recorderMode = vibSignalProcessingSetModel.getRecorderMode();
            switch (recorderMode) {
                case 0:
                    accelerationSetting = vibSignalProcessingSetModel;
                    break;
                case 1:
                    velocitySetting = vibSignalProcessingSetModel;
                    break;
                case 2:
                    demodulationSetting = vibSignalProcessingSetModel;
                    break;
                case 3:
                    waveformSetting = vibSignalProcessingSetModel;
                    break;
            }
        }

        init(accelerationSetting, velocitySetting, demodulationSetting, waveformSetting, sampleRate, channelCount);
    }

    /**
     * Returns the seconds of signal one setting needs. For a non-waveform mode, 800 lines and Fmax
     * 1000 give 0.8 s per block, and 4 averages at 50% overlap give 0.8 × (1 + 3 × 0.5) = 2.0 s.
     */
    public static float calcRecordingTime(VibSignalProcessingSetModel signalProcessingSet) {

        // waveform mode uses the configured recording time
        float timeRequired = signalProcessingSet.getRecordingTime();
        // if waveform mode
        if (signalProcessingSet.getRecorderMode() == 3) {
            // A zero waveform recording time falls back to 1, so an unset time still records one
            // second.
            if (timeRequired == 0f) {
                timeRequired = 1f;
            }
        }

        // Assume RMS or Peak(i.e. a max hold).
        // for RMS or Max Peak mode = combination of line count/Fmax and Specified number of average
        else {
            float timePerSample = ((float) signalProcessingSet.getLines()) / signalProcessingSet.getFmax();
            // With no averaging, or with at most one average, a single block is enough; otherwise
            // each extra average adds only the non-overlapping fraction of a block.
            if (signalProcessingSet.getAveragingMethod() == AveragingMethod.None || signalProcessingSet.getNumAverages() <= 1)
                timeRequired = timePerSample;
            else
                timeRequired = timePerSample * (1.0f + (((float) signalProcessingSet.getNumAverages()) - 1.0f) * ((100.0f - signalProcessingSet.getPercentOverlap()) / 100.0f));
        }

        return timeRequired;
    }

    /**
     * Each sample count is time × channels × rate, truncated to long; for example, 2.0 s, 2
     * channels and 48000 Hz give 192000.
     */
    private void init(VibSignalProcessingSetModel accelerationSetting, VibSignalProcessingSetModel velocitySetting, VibSignalProcessingSetModel demodulationSetting, VibSignalProcessingSetModel waveformSetting, int sampleRate, int channelCount) {
        if (accelerationSetting != null) {
            this.timeAcceleration = calcRecordingTime(accelerationSetting);
            this.numSamples_Acceleration = (long) (timeAcceleration * channelCount * sampleRate);
        }

        if (velocitySetting != null) {
            this.timeVelocity = calcRecordingTime(velocitySetting);
            this.numSamples_Velocity = (long) (timeVelocity * channelCount * sampleRate);
        }

        if (demodulationSetting != null) {
            this.timeDemodulation = calcRecordingTime(demodulationSetting);
            this.numSamples_Demodulation = (long) (timeDemodulation * channelCount * sampleRate);
        }

        if (waveformSetting != null) {
            this.timeWaveform = calcRecordingTime(waveformSetting);
            this.numSamples_Waveform = (long) (timeWaveform * channelCount * sampleRate);
        }
    }

    public Long getNumSamples_Acceleration() {
        return numSamples_Acceleration;
    }

    public Long getNumSamples_Demodulation() {
        return numSamples_Demodulation;
    }

    public Long getNumSamples_Velocity() {
        return numSamples_Velocity;
    }

    public Long getNumSamples_Waveform() {
        return numSamples_Waveform;
    }

    public Float getTimeAcceleration() {
        return timeAcceleration;
    }

    public Float getTimeDemodulation() {
        return timeDemodulation;
    }

    public Float getTimeVelocity() {
        return timeVelocity;
    }

    public Float getTimeWaveform() {
        return timeWaveform;
    }

}
