/*
 * Chooses the interpolation method for Resampler; Linear is its only value.
 */
package eu.soldenix.vibcloud_pro.dsp;

public enum InterpolationType {
    Linear
}
