/*
 * Package-private bag of outputs from one processing run: spectrum samples, DC offset, RMS value,
 * spectrum file, wave files and spectral limit result.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

import java.io.File;
import java.util.ArrayList;

class SignalProcessingResult {
    float[] mSpectrumBytes = null;
    float mDC_Offset = 0.0f;
    float mRMS_FFT = 0.0f;
    File mSpectrumFile;
    ArrayList<WaveFile> mWaveFiles = new ArrayList<>();
    SpectralLimitResult mSpectralLimitResult = null;

    public SignalProcessingResult() {
    }
}
