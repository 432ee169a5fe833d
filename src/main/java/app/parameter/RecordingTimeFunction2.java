package app.parameter;

import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.SignalRecorderConfiguration;

import java.util.function.ToDoubleFunction;

public final class RecordingTimeFunction2 implements ToDoubleFunction {

    @Override
    public final double applyAsDouble(Object obj) {
        // The cast throws ClassCastException for any other argument type.
        return SignalRecorderConfiguration.calcRecordingTime((VibSignalProcessingSetModel) obj);
    }
}
