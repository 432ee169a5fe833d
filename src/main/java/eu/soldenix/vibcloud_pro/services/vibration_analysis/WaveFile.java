/*
 * A File that also holds the signal processing set it was recorded for and a used flag. The flag
 * starts false and changes only through setIsUsed.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;

import java.io.File;

public class WaveFile extends File {
    private boolean mIsUsed = false;
    private VibSignalProcessingSetModel mSignalProcessingSetModel;

    public WaveFile(String path, VibSignalProcessingSetModel signalProcessingSetModel) {
        super(path);

        mSignalProcessingSetModel = signalProcessingSetModel;
    }

    public boolean IsUsed() {
        return mIsUsed;
    }

    public VibSignalProcessingSetModel getSignalProcSetModel() {
        return mSignalProcessingSetModel;
    }

    public void setIsUsed(boolean newValue) {
        mIsUsed = newValue;
    }
}
