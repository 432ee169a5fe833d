/*
 * Resamples double or float sample arrays from one rate to another. It creates a new
 * LinearInterpolation for each call and returns that interpolation's result. For example, 1000
 * samples at 1000 to 2000 gives 2000 samples. When the two rates are equal, the input array itself
 * is returned, not a copy.
 */
package eu.soldenix.vibcloud_pro.dsp;

public class Resampler {

    public double[] reSample(final double[] data, int originalSampleRate, int targetSampleRate, InterpolationType interpolationType) {
        Interpolation reSampler;

        // Every type, and the default branch too, maps to linear interpolation, so a new enum
        // value needs its own case to change behaviour.
        switch (interpolationType){
            case Linear:
            default:
                reSampler = new LinearInterpolation();
                break;
        }

        return reSampler.interpolate(originalSampleRate, targetSampleRate, data);
    }

    public float[] reSample(final float[] data, int originalSampleRate, int targetSampleRate, InterpolationType interpolationType) {
        Interpolation reSampler;

        switch (interpolationType){
            case Linear:
            default:
                reSampler = new LinearInterpolation();
                break;
        }

        // This goes to the float method, keeping float input and output without converting through
        // double.
        return reSampler.interpolateFloat(originalSampleRate, targetSampleRate, data);
    }

}
