/*
 * Bundles three lists of model records (asset classes, asset types and structure criticalities) so
 * they can travel as one Parcelable. writeToParcel and the Parcel constructor handle the lists in
 * the same fixed order, and CREATOR routes unparceling to that constructor.
 */
package eu.soldenix.vibcloud_pro.tasks.task_data;

import android.os.Parcel;
import android.os.Parcelable;

import eu.soldenix.vibcloud_pro.databases.model.AssetClassModel;
import eu.soldenix.vibcloud_pro.databases.model.AssetTypeModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureCriticalityModel;

import java.util.ArrayList;
import java.util.List;

public class StructureData implements Parcelable {

    public List<AssetClassModel> assetClasses;
    public List<AssetTypeModel> assetTypes;
    public List<StructureCriticalityModel> structureCriticalities;

    /**
     * Starts with empty lists, so a fresh instance can be filled with add calls and written
     * without any null lists.
     */
    public StructureData() {
        assetClasses = new ArrayList();
        assetTypes = new ArrayList();
        structureCriticalities = new ArrayList();
    }

    /**
     * Reads the lists back in exactly the order writeToParcel wrote them. Reordering either side
     * would feed one model's CREATOR another model's bytes.
     */
    public StructureData(Parcel in) {
        assetClasses = new ArrayList();
        in.readTypedList(assetClasses, AssetClassModel.CREATOR);
        assetTypes = new ArrayList();
        in.readTypedList(assetTypes, AssetTypeModel.CREATOR);
        structureCriticalities = new ArrayList();
        in.readTypedList(structureCriticalities, StructureCriticalityModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(assetClasses);
        parcel.writeTypedList(assetTypes);
        parcel.writeTypedList(structureCriticalities);
    }

    public static final Creator<StructureData> CREATOR = new Creator<StructureData>() {
        @Override
        public StructureData createFromParcel(Parcel parcel) {
            return new StructureData(parcel);
        }

        @Override
        public StructureData[] newArray(int size) {
            return new StructureData[size];
        }
    };
}
