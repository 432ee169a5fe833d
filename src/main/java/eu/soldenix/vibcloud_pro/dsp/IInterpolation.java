/*
 * Contract for converting sample arrays from one sample rate to another.
 */
package eu.soldenix.vibcloud_pro.dsp;

public interface IInterpolation {
    double[] interpolate(int originalSampleRate, int targetSampleRate, double[] val);
}
