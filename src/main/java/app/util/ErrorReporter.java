package app.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.crash.SdkManager;

/**
 * Writes a crash report for an exception: crash_report_<yyyyMMddHHmmssSSS>.zip in the errors
 * folder of the user registered with SdkManager, holding the stack trace and the SdkManager keys.
 * Then ErrorReported is broadcast so the screens can count the reports waiting to be sent.
 */
public abstract class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    public static synchronized void report(Exception error) {
        Log.e(TAG, "Reporting error", error);
        try {
            // Callers pass no context, so the report goes through the application's
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            Map<String, String> keys = SdkManager.getKeys();
            // Reports are kept per user; before a user is registered there is nowhere to keep one
            if (context == null || keys.get("user") == null) {
                return;
            }
            String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
            File report = new File(StorageUtils.getErrorsDirectory(context, keys.get("user")), "crash_report_" + stamp + ".zip");
            StringBuilder keysText = new StringBuilder();
            for (Map.Entry<String, String> key : keys.entrySet()) {
                keysText.append(key.getKey()).append('=').append(key.getValue()).append('\n');
            }
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(report))) {
                zip.putNextEntry(new ZipEntry("stacktrace.txt"));
                zip.write(Log.getStackTraceString(error).getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("keys.txt"));
                zip.write(keysText.toString().getBytes(StandardCharsets.UTF_8));
            }
            Intent intent = new Intent("eu.soldenix.vibcloud_pro.services.broadcast_actions.ErrorReported");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error writing the crash report", e);
        }
    }
}
