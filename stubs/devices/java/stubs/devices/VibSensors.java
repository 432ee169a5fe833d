// Stand-in (stubs/): the vibration recorder's devices under Robolectric. A USB audio accelerometer
// (attached through ShadowUsbManager) and its audio input (ShadowAudioRecord fed with a generated sine).
package stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.shadows.ShadowAudioRecord;

public final class VibSensors {
    /** Product name of a supported sensor, layout 1: serial 123456, 100.0 on both channels, calibrated 240101. */
    public static final String PRODUCT_NAME = "MB63AA01123456100.0100.0240101";

    /** Attaches a USB sensor with the product name, as plugging it in does. */
    public static UsbDevice attachUsbSensor(Context context, String productName) {
        String serialNumber = productName.substring(8, 14);
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2b6a, 0x0001, 0, 0, 0,
                "Stand-in", productName, "1.0", new UsbConfiguration[0], serialNumber,
                false, true, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return serialNumber;
            }
        });
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    /**
     * Every AudioRecord reads interleaved stereo 16-bit samples of a sine, the same on both channels,
     * continuing its phase from read to read (the shadow asks the provider for a source on each read).
     */
    public static void feedSine(double frequency, double amplitude, int sampleRate) {
        long[] sampleCount = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++, sampleCount[0]++) {
                    buffer[offset + i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * frequency * (sampleCount[0] / 2) / sampleRate));
                }
                return size;
            }
        });
    }
}
