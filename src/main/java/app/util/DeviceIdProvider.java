/*
 * Resolves one device identifier per process and shares it through a static volatile field. The
 * first constructor call reads the stored "device_id" preference, falls back to the Android ID and
 * then to a random UUID, and saves the result. Later instances reuse the same value.
 */
package app.util;

import android.content.Context;
import android.provider.Settings;

import app.helpers.ActivityHelper;

import java.util.UUID;

public class DeviceIdProvider {

    public static volatile String deviceId;

    public DeviceIdProvider(Context context) {

        // Double-checked locking: the outer check skips the lock once the ID is set, and the inner
        // check stops two threads from both generating and storing an ID.
        if(deviceId==null)
        {
            synchronized (DeviceIdProvider.class)
            {
                if(deviceId==null) {

                    ActivityHelper helper = new ActivityHelper(context);

                    try {
                        this.deviceId = helper.getPreference("device_id");
                        if (deviceId == null || deviceId.isEmpty()) {
                            String tempFingerprint = Settings.Secure.getString(context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            deviceId = tempFingerprint == null || tempFingerprint.isEmpty() ? UUID.randomUUID().toString() : tempFingerprint;
                            helper.putString("device_id", deviceId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    public String getDeviceId(){
        return deviceId;
    }

}
