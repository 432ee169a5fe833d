/*
 * Base class that adds a float[] form of the resampling contract. Resampler calls either form
 * through it.
 */
package eu.soldenix.vibcloud_pro.dsp;

public abstract class Interpolation implements IInterpolation {

    @Override
    public abstract double[] interpolate(int originalSampleRate, int targetSampleRate, double[] val);
    public abstract float[] interpolateFloat(int originalSampleRate, int targetSampleRate, float[] val);

}
