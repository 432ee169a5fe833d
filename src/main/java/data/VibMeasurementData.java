package data;

import eu.soldenix.vibcloud_pro.databases.model.LimitSetModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskVibParameterModel;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;

import java.util.ArrayList;

/**
 * What one vibration measurement needs: the parameter, its signal processing sets and limit set,
 * the value and its data files.
 */
public class VibMeasurementData {
    public StructureTaskVibParameterModel vibParameter;
    public VibValueModel vibValue;
    public ArrayList<VibSignalProcessingSetModel> signalProcessingSets = new ArrayList<>();
    public ArrayList<VibValueDataModel> vibValueDataList = new ArrayList<>();
    public LimitSetModel limitSet;
}
