/*
 * Carries five descriptive strings for a USB device list entry between Android components through
 * a Parcel. Its only constructor reads from a Parcel, and writeToParcel writes the same five
 * strings in the same order.
 */
package eu.soldenix.vibcloud_pro.list_adapters.list_item_objects;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppTools;

public class UsbDeviceListItem implements Parcelable {
    public String deviceName;
    public String manufacturer;
    public String productName;
    public String serialNumber;
    public String devicePath;

    public static final Parcelable.Creator<UsbDeviceListItem> CREATOR = new Parcelable.Creator<UsbDeviceListItem>() {
        public UsbDeviceListItem createFromParcel(Parcel in) {
            return new UsbDeviceListItem(in);
        }

        public UsbDeviceListItem[] newArray(int size) {
            return new UsbDeviceListItem[size];
        }
    };

    /**
     * Reads deviceName, manufacturer, productName, serialNumber and devicePath in that order. Each
     * may be null, because the nullable helper is used for all five.
     */
    public UsbDeviceListItem(Parcel in) {
        deviceName = AppTools.readNullableString(in);
        manufacturer = AppTools.readNullableString(in);
        productName = AppTools.readNullableString(in);
        serialNumber = AppTools.readNullableString(in);
        devicePath = AppTools.readNullableString(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order must match the Parcel constructor field for field. Otherwise values land in the
     * wrong fields, for example a serial number read back as a product name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppTools.writeNullableString(dest, deviceName);
        AppTools.writeNullableString(dest, manufacturer);
        AppTools.writeNullableString(dest, productName);
        AppTools.writeNullableString(dest, serialNumber);
        AppTools.writeNullableString(dest, devicePath);
    }
}
