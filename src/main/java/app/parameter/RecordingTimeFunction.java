/*
 * Reads getRecordingTime from a VibSignalProcessingSetModel passed as a raw Object; any other
 * argument throws ClassCastException.
 */
package app.parameter;

import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;

import java.util.function.ToDoubleFunction;

public final class RecordingTimeFunction implements ToDoubleFunction {
    @Override
    public final double applyAsDouble(Object obj) {
        return ((VibSignalProcessingSetModel) obj).getRecordingTime();
    }
}
