/*
 * Converts frequencies between the Hz, CPM and Order units, each identified by a byte code, and
 * turns those codes into labels. hertzToUnit is the inverse of unitToHertz, and the peak list
 * conversion applies hertzToUnit to each key.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FrequencyUnits {

    public static final byte Hz = 1;
    public static final byte CPM = 2;
    public static final byte Order = 3;


    /**
     * Any unknown code is shown as Hz.
     */
    public static String frequencyUnitToString(byte frequencyUnit) {
        if (Hz == frequencyUnit) {
            return "Hz";
        } else if (CPM == frequencyUnit) {
            return "CPM";
        } else if (Order == frequencyUnit) {
            return "Order";
        } else {
            return "Hz"; ///DEFAULT VALUE
        }
    }


    /**
     * CPM divides by 60, so 1800 gives 30 Hz. Order multiplies by the shaft speed, so 2 at 25 Hz
     * gives 50. Order without a positive shaft speed, and any unknown code, returns the value
     * unchanged.
     */
    public static float unitToHertz(float value, byte frequencyUnit, Double shaftSpeedHertz) {
        if (frequencyUnit == Hz) {
            return value;
        } else if (frequencyUnit == CPM) {
            value /= 60; //recalulate to frequency
        }

        if (frequencyUnit == Order &&
                shaftSpeedHertz != null &&
                shaftSpeedHertz > 0) {
            value *= shaftSpeedHertz.floatValue();
        }

        return value;
    }

    /**
     * 30 Hz becomes 1800 in CPM, and 50 Hz at a 25 Hz shaft becomes order 2. Order without a
     * positive shaft speed, and any unknown code, return the hertz value.
     */
    public static float hertzToUnit(float _valueHertz, byte frequencyUnit, Double shaftSpeedHertz) {
        float value = _valueHertz;
        if (frequencyUnit == Hz) {
            return value;
        } else if (frequencyUnit == CPM) {
            value *= 60;
        }

        if (frequencyUnit == Order &&
                shaftSpeedHertz != null &&
                shaftSpeedHertz > 0) {
            value = _valueHertz / shaftSpeedHertz.floatValue();
        }

        return value;
    }

    /**
     * Builds a new list in the same order with each key converted from hertz to the target unit
     * and each amplitude kept; the input list is not changed.
     */
    public static List<Map.Entry<Float, Float>> modifyListOfTop10Peaks(final List<Map.Entry<Float, Float>> original, byte targetFrequencyUnit, Double shaftSpeedHertz) {
        List<Map.Entry<Float, Float>> result = new ArrayList<>();
        for (int i = 0; i < original.size(); i++) {
            float modifiedFrequency = hertzToUnit(original.get(i).getKey(), targetFrequencyUnit, shaftSpeedHertz);
            float amplitude = original.get(i).getValue();
            AbstractMap.SimpleEntry<Float, Float> entry = new AbstractMap.SimpleEntry<>(modifiedFrequency, amplitude);
            result.add(entry);
        }
        return result;
    }

}
