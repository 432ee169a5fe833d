package eu.soldenix.vibcloud_pro.dsp;

/**
 * Stretches or shrinks a sample array by drawing straight lines between neighbouring samples. The
 * double and float methods must stay identical.
 */
public class LinearInterpolation extends Interpolation{

    @Override
    public double[] interpolate(int originalSampleRate, int targetSampleRate, double[] val) {
        // Equal rates return the same array instance, not a copy, so changes to the result also
        // change the input.
        if(originalSampleRate == targetSampleRate){
            return val;
        }
        //The amount of data required.
        int stretchedCount = Math.round((float) val.length / originalSampleRate * targetSampleRate);

        //The ratio between the new and the original data length.
        float indexRatio = (float)stretchedCount / val.length;

        //The data to fit into.
        double[] stretched = new double[stretchedCount];

        // Example: 1000 samples from 1000 to 2560 gives 2560 outputs with a ratio of 2.56. For i =
        // 5 the original index is 1.953, so the output is val[1] plus 0.953 of the step to val[2].
        // Past the last input sample the clamp repeats the final value. An empty input gives an
        // empty output.
        for(int i = 0; i < stretchedCount; i++){
            //The exact index in the original data.
            float originalIndex = i / indexRatio;
            //The first index (important because we only are allowed to get integer indexes).
            int firstIndex = (int) originalIndex;
            //The second index. Might go out of bounds, so been restrict by the org data length.
            int secondIndex = firstIndex + 1 >= val.length ? val.length - 1 : firstIndex + 1;
            //Linear interpolation algorithm based on the first and second value found in org data.
            stretched[i] = val[firstIndex] + (val[secondIndex] - val[firstIndex]) * (originalIndex - firstIndex);
        }

        return stretched;
    }

    @Override
    public float[] interpolateFloat(int originalSampleRate, int targetSampleRate, float[] val) {
        if(originalSampleRate == targetSampleRate){
            return val;
        }
        //The amount of data required.
        int stretchedCount = Math.round((float) val.length / originalSampleRate * targetSampleRate);

        //The ratio between the new and the original data length.
        float indexRatio = (float)stretchedCount / val.length;

        //The data to fit into.
        float[] stretched = new float[stretchedCount];

        for(int i = 0; i < stretchedCount; i++){
            //The exact index in the original data.
            float originalIndex = i / indexRatio;
            //The first index (important because we only are allowed to get integer indexes).
            int firstIndex = (int) originalIndex;
            //The second index. Might go out of bounds, so been restrict by the org data length.
            int secondIndex = firstIndex + 1 >= val.length ? val.length - 1 : firstIndex + 1;
            //Linear interpolation algorithm based on the first and second value found in org data.
            stretched[i] = val[firstIndex] + (val[secondIndex] - val[firstIndex]) * (originalIndex - firstIndex);
        }

        return stretched;
    }
}
