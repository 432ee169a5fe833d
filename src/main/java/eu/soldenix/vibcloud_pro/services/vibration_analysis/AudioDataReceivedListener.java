/*
 * Callbacks for a recording run: sample blocks with their processing set, error text, elapsed
 * seconds, settling start and end, and stop.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;

public interface AudioDataReceivedListener {
    public abstract void onAudioDataReceived(float[] data, VibSignalProcessingSetModel signalProcessingSet);
    public abstract void onAudioError(String error);
    public abstract  void  onProgress(int seconds);
    public void onSettlingStart();
    public void onSettlingEnd();
    public void onStop();
}
