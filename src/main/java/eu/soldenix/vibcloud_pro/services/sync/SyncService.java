/*
 * Runs one full two-way data synchronization for each received intent, for the user account passed
 * in the extras. It reports outcomes as app-local broadcasts and shows progress in a single
 * notification. onHandleIntent drives the run: it clears the user's temp directory, checks that
 * the server is reachable and its version matches, prunes empty new vibration entries, asks the
 * server which tables to sync, and then walks the returned sync plan level by level. For each
 * level, local rows are exported to files, zipped and uploaded by runSyncForTables. The server's
 * reply archive is then downloaded, hash-checked, unzipped and written into SQLite by
 * synchronizeFile. Large file-backed tables are first sent in size-limited blocks through
 * runSequentialSyncForTable, and mCurrentUser is shared by every step and replaced after each
 * successful re-login.
 */
package eu.soldenix.vibcloud_pro.services.sync;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import bolts.Task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.soldenix.vibcloud_pro.MainActivity;
import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.UserTables;
import eu.soldenix.vibcloud_pro.databases.bll.RowVerSums;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.ImageValueModel;
import eu.soldenix.vibcloud_pro.databases.model.ParameterValueInstanceModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;
import eu.soldenix.vibcloud_pro.services.DynamicMessage;
import eu.soldenix.vibcloud_pro.services.MessageCodes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.helpers.ActivityHelper;

import app.sync.LoginRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppTools;
import app.util.BlowfishCipher;
import util.FileHashValidator;
import app.util.StorageUtils;

import app.rest.RestMethods;

/**
 * IntentService calls onHandleIntent on one worker thread for one queued intent at a time, so the
 * instance fields describe the single run in progress. The only work that leaves that thread is
 * the background confirmation task and the file-deletion task started near the end of a download.
 */
public class SyncService extends IntentService {
    private static final String TAG = "SyncService";
    private static final String CLASS_NAME = SyncService.class.getName() + ".";
    /**
     * Intent extra key under which callers must put the Parcelable AccountsModel to sync.
     * CLASS_NAME already ends with a dot, so the key contains a doubled dot before "args". Callers
     * should use this constant rather than retype the string. A missing key makes onHandleIntent
     * throw, which ends the run with a SyncError broadcast.
     */
    public static final String ARG_CURRENT_USER = CLASS_NAME + ".args.current_user";
    private static final String NOTIFICATION_CHAN = CLASS_NAME + "notif.sync";
    /**
     * One notification id is reused for every status and progress update, so each notify call
     * replaces the previous one. onDestroy and the finally block of onHandleIntent cancel it by
     * this same id.
     */
    private static final int SYNC_SERVICE_NOTIFICATION = 4321;

    /**
     * Source of the refreshed account: after a LoginRequest succeeds, mCurrentUser is reloaded
     * from here before the failed REST call is retried.
     */
    private ActivityHelper mSettings;
    private NotificationManagerCompat mNotificationManager;
    /**
     * Account of the run in progress. It is set from the intent extras and replaced after every
     * successful re-login, and REST calls, the temp directory path and the attachment sync helpers
     * all read it.
     */
    private AccountsModel mCurrentUser;
    /**
     * Bytes per megabyte, 1024 × 1024 = 1,048,576. Byte totals are divided by it before being
     * compared with MAX_MEGABYTES, so 6,291,456 bytes counts as 6.0 MB.
     */
    private static final float MEGABYTES = (float)Math.pow(1024, 2);
    /**
     * The block builder and the multi-pass check both compare against this limit. Their
     * comparisons differ at the boundary: a block closes once its total reaches 5 MB, but a table
     * goes multi-pass only when its total is strictly above 5 MB.
     */
    private static final float MAX_MEGABYTES = 5; // 5 MB max per sync block
    /**
     * Created in onCreate as a partial wake lock, so the CPU keeps running with the screen off.
     * Each run acquires it with a timeout and releases it in finally only if it is still held,
     * because the timeout may already have released it.
     */
    PowerManager.WakeLock mWakeLock;

    private void broadcast(String action) {
        broadcast(action, null);
    }

    /**
     * Setting the package limits delivery to receivers inside this app. Extras are copied onto the
     * intent only when given, which is why the one-argument overload passes null.
     */
    private void broadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendBroadcast(intent);
    }

    public SyncService() {
        super(SyncService.class.getName());
    }

    /**
     * Adds one file to an open archive as a single entry named only by the file's name, without
     * its directory. Two inputs with the same name in one archive would make ZipOutputStream throw
     * a duplicate-entry ZipException. The entry is not closed here; the next putNextEntry, or
     * closing the stream, finishes it. A null file is skipped silently.
     */
    private void compressFile(ZipOutputStream zos, File file) throws IOException {
        if (file == null) {
            return;
        }

        try (FileInputStream fis = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fis, 4096)) {
            ZipEntry entry = new ZipEntry(file.getName());

            byte[] data = new byte[4096];
            int count;

            Log.i(TAG, "Compressing: " + file.getPath() + " [" + String.valueOf(file.length()) + " bytes]");
            zos.putNextEntry(entry);
            while ((count = bis.read(data, 0, 4096)) != -1) {
                zos.write(data, 0, count);
            }
        }
    }

    /**
     * Pairs a table name with the summed byte size of the files its pending rows point to.
     * onHandleIntent uses it to decide whether the table must be uploaded in blocks.
     */
    public static class UserTableFileSizeInfo {
        String table;
        long totalFileSize;
        public UserTableFileSizeInfo(String table, long totalFileSize) {
            this.table = table;
            this.totalFileSize = totalFileSize;
        }
    }

    /**
     * Only the three file-backed tables produce an entry. Any other name in the input is ignored,
     * and entries keep the order of the input list. The sizes come from SyncHelper for the current
     * user, so mCurrentUser must be set before this runs.
     */
    private ArrayList<UserTableFileSizeInfo> countTotalFileSizeForSyncTables(ArrayList<String> tables) {
        ArrayList<UserTableFileSizeInfo> vibDataRestrictedTablesResult = new ArrayList<>();
        for (String table : tables) {
            switch (table) {
                case "vibValueData":
                    vibDataRestrictedTablesResult.add(
                            new UserTableFileSizeInfo(
                                    "vibValueData",
                                    SyncHelper.getCountTotalFileSize_VibValueData(this, mCurrentUser)));
                    break;
                case "imageValue":
                    vibDataRestrictedTablesResult.add(
                            new UserTableFileSizeInfo(
                                    "imageValue",
                                    SyncHelper.getCountTotalFileSize_ImageValue(this, mCurrentUser)));
                    break;
                case "structureData":
                    vibDataRestrictedTablesResult.add(
                            new UserTableFileSizeInfo(
                                    "structureData",
                                    SyncHelper.getCountTotalFileSize_StructureData(this, mCurrentUser)));
                    break;
            }
        }
        return vibDataRestrictedTablesResult;
    }

    /**
     * Writes the given files into a fresh archive at maximum compression, overwriting any earlier
     * archive at that path. Each source file is deleted right after it is compressed, or marked
     * for deletion at exit if the delete fails. The notification counts from one, so three files
     * show "1 of 3", "2 of 3" and "3 of 3".
     */
    private void createSynchronizationArchive(File syncZipFile, ArrayList<File> syncDataFiles) throws IOException {
        int i = 1;
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(syncZipFile)))) {
            zos.setLevel(Deflater.BEST_COMPRESSION);

            for (File clientFile : syncDataFiles) {
                compressFile(zos, clientFile);
                if (!clientFile.delete()) {
                    clientFile.deleteOnExit();
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    mNotificationManager.notify(SYNC_SERVICE_NOTIFICATION,
                            getServiceNotification(
                                    getString(R.string.vib_01_data_sync),
                                    String.format(Locale.getDefault(), "Compressing files: %d of %d", i, syncDataFiles.size()),
                                    true,
                                    false,
                                    i,
                                    syncDataFiles.size()
                            ));
                }
                i++;
            }
        }
        // The try-with-resources block has closed the stream by this point, so the logged length
        // is the final archive size.
        Log.i(TAG, "Compression done, " + FilenameUtils.getBaseName(syncZipFile.getName()) +
                " " + syncZipFile.length() + " bytes, uploading file to server");
    }

    /**
     * syncDirectory must end with a separator, because the placeholder path is built by plain
     * string concatenation. The result holds the export file of each listed table for which
     * SyncHelper returned a file, plus every file in the directory whose name starts with
     * "client_".
     */
    private ArrayList<File> exportSyncData(ArrayList<String> tables, String syncDirectory) throws IOException {
        ArrayList<File> result = new ArrayList<>();
        for (int i = 0; i < tables.size(); i++) {
            String table = tables.get(i);
            Log.i(TAG, "   > " + table);
            File tableSyncFile = SyncHelper.exportTableForSync(table, this, mCurrentUser, syncDirectory);
            if (tableSyncFile != null) {
                result.add(tableSyncFile);
            }
        }
        File[] clientFiles = new File(syncDirectory).listFiles();
        if (clientFiles != null) {
            for (final File clientFile : clientFiles) {
                if (clientFile != null && clientFile.exists() && clientFile.getName().startsWith("client_")) {
                    result.add(clientFile);
                }
            }
        }

        // When nothing was exported, a small placeholder text file is added so the archive that
        // gets uploaded is never empty.
        if (result.size() == 0) {
            File readMeFile = new File(syncDirectory + "ReadMe.txt");
            try (FileOutputStream stream = new FileOutputStream(readMeFile)) {
                stream.write("Just a dummy content".getBytes());
            }
            result.add(readMeFile);
        }
        return result;
    }

    /**
     * Splits the pending rows of one file-backed table into groups whose attached files total
     * under 5 MB, and exports each group through SyncHelper into a list of files. A row adds to
     * the running total only when it is new, changed or has a negative ID and its content is a
     * path to an existing file. The row that brings the total to 5 MB or more triggers export of
     * the rows gathered before it, and then the total restarts at zero.
     */
    private ArrayList<ArrayList<File>> exportSyncDataBlocks(String table, String syncDirectory, UserBLL userBll) throws IOException {
        ArrayList<ArrayList<File>> result = new ArrayList<>();
        ArrayList<ImageValueModel> imageRecords;
        ArrayList<StructureDataModel> structureDataRecords;
        ArrayList<VibValueDataModel> vibValueDataRecords;
        ArrayList<File> tableSyncFiles;
        ArrayList<ImageValueModel> imageValuesBlock;
        ArrayList<StructureDataModel> structureDataBlock;
        ArrayList<VibValueDataModel> vibValueDataBlock;
        long blockSize;
        boolean isValid;
        File readMeFile;
        switch (table) {
            case "structureData":
                structureDataRecords = userBll.getStructureDataList();
                structureDataBlock = new ArrayList<>();
                blockSize = 0;
                for (StructureDataModel rec : structureDataRecords) {
                    isValid = true;
                    // Rows that are unchanged, or already synced with a non-negative ID, add
                    // nothing to the total but are still placed in the current block.
                    if (rec.isNew() || rec.isChanged() || rec.getStructureDataID() < 0) {
                        // Content that is null or empty, starts with "{" or ends with "}" is
                        // treated as inline data rather than a file path, so no file size is added
                        // for it.
                        if (rec.getFileContent() == null || rec.getFileContent().isEmpty()
                                || rec.getFileContent().startsWith("{") || rec.getFileContent().endsWith("}")) {
                            isValid = false;
                        }

                        if (isValid) {
                            File structureDataFile = new File(rec.getFileContent());
                            if (structureDataFile.exists()) {
                                blockSize += FileUtils.sizeOf(structureDataFile);
                            }
                        }
                    }

                    // Float division of the byte total. With 3 MB and 1.5 MB files the total is
                    // 4.5 MB after the second row, which stays in the block. A third 1 MB file
                    // reaches 5.5 MB and makes the first two rows be exported as a block.
                    if (blockSize / MEGABYTES < MAX_MEGABYTES) {
                        structureDataBlock.add(rec);
                        continue;
                    }

                    // The export helper writes this block's rows and files into syncDirectory and
                    // returns the files to upload.
                    tableSyncFiles = SyncHelper.getDataForSync_StructureData(structureDataBlock, syncDirectory);
                    // A block whose export produced no files still gets the placeholder, so each
                    // block archive has at least one entry. The placeholder path is the same for
                    // every block and its file is overwritten each time.
                    if (tableSyncFiles.size() == 0) {
                        readMeFile = new File(syncDirectory + "ReadMe.txt");
                        try (FileOutputStream stream = new FileOutputStream(readMeFile)) {
                            stream.write("Just a dummy content".getBytes());
                        }
                        tableSyncFiles.add(readMeFile);
                    }
                    result.add(tableSyncFiles);
                    // The block list and the running total are reused for the next group, so both
                    // are reset after the exported file list is stored.
                    structureDataBlock.clear();
                    blockSize = 0;
                }
                break;
            case "vibValueData":
                vibValueDataRecords = userBll.getVibValueDataList();
                vibValueDataBlock = new ArrayList<>();
                blockSize = 0;
                for (VibValueDataModel rec : vibValueDataRecords) {
                    isValid = true;
                    // Same selection rule as the structureData branch, applied to the vibration
                    // data content path.
                    if (rec.isNew() || rec.isChanged() || rec.getVibValueDataID() < 0) {
                        if (rec.getDataContent() == null || rec.getDataContent().isEmpty()
                                || rec.getDataContent().startsWith("{") || rec.getDataContent().endsWith("}")) {
                            isValid = false;
                        }
                        if (isValid) {
                            File vibValueDataFile = new File(rec.getDataContent());
                            if (vibValueDataFile.exists()) {
                                blockSize += FileUtils.sizeOf(vibValueDataFile);
                            }
                        }
                    }
                    // Same 5 MB boundary as the structureData branch.
                    if (blockSize / MEGABYTES < MAX_MEGABYTES) {
                        vibValueDataBlock.add(rec);
                        continue;
                    }

                    tableSyncFiles = SyncHelper.getDataForSync_VibValueData(vibValueDataBlock, syncDirectory);
                    // Same placeholder fallback as the structureData branch, so a vibration data
                    // block is never uploaded as an empty archive.
                    if (tableSyncFiles.size() == 0) {
                        readMeFile = new File(syncDirectory + "ReadMe.txt");
                        try (FileOutputStream stream = new FileOutputStream(readMeFile)) {
                            stream.write("Just a dummy content".getBytes());
                        }
                        tableSyncFiles.add(readMeFile);
                    }
                    result.add(tableSyncFiles);
                    vibValueDataBlock.clear();
                    blockSize = 0;
                }
                break;
            case "imageValue":
                imageRecords = userBll.getImageValueList();
                imageValuesBlock = new ArrayList<>();
                blockSize = 0;
                for (ImageValueModel rec : imageRecords) {
                    isValid = true;
                    // Same selection rule, applied to the image data path.
                    if (rec.isNew() || rec.isChanged() || rec.getImageValueID() < 0) {
                        if (rec.getImageData() == null || rec.getImageData().isEmpty()
                                || rec.getImageData().startsWith("{") || rec.getImageData().endsWith("}")) {
                            isValid = false;
                        }

                        if (isValid) {
                            File imageFile = new File(rec.getImageData());
                            if (imageFile.exists()) {
                                blockSize += FileUtils.sizeOf(imageFile);
                            }
                        }
                    }

                    if (blockSize / MEGABYTES < MAX_MEGABYTES) {
                        imageValuesBlock.add(rec);
                        continue;
                    }

                    tableSyncFiles = SyncHelper.getDataForSync_ImageValue(imageValuesBlock, syncDirectory);
                    // Same placeholder fallback as the other two branches.
                    if (tableSyncFiles.size() == 0) {
                        readMeFile = new File(syncDirectory + "ReadMe.txt");
                        try (FileOutputStream stream = new FileOutputStream(readMeFile)) {
                            stream.write("Just a dummy content".getBytes());
                        }
                        tableSyncFiles.add(readMeFile);
                    }
                    result.add(tableSyncFiles);
                    imageValuesBlock.clear();
                    blockSize = 0;
                }
                break;
            // Any other table name returns an empty list, so runSequentialSyncForTable then
            // uploads no blocks for it.
            default:
                break;
        }
        return result;
    }

    /**
     * Recreates the notification channel on every service start. An existing channel's settings
     * cannot be changed by the app, so deleting it first lets the no-vibration, no-sound and
     * magenta-light settings take effect. The initializing notification is shown only when the
     * notification permission is granted, and the wake lock is only created here; it is acquired
     * per intent.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mSettings = new ActivityHelper(this);
        mNotificationManager = NotificationManagerCompat.from(this);

        String name = "Sync";
        int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHAN, name, importance);
        chan.enableVibration(false);
        chan.enableLights(true);
        chan.setLightColor(Color.MAGENTA);
        chan.setSound(null,null);

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.deleteNotificationChannel(NOTIFICATION_CHAN);
            notificationManager.createNotificationChannel(chan);
            notificationManager.getNotificationChannel(NOTIFICATION_CHAN).setSound(null,null);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            mNotificationManager.notify(SYNC_SERVICE_NOTIFICATION,
                    getServiceNotification(
                            getString(R.string.vib_01_data_sync),
                            getString(R.string.sync_service_initalizing),
                            false,
                            false,
                            0,
                            0
                    ));
        }

        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VibCloud:MyWakeLock");
        }
    }

    /**
     * Removes the sync notification when the service stops. finally in onHandleIntent also cancels
     * it, so it is cleared even while the service lives on between queued intents.
     */
    @Override
    public void onDestroy() {
        mNotificationManager.cancel(SYNC_SERVICE_NOTIFICATION);
        super.onDestroy();
    }

    /**
     * Builds the status notification on the sync channel. The progress bar is added only when
     * showProgress is set, with indeterminateProgress giving a spinner instead of a bar. Tapping
     * the notification opens MainActivity. Request code 0 means each call maps to the same
     * PendingIntent, and FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
     */
    private Notification getServiceNotification(String title, String text, boolean showProgress, boolean indeterminateProgress, int progressVal, int max) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHAN);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_sync_in_progress);
        if (showProgress) {
            builder.setProgress(max, progressVal, indeterminateProgress);
        }
        builder.setContentIntent(
                PendingIntent.getActivity(
                        this,
                        0,
                        new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_IMMUTABLE));

        return builder.build();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        mWakeLock.acquire(1_800_000L); // Acquire the wake lock with a timeout of 30 minutes (1,800,000 ms)
        try {
            Bundle extras = intent.getExtras();
            UserBLL bll;
            // A missing key throws, and the outer catch turns that into a SyncError broadcast. A
            // key present with a null value is handled separately below, with its own log and
            // return.
            if (extras != null && extras.containsKey(ARG_CURRENT_USER)) {
                mCurrentUser = extras.getParcelable(ARG_CURRENT_USER);
            } else {
                throw new RuntimeException("Current user must be provided!");
            }

            if (mCurrentUser == null) {
                Log.e(TAG, "Don't know which user to synchronize!");
                broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.SyncError");
                return;
            }

            // Each username has its own temp directory. Leftovers from an earlier run are removed
            // before any export, so stale server_ or client_ files cannot be picked up by this
            // run.
            File tempDir = StorageUtils.getTempDirectory(this, mCurrentUser.getUsername());
            Log.i(TAG, "Initialization and cleanup of temp directory");
            File[] tempFiles = tempDir.listFiles();
            if (tempFiles != null && tempFiles.length > 0) {
                Log.i(TAG, "Performing sync temp directory cleanup...");
                int retryCount;
                // Each leftover entry is deleted. When a delete fails, it is retried every 500 ms,
                // and for a directory the direct children are force-deleted first so the directory
                // can become empty. After five failed retries, about 2.5 seconds, an exception
                // ends the run with SyncError.
                for (final File tempFile : tempFiles) {
                    if (tempFile == null || tempFile.delete()) {
                        if (tempFile != null) {
                            Log.i(TAG, "File " + tempFile.getName() + " deleted successfully!");
                        }
                        continue;
                    }
                    Log.e(TAG, "Error deleting file: " + tempFile.getName() + " - RETRYING...");
                    retryCount = 0;
                    while (tempFile.exists() && !tempFile.delete()) {
                        Thread.sleep(500);
                        if (tempFile.isDirectory()) {
                            File[] dirFiles = tempFile.listFiles();
                            for (File dirFile : dirFiles) {
                                if (dirFile == null || !dirFile.exists()) {
                                    continue;
                                }
                                FileUtils.forceDelete(dirFile);
                            }
                        }
                        retryCount++;
                        if (retryCount >= 5) {
                            Log.e(TAG, "Error deleting file: " + tempFile.getName() + " synchronization will be terminated!");
                            throw new Exception("Error deleting files, can't perform sync");
                        }
                    }
                }
            }

            Log.i(TAG, "Checking connection to server " + RestMethods.getBaseUrl(this));
            // No database work is done until the server answers. If it cannot be reached, the run
            // stops with a NoConnection broadcast.
            if (!AppTools.waitForInternet(this, RestMethods.getBaseUrl(this), 3)) {
                Log.i(TAG, "Unable to establish connection with server: " +
                        RestMethods.getBaseUrl(this) +
                        ", there is no internet connection or the requested server is down!");
                broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.NoConnection");
                return;
            }

            bll = new UserBLL(SyncService.this, mCurrentUser);

            // The integrity check only reports: rows whose file path points to a missing or empty
            // file are logged and sent to logError, and the sync still continues. Deleted rows and
            // rows without a path are not checked.
            Log.i(TAG, "Running data integrity check...");
            ArrayList<VibValueDataModel> vibDataRecords = bll.getVibValueDataList();
            ArrayList<ImageValueModel> imageDataRecords = bll.getImageValueList();
            ArrayList<StructureDataModel> structureDataRecords = bll.getStructureDataList();

            ArrayList<VibValueDataModel> missingVibFiles = new ArrayList<>();
            ArrayList<ImageValueModel> missingImageFiles = new ArrayList<>();
            ArrayList<StructureDataModel> missingStructureFiles = new ArrayList<>();

            for (final VibValueDataModel record : vibDataRecords) {
                if (record.isDeleted()) {
                    continue;
                }
                if (record.getDataContent() != null && !record.getDataContent().isEmpty()) {
                    File file = new File(record.getDataContent());
                    if (!file.exists() || file.length() == 0) {
                        missingVibFiles.add(record);
                    }
                }
            }

            for (final ImageValueModel record : imageDataRecords) {
                if (record.isDeleted()) {
                    continue;
                }
                if (record.getImageData() != null && !record.getImageData().isEmpty()) {
                    File file = new File(record.getImageData());
                    if (!file.exists() || file.length() == 0) {
                        missingImageFiles.add(record);
                    }
                }
            }

            for (final StructureDataModel record : structureDataRecords) {
                if (record.isDeleted()) {
                    continue;
                }
                if (record.getFileContent() != null && !record.getFileContent().isEmpty()) {
                    File file = new File(record.getFileContent());
                    if (!file.exists() || file.length() == 0) {
                        missingStructureFiles.add(record);
                    }
                }
            }

            if (missingVibFiles.size() + missingImageFiles.size() + missingStructureFiles.size() > 0) {
                if (missingVibFiles.size() > 0) {
                    Log.w(TAG, String.format("Found %d missing files for VIB parameter", missingVibFiles.size()));
                    for (VibValueDataModel record1 : missingVibFiles) {
                        Log.w(TAG, String.format("MISSING VibValueData - %s", record1.toJSON().toString()));
                    }
                }
                if (missingImageFiles.size() > 0) {
                    Log.w(TAG, String.format("Found %d missing files for IMG parameter", missingImageFiles.size()));
                    for (ImageValueModel record1 : missingImageFiles) {
                        Log.w(TAG, String.format("MISSING ImageValue - %s", record1.toJSON().toString()));
                    }
                }
                if (missingStructureFiles.size() > 0) {
                    Log.w(TAG, String.format("Found %d missing files for Structure Data (Structure Identification)", missingStructureFiles.size()));
                    for (StructureDataModel record1 : missingStructureFiles) {
                        Log.w(TAG, String.format("MISSING StructureData - %s", record1.toJSON().toString()));
                    }
                }
                AppTools.logError(new RuntimeException("Missing files related to records in the database!"));
            }

            Log.i(TAG, "Initializing synchronization for user: " + mCurrentUser.getUsername());
            Log.i(TAG, "Checking service version: " + RestMethods.getBaseUrl(this));
            // The server returns its version as a value parsed with Integer.parseInt, so a
            // non-numeric value throws and ends in SyncError. Any version other than 75 stops the
            // run with WrongServiceVersion. BeginSync is broadcast only after a match.
            final DynamicMessage versionQueryResponse = RestMethods.getVersion(this);
            if (!versionQueryResponse.getIsError() && versionQueryResponse.getCode() == MessageCodes.NoError) {
                int serviceVersion = Integer.parseInt(versionQueryResponse.getValue().toString());
                if (serviceVersion != 75) {
                    Log.i(TAG, String.format("Different app and service versions, user needs to update the app. (App: %s; Server: %s",
                            75,
                            serviceVersion));
                    broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.WrongServiceVersion", null);
                    return;
                }
                Log.i(TAG, "Service version " + serviceVersion + " match.");
                broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.BeginSync");
            } else {
                Log.e(TAG, "Error retrieving WEB API version information: " + versionQueryResponse.getMessage());
                broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.ConnectionError");
                return;
            }



            // Removes new parameter value instances that have nothing to upload. These are
            // instances whose vibration value is also new, has no comment and has no vibration
            // data rows. For each one, the vibration value row is deleted before its instance row.
            // Instances that are not new, or that have no vibration value, are left alone.
            ArrayList<ParameterValueInstanceModel> paramInstances = bll.getParameterValueInstancesForSync();
            VibValueModel vibValue;
            for (ParameterValueInstanceModel rec : paramInstances) {
                if (!rec.isNew()) {
                    continue;
                }

                vibValue = bll.getVibValuePerInstance(rec.getParameterValueInstanceID());
                if (vibValue == null) {
                    continue;
                }

                if (!vibValue.isNew()) {
                    continue;
                }

                if ((vibValue.getComment() != null && !vibValue.getComment().isEmpty())) {
                    continue;
                }

                ArrayList<VibValueDataModel> vibValueData = bll.getVibValueDataPerVibValueID(vibValue.getVibValueID());
                if (vibValueData.size() != 0) {
                    continue;
                }

                bll.delete("vibValue", "VibValueID", vibValue.getVibValueID());
                bll.delete("parameterValueInstance", "ParameterValueInstanceID", rec.getParameterValueInstanceID());
            }

            // This runs before the sums are calculated, so rows flagged as changed are counted in
            // the RowVer totals sent to the server.
            Log.i(TAG, "Making sure RowVer column is set to 1 if isChanged flag is set to true");
            bll.updateRowVerColumnsForChangedRecords();

            Log.i(TAG, "Calculating RowVer sums for sync tables");
            ArrayList<String> syncTables = UserTables.getTablesHierarchical();
            // Row version sums are computed for every sync table in hierarchical order. The server
            // compares them with its own to decide which tables need syncing.
            RowVerSums rowVerSum = bll.getRowVerSums(syncTables.toArray(new String[0]));
            JSONArray tablesJSON = new JSONArray(syncTables);

            DynamicMessage postSyncResponse;

            Log.i(TAG, "Negotiating sync plan with server...");
            postSyncResponse = RestMethods.postSync(
                    this,
                    mCurrentUser,
                    rowVerSum.toJSON(syncTables),
                    tablesJSON);

            // Codes 2 and 1 both trigger one re-login with the stored password, decrypted with the
            // default key. Code 2 is logged with the public-key-expired text and any other code
            // with the wrong-credentials text. After a successful login, the account is reloaded
            // from settings and the negotiation is sent once more.
            if (postSyncResponse.getCode() == 2 || postSyncResponse.getCode() == 1) {
                Log.i(TAG, String.format(
                        "Synchronization interrupted for user %s on mInstance %s\r\n" +
                                "Server returned status '%s', returned message value is '%s'\r\n" +
                                "->Attempting to re-authenticate...",
                        mCurrentUser.getUsername(),
                        mCurrentUser.getInstancesID(),
                        postSyncResponse.getCode() == 2
                                ? getString(R.string.message_code_public_key_expired)
                                : getString(R.string.message_code_wrong_credentials),
                        postSyncResponse.getValue() == null
                                ? "<NULL>'"
                                : postSyncResponse.getValue()));

                LoginRequest loginRequest = new LoginRequest(this,
                        mCurrentUser.getUsername(),
                        BlowfishCipher.decryptWithDefaultKey(mCurrentUser.getPassword()),
                        "");
                postSyncResponse = loginRequest.execute();
                // Login failure codes: 1 broadcasts AuthenticationFailed, 7 broadcasts
                // AccountExpired, and any other non-zero code is logged and also reported as
                // AuthenticationFailed.
                if (postSyncResponse.getCode() != 0) {
                    if (postSyncResponse.getCode() == 1) {
                        broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.AuthenticationFailed", null);
                    } else if (postSyncResponse.getCode() == 7) {
                        broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.AccountExpired", null);
                    } else {
                        Log.i(TAG, String.format("Authentication unsuccessful, server returned '%s'",
                                MessageCodes.getMessageText(postSyncResponse.getCode(), false)));
                        broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.AuthenticationFailed", null);
                    }
                    return;
                }

                Log.i(TAG, "Authentication successful. Retrying synchronization.");
                mCurrentUser = mSettings.getCurrentAccount();
                postSyncResponse = RestMethods.postSync(
                        this,
                        mCurrentUser,
                        rowVerSum.toJSON(syncTables),
                        tablesJSON);
            } else if (postSyncResponse.getCode() == 7) { //EXP_ACCOUNT
                broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.AccountExpired", null);
                return;
            }

            // This checks the first response, or the retried one after a re-login. NoDataForSync
            // ends the run normally with EndSyncNoChanges, and every other error code ends it with
            // SyncError.
            if (postSyncResponse.getCode() != MessageCodes.NoError) {
                if (postSyncResponse.getCode() == MessageCodes.NoDataForSync) {
                    Log.i(TAG, "There is no data for synchronization!");
                    broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.EndSyncNoChanges");
                } else {
                    Log.i(TAG, String.format("Aborting synchronization: '%s'",
                            MessageCodes.getMessageText(postSyncResponse.getCode(), false)));
                    broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.SyncError");
                }
                return;
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                mNotificationManager.notify(SYNC_SERVICE_NOTIFICATION,
                        getServiceNotification(
                                getString(R.string.vib_01_data_sync),
                                "Syncing data with Cloud",
                                true,
                                true,
                                0,
                                0
                        ));
            }
            ArrayList<String> tables;
            Gson gson = new Gson();
            Type typeOfParam = new TypeToken<ArrayList<String>>() {
            }.getType();

            // A successful negotiation returns a JSON array of table names, parsed with Gson into
            // a list of strings. An empty list ends the run with EndSyncNoChanges.
            String tablesPostResult = postSyncResponse.getValue().toString();
            Log.i(TAG, "Tables for sync: " + tablesPostResult);
            tables = gson.fromJson(tablesPostResult, typeOfParam);

            if (tables.isEmpty()) {
                Log.i(TAG, "There are no changes to be synchronized");
                broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.EndSyncNoChanges");
                return;
            }

            Log.i(TAG, "There are " + tables.size() + " tables to be synchronized.");
            // The plan groups the tables into levels, which are processed in index order. Each
            // level is uploaded and answered before the next one starts, and empty or null levels
            // are skipped.
            ArrayList<ArrayList<String>> syncPlan = UserTables.generateSyncPlan(tables);
            ArrayList<String> syncLevelTables;
            ArrayList<File> tableSyncDataFiles;
            DynamicMessage postResponse;
            for (int i = 0; i < syncPlan.size(); i++) {
                syncLevelTables = syncPlan.get(i);
                if (syncLevelTables == null || syncLevelTables.isEmpty()) {
                    continue;
                }
                Log.i(TAG, "Level " + i + " tables:");
                // Only the three file-backed tables are measured, and only when they appear in the
                // current level.
                if (!getSpecialTablesFromSyncPlan(syncLevelTables).isEmpty()) {
                    ArrayList<UserTableFileSizeInfo> result =
                            countTotalFileSizeForSyncTables(
                                    getSpecialTablesFromSyncPlan(syncLevelTables));

                    for (UserTableFileSizeInfo info : result) {
                        // Byte total to megabytes. For example, 12,582,912 bytes gives 12.0 MB,
                        // which exceeds 5 and makes the table go through block-by-block upload
                        // first. Exactly 5.0 MB does not.
                        float fileSizeMB = info.totalFileSize / (MEGABYTES);
                        Log.i(TAG, "Table: " + info.table + " > size: " + fileSizeMB + " MB");
                        if (fileSizeMB > MAX_MEGABYTES) {
                            Log.i(TAG, "    Size larger than 5.0MB, will be synced in multiple passes!");
                            final DynamicMessage fileBlockResult = runSequentialSyncForTable(
                                    info.table,
                                    tempDir.getPath() + File.separator,
                                    bll
                            );
                            // NoDataForSync removes the table from the level list, so the
                            // level-wide export below skips it. On success the table stays in the
                            // list and is exported again with the rest of the level.
                            // WrongCredentials, archive-deletion failure, hash failure and any
                            // other code end the run.
                            if (fileBlockResult.getCode() != MessageCodes.NoError) {
                                switch (fileBlockResult.getCode()) {
                                    case MessageCodes.WrongCredentials:
                                        broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.AuthenticationFailed", null);
                                        return;
                                    case MessageCodes.NoDataForSync:
                                        syncLevelTables.remove(info.table);
                                        break;
                                    case MessageCodes.AndroidOnly_UnableToDeleteServerZipFile:
                                    case MessageCodes.AndroidOnly_FileHashValidationFailure:
                                        broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.SyncError", null);
                                        return;
                                    default:
                                        Log.i(TAG, String.format("Aborting synchronization: '%s'",
                                                MessageCodes.getMessageText(fileBlockResult.getCode(), false)
                                        ) + " " + fileBlockResult.getMessage());
                                        broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.SyncError", null);
                                        return;
                                }
                            }
                        }
                    }
                }
                // Exports every remaining table of the level plus any client_ files into the temp
                // directory, then uploads them as one archive with multi-pass mode off.
                // runSyncForTables receives the directory path without a trailing separator,
                // because it adds its own "/" to build the archive names.
                tableSyncDataFiles = exportSyncData(syncLevelTables, tempDir.getPath() + File.separator);

                postResponse = runSyncForTables(
                        syncLevelTables,
                        tableSyncDataFiles,
                        tempDir.getPath(),
                        false);
                // Same error mapping as the block pass, except that NoDataForSync just moves on to
                // the next level.
                if (postResponse.getCode() != MessageCodes.NoError) {
                    switch (postResponse.getCode()) {
                        case MessageCodes.WrongCredentials:
                            broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.AuthenticationFailed", null);
                            return;
                        case MessageCodes.NoDataForSync:
                            // Pomijamy, nie ma co pytać
                            break;
                        case MessageCodes.AndroidOnly_UnableToDeleteServerZipFile:
                        case MessageCodes.AndroidOnly_FileHashValidationFailure:
                            broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.SyncError", null);
                            return;
                        default:
                            Log.i(TAG, String.format("Aborting synchronization: '%s'", MessageCodes.getMessageText(postResponse.getCode(), false)) + " " + postResponse.getMessage());
                            broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.SyncError", null);
                            return;
                    }
                }
            }

            Log.i(TAG, "Compacting user database...");
            // The database is compacted only after every level has been applied. EndSync is then
            // broadcast before the temp directory is removed, so receivers hear of the end while
            // cleanup is still running.
            bll.vacuum();
            Log.i(TAG, "User database compacted.");

            broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.EndSync");

            Log.i(TAG, "Cleaning up temp directory...");
            AppTools.deleteRecursively(tempDir);
            Log.i(TAG, "Temp directory cleanup successful");

        } catch (Exception e) {
            AppTools.logError(e);
            Log.e(TAG, "Error occurred in onHandleIntent() function", e);
            broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.SyncError");
        } finally {
            // Reached after every run, including early returns and caught exceptions.
            Log.i(TAG, "End sync");
            mNotificationManager.cancel(SYNC_SERVICE_NOTIFICATION);
            // The timeout given to acquire may already have released the lock, hence the isHeld
            // check. Any release error is ignored so that it cannot replace the real outcome of
            // the run.
            try {
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            } catch(Exception ignore) {}
        }
    }

    /**
     * Picks the file-backed tables present in a level. The order is fixed as structureData,
     * imageValue, vibValueData, whatever their order in the plan, so their block uploads also run
     * in that order.
     */
    private ArrayList<String> getSpecialTablesFromSyncPlan(ArrayList<String> syncPlanTables) {
        ArrayList<String> result = new ArrayList<>();
        if (syncPlanTables.contains("structureData")) {
            result.add("structureData");
        }
        if (syncPlanTables.contains("imageValue")) {
            result.add("imageValue");
        }
        if (syncPlanTables.contains("vibValueData")) {
            result.add("vibValueData");
        }
        return result;
    }

    /**
     * Uploads one table in size-limited blocks, one archive per block, with multi-pass mode on.
     * Files of a block are deleted only after that block syncs without error. The loop goes on to
     * the next block after a failed one, and the caller receives the response of the last block
     * processed.
     */
    private DynamicMessage runSequentialSyncForTable(String table, String tempDir, UserBLL userBll) throws Exception {
        ArrayList<ArrayList<File>> fileBlocks = exportSyncDataBlocks(table, tempDir, userBll);
        DynamicMessage runSyncForTablesResponse = null;
        int counter = 1;
        for (ArrayList<File> block : fileBlocks) {
            Log.i(TAG, "Synchronizing block " + counter + " of " + fileBlocks.size());
            ArrayList<String> currentBlockTable = new ArrayList<>();
            currentBlockTable.add(table);
            for (int i = 0; i < block.size(); i++) {
                // Only the first .json file of a block is renamed, to table_<name>.json in
                // tempDir, replacing any earlier file of that name. A failed rename throws, which
                // ends the run with SyncError in onHandleIntent.
                if ("json".equals(FilenameUtils.getExtension(block.get(i).getPath()))) {
                    File newFile = new File(tempDir + "table_" + table + ".json");
                    if (newFile.exists()) {
                        FileUtils.forceDelete(newFile);
                    }
                    if (block.get(i).renameTo(newFile)) {
                        block.set(i, newFile);
                    } else {
                        throw new Exception("Error renaming file!");
                    }
                    break;
                }
            }
            runSyncForTablesResponse = runSyncForTables(currentBlockTable, block, tempDir, true);
            if (runSyncForTablesResponse.getCode() == MessageCodes.NoError)
            {
                for (File file : block) {
                    if (file.exists()) {
                        FileUtils.forceDelete(file);
                    }
                }
            }
            block.clear();
            counter += 1;
        }
        fileBlocks.clear();
        return runSyncForTablesResponse;
    }

    /**
     * One full exchange with the server: zip the given files, upload them, download the server's
     * reply archive, check its hash, confirm the transfer in the background, unzip, and apply
     * every server_*.json file to the database. The temp directory is created if it is missing. An
     * error at any step is returned as the message instead of thrown, except for I/O, crypto and
     * JSON exceptions.
     */
    private DynamicMessage runSyncForTables(ArrayList<String> tables, ArrayList<File> tableBlockSyncDataFiles, String tempDir, boolean multiPassSyncMode) throws
            IOException,
            InterruptedException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {

        JSONObject jsonObject;

        File tempDirFile = new File(tempDir);
        if (!tempDirFile.exists()) {
            tempDirFile.mkdirs();
        }

        Log.i(TAG, "Compressing total of " + tableBlockSyncDataFiles.size() + " files.");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            mNotificationManager.notify(SYNC_SERVICE_NOTIFICATION,
                    getServiceNotification(
                            getString(R.string.vib_01_data_sync),
                            "Compressing files: 0 of " + tableBlockSyncDataFiles.size(),
                            true,
                            false,
                            0,
                            tableBlockSyncDataFiles.size()
                    ));
        }

        // The archive name is fixed, so each call overwrites the previous archive in the same
        // directory.
        File syncZipFile = new File(tempDir + "/sync_data.zip");
        createSynchronizationArchive(syncZipFile, tableBlockSyncDataFiles);
        DynamicMessage postSyncDataMessage = putSyncData(syncZipFile, tables, multiPassSyncMode);
        if (postSyncDataMessage.getCode() != MessageCodes.NoError) {
            return postSyncDataMessage;
        }
        // A successful upload must carry the download details. Without them, the message becomes
        // error code 999, keeping the server's text if there is any. Callers' default branch then
        // logs it and aborts.
        if (postSyncDataMessage.getValue() == null) {
            postSyncDataMessage.setMessage(
                    postSyncDataMessage.getMessage() == null ||
                            postSyncDataMessage.getMessage().isEmpty() ?
                            "Download token information is not returned by the server!" :
                            postSyncDataMessage.getMessage());
            postSyncDataMessage.setCode(999);
            postSyncDataMessage.setIsError(true);
            return postSyncDataMessage;
        }
        Log.i(TAG, "Upload complete");

        // The upload response value is a JSON object with downloadToken, fileSize and hash. A
        // missing key throws JSONException out of this method.
        jsonObject = new JSONObject(postSyncDataMessage.getValue().toString());
        String downloadToken = jsonObject.getString("downloadToken");
        int fileSize = jsonObject.getInt("fileSize");
        String fileHash = jsonObject.getString("hash");
        File zipFile = new File(tempDir + "/server_data.zip");

        Log.i(TAG, String.format("Downloading sync data file with id '%s', total file size: %s bytes, hash: %s", downloadToken, fileSize, fileHash));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            mNotificationManager.notify(SYNC_SERVICE_NOTIFICATION,
                    getServiceNotification(
                            getString(R.string.vib_01_data_sync),
                            getString(R.string.download_server_data),
                            true,
                            true,
                            0,
                            100
                    ));
        }

        // Download progress in percent, from current × 100 / total. For example, 3,000 of 12,000
        // bytes gives 25. While the download is retrying, the bar switches to indeterminate.
        postSyncDataMessage = RestMethods.downloadSyncData(this, mCurrentUser, zipFile, downloadToken, (current, total, retrying) -> {
            int progress = (int) ((current * 100) / total);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                mNotificationManager.notify(SYNC_SERVICE_NOTIFICATION,
                        this.getServiceNotification(
                                this.getString(R.string.vib_01_data_sync),
                                this.getString(R.string.download_server_data),
                                true,
                                retrying,
                                progress,
                                100
                        ));
            }
        });

        // An expired session during download gets one re-login. Then the account is reloaded and
        // the same download token is requested again. A failed login returns its own message to
        // the caller.
        if (postSyncDataMessage.getCode() == MessageCodes.WrongCredentials) //Login required
        {
            LoginRequest loginRequest = new LoginRequest(this,
                    mCurrentUser.getUsername(),
                    BlowfishCipher.decryptWithDefaultKey(mCurrentUser.getPassword()),
                    ""
            );

            postSyncDataMessage = loginRequest.execute();
            if (postSyncDataMessage.getCode() != MessageCodes.NoError) {
                return postSyncDataMessage;
            }
            mCurrentUser = mSettings.getCurrentAccount();
            postSyncDataMessage = RestMethods.downloadSyncData(this, mCurrentUser, zipFile, downloadToken, (current, total, retrying) -> {
                int progress = (int) ((current * 100) / total);
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    mNotificationManager.notify(SYNC_SERVICE_NOTIFICATION,
                            this.getServiceNotification(
                                    this.getString(R.string.vib_01_data_sync),
                                    this.getString(R.string.download_server_data),
                                    true,
                                    retrying,
                                    progress,
                                    100
                            ));
                }
            });
        }

        if (postSyncDataMessage.getCode() != MessageCodes.NoError) {
            Log.e(TAG, "Unable to retry, aborting sync.");
            return postSyncDataMessage;
        }

        //Validate the hash now
        Log.i(TAG, "Performing hash validation...");
        // On a hash mismatch, the local upload archive is deleted and the reply archive is
        // downloaded once more. If that deletion fails, the run returns
        // AndroidOnly_UnableToDeleteServerZipFile. If the second hash check also fails, it returns
        // AndroidOnly_FileHashValidationFailure.
        if (!FileHashValidator.validateHash(fileHash, zipFile)) {
            Log.e(TAG, "Downloaded file hash not matching, making another attempt to download the file:");
            try {
                if (!syncZipFile.delete()) {
                    FileUtils.forceDelete(syncZipFile);
                }
            } catch (IOException e) {
                syncZipFile.deleteOnExit();
                Log.e(TAG, "Can't delete server zip file, aborting sync", e);
                AppTools.logError(e);
                postSyncDataMessage.setCode(MessageCodes.AndroidOnly_UnableToDeleteServerZipFile);
                return postSyncDataMessage;
            }
            postSyncDataMessage = RestMethods.downloadSyncData(this, mCurrentUser, zipFile, downloadToken, (current, total, retrying) -> {
                int progress = (int) ((current * 100) / total);
                mNotificationManager.notify(SYNC_SERVICE_NOTIFICATION,
                        this.getServiceNotification(
                                this.getString(R.string.vib_01_data_sync),
                                this.getString(R.string.download_server_data),
                                true,
                                retrying,
                                progress,
                                100
                        ));
            });
            if (postSyncDataMessage.getCode() != MessageCodes.NoError) {
                Log.e(TAG, "Second attempt to download the file failed: " + postSyncDataMessage.getMessage());
                return postSyncDataMessage;
            }
            Log.i(TAG, "Making final attempt for hash validation...");
            if (!FileHashValidator.validateHash(fileHash, zipFile)) {
                Log.e(TAG, "The final attempt to validate the hash failed. Aborting sync!");
                postSyncDataMessage.setCode(MessageCodes.AndroidOnly_FileHashValidationFailure);
                return postSyncDataMessage;
            }
        }

        Log.i(TAG, "Hash validation successful, confirming to server!");
        // Lambdas can capture only effectively final locals, so the account is copied here. This
        // pins the confirmation to the account that did the download, even if a later re-login
        // replaces mCurrentUser.
        AccountsModel oldUser = mCurrentUser;
        // The transfer confirmation runs in the background and is not awaited, so extraction
        // starts at once. It makes up to three tries one second apart, stops at the first NoError,
        // and reports an exception only on the third try.
        Task.callInBackground(() -> {
            int retryCount = 1;
            DynamicMessage deleteFTresponse;
            while (retryCount <= 3) {
                try {
                    if (retryCount > 1) {
                        Log.w(TAG, "Retrying deleteFileTransfer() #" + retryCount);
                    }
                    deleteFTresponse = RestMethods.deleteFileTransfer(this, oldUser, downloadToken);
                    if (deleteFTresponse.getCode() == MessageCodes.NoError) {
                        Log.i(TAG, "Confirmed, file deleted on server.");
                        return null;
                    }
                    Log.e(TAG, deleteFTresponse.getMessage());
                } catch (Exception e) {
                    if (retryCount == 3) {
                        Log.e(TAG, "Error calling file deletion REST api method", e);
                        AppTools.logError(e);
                    }
                }
                retryCount += 1;
                Thread.sleep(1000);
            }
            return null;
        });

        Log.i(TAG, "Extracting server zip file...");
        AppTools.unzip(zipFile, tempDirFile, "readme.txt");
        Log.i(TAG, "Files extracted.");

        // Each server_*.json file is applied in the order listFiles returns, which is not
        // guaranteed to be sorted. The full directory listing is passed along so the attachment
        // helpers can find the extracted data files. The list is taken once, before any server
        // file is deleted.
        File[] serverSyncFiles = tempDirFile.listFiles((dir, name) -> name.matches("server_.*\\.json"));
        File[] syncFiles = tempDirFile.listFiles();
        ArrayList<File> tempFileList = new ArrayList<>(Arrays.asList(syncFiles));
        for (File file : serverSyncFiles) {
            synchronizeFile(file, this, tempFileList);
        }
        return postSyncDataMessage;
    }

    /**
     * Uploads the archive with the list of tables it covers, showing upload percentage in the
     * notification. Only WrongCredentials leads to a re-login and one more upload with the
     * reloaded account. Every other result, and a failed login, is returned unchanged.
     */
    private DynamicMessage putSyncData(File zipFile, ArrayList<String> tables, boolean multiPassSyncMode) throws InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        DynamicMessage result = RestMethods.uploadSyncFile(this, mCurrentUser, zipFile, new JSONArray(tables), (percentCompleted) -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                mNotificationManager.notify(SYNC_SERVICE_NOTIFICATION,
                        this.getServiceNotification(
                                this.getString(R.string.vib_01_data_sync),
                                this.getString(R.string.uploading_device_data),
                                true,
                                false,
                                percentCompleted,
                                100
                        ));
            }
        }, multiPassSyncMode);
        if (result.getCode() != MessageCodes.WrongCredentials) {
            return result;
        }
        Log.i(TAG, String.format(
                "Synchronization interrupted for user %s on mInstance %s\r\n" +
                        "Server returned status '%s', returned message value is '%s'\r\n" +
                        "->Attempting to re-authenticate...",
                mCurrentUser.getUsername(),
                mCurrentUser.getInstancesID(),
                result.getCode() == 2
                        ? getString(R.string.message_code_public_key_expired)
                        : getString(R.string.message_code_wrong_credentials),
                result.getValue() == null
                        ? "<NULL>'"
                        : result.getValue()));

        LoginRequest loginRequest = new LoginRequest(this,
                mCurrentUser.getUsername(),
                BlowfishCipher.decryptWithDefaultKey(mCurrentUser.getPassword()),
                "");

        result = loginRequest.execute();
        if (result.getCode() != MessageCodes.NoError) {
            Log.i(TAG, String.format("Authentication unsuccessful, server returned '%s'",
                    MessageCodes.getMessageText(result.getCode(), false)));
            return result;
        }

        Log.i(TAG, "Authentication successful. Retrying synchronization.");
        mCurrentUser = mSettings.getCurrentAccount();
        return RestMethods.uploadSyncFile(this, mCurrentUser, zipFile, new JSONArray(tables), (percentCompleted) -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                mNotificationManager.notify(SYNC_SERVICE_NOTIFICATION,
                        this.getServiceNotification(
                                this.getString(R.string.vib_01_data_sync),
                                this.getString(R.string.uploading_device_data),
                                true,
                                false,
                                percentCompleted,
                                100
                        ));
            }
        }, multiPassSyncMode);
    }

    /**
     * Applies one server_<table>.json file to the user database. The name gives the table, so
     * server_route.json maps to "route". The JSON array is streamed one object at a time, and each
     * object goes to the matching SyncHelper method inside a single transaction. A file that is
     * not an array throws before the database is opened. Unknown table names are read and then
     * discarded.
     */
    private void synchronizeFile(File syncFile, Context context, ArrayList<File> tempDirFileList) throws IOException {
        Log.i(TAG, "Processing file: " + syncFile.getPath());
        String table = syncFile.getName().replace("server_", "").replace(".json", "");
        JsonFactory jsonFactory = new MappingJsonFactory();
        JsonParser jp = jsonFactory.createJsonParser(syncFile);
        ObjectMapper objectMapper = new ObjectMapper();
        SQLiteDatabase db;

        JsonNode currentNode;

        if (jp.nextToken() != JsonToken.START_ARRAY) {
            jp.close();
            throw new InvalidObjectException("File " + syncFile.getName() + " is invalid, expected an array");
        }
        Log.i(TAG, " -> Synchronizing table: [" + table + "]");
        // Locking on the service instance serializes database writes from this method on this
        // service.
        synchronized (this) {
            UserBLL bll = new UserBLL(context, mCurrentUser);
            try {
                // try-with-resources closes the database once the transaction has ended, and the
                // outer finally closes the parser on every path.
                try (SQLiteDatabase syncTableDb = bll.getDBHelper().getWritableDatabase()) {
                    db = syncTableDb;
                    syncTableDb.beginTransaction();
                    try {
                        // Reading stops at the first token that is not an object start, normally
                        // the closing END_ARRAY.
                        while (jp.nextToken() == JsonToken.START_OBJECT) {
                            currentNode = objectMapper.readTree(jp);
                            switch (table) {
                                case "unitType":
                                    SyncHelper.syncUnitType(db, currentNode);
                                    break;
                                case "unit":
                                    SyncHelper.syncUnit(db, currentNode);
                                    break;
                                case "client":
                                    SyncHelper.syncClient(db, currentNode);
                                    break;
                                case "structure":
                                    SyncHelper.syncStructure(db, currentNode);
                                    break;
                                case "structureStatus":
                                    SyncHelper.syncStructureStatus(db, currentNode);
                                    break;
                                case "structureCriticality":
                                    SyncHelper.syncStructureCriticality(db, currentNode);
                                    break;
                                case "structureIdentification":
                                    SyncHelper.syncStructureIdentification(db, currentNode);
                                    break;
                                case "structureTask":
                                    SyncHelper.syncStructureTask(db, currentNode);
                                    break;
                                case "structureTaskParameter":
                                    SyncHelper.syncStructureTaskParameter(db, currentNode);
                                    break;
                                case "structureTaskNumParamLimit":
                                    SyncHelper.syncStructureTaskNumParamLimit(db, currentNode);
                                    break;
                                case "structureTaskVibParameter":
                                    SyncHelper.syncStructureTaskVibParameter(db, currentNode);
                                    break;
                                case "response":
                                    SyncHelper.syncResponse(db, currentNode);
                                    break;
                                case "responseSet":
                                    SyncHelper.syncResponseSet(db, currentNode);
                                    break;
                                case "numericValue":
                                    SyncHelper.syncNumericValue(db, currentNode);
                                    break;
                                case "dateTimeValue":
                                    SyncHelper.syncDateTimeValue(db, currentNode);
                                    break;
                                case "gpsValue":
                                    SyncHelper.syncGPSValue(db, currentNode);
                                    break;
                                case "responseValue":
                                    SyncHelper.syncResponseValue(db, currentNode);
                                    break;
                                case "textValue":
                                    SyncHelper.syncTextValue(db, currentNode);
                                    break;
                                case "signatureValue":
                                    SyncHelper.syncSignatureValue(db, currentNode);
                                    break;
                                case "vibSignalProcessingSet":
                                    SyncHelper.syncVibSignalProcessingSet(db, currentNode);
                                    break;
                                case "vibValue":
                                    SyncHelper.syncVibValue(db, currentNode);
                                    break;
                                case "vibValueData":
                                    // The attachment tables also get the service, the extracted
                                    // file list and the username, so their helpers can reach the
                                    // data files that came with the archive.
                                    SyncHelper.syncVibValueData(this, db, currentNode, tempDirFileList, mCurrentUser.getUsername());
                                    break;
                                case "imageValue":
                                    SyncHelper.syncImageValue(this, db, currentNode, tempDirFileList, mCurrentUser.getUsername());
                                    break;
                                case "additionalMultimedia":
                                    SyncHelper.syncAdditionalMultimedia(this, db, currentNode, tempDirFileList, mCurrentUser.getUsername());
                                    break;
                                case "assignedInspection":
                                    SyncHelper.syncAssignedInspection(db, currentNode, context);
                                    break;
                                case "route":
                                    SyncHelper.syncRoute(db, currentNode);
                                    break;
                                case "routeParameters":
                                    SyncHelper.syncRouteParameters(db, currentNode);
                                    break;
                                case "routeStructure":
                                    SyncHelper.syncRouteStructure(db, currentNode);
                                    break;
                                case "routeStructureTask":
                                    SyncHelper.syncRouteStructureTask(db, currentNode);
                                    break;
                                case "routeStructureTaskParameter":
                                    SyncHelper.syncRouteStructureTaskParameter(db, currentNode);
                                    break;
                                case "parameterValueInstance":
                                    SyncHelper.syncParameterValueInstance(db, currentNode);
                                    break;
                                case "limitSet":
                                    SyncHelper.syncLimitSet(db, currentNode);
                                    break;
                                case "assetClass":
                                    SyncHelper.syncAssetClass(db, currentNode);
                                    break;
                                case "assetType":
                                    SyncHelper.syncAssetType(db, currentNode);
                                    break;
                                case "structureData":
                                    SyncHelper.syncStructureData(this, db, currentNode, tempDirFileList, mCurrentUser.getUsername());
                                    break;
                                case "userData":
                                    SyncHelper.syncUserData(db, currentNode, mCurrentUser);
                                    // The user-data update is broadcast once for every userData
                                    // record applied.
                                    broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.UpdateUserData");
                                    break;
                                case "defAssetClassClient":
                                    SyncHelper.syncDefAssetClassClient(db, currentNode);
                                    break;
                                case "defCriticalityClient":
                                    SyncHelper.syncDefCriticalityClient(db, currentNode);
                                    break;
                                case "spectralLimitSet":
                                    SyncHelper.syncSpectralLimitSet(db, currentNode);
                                    break;
                                case "spectralLimitSetFreq":
                                    SyncHelper.syncSpectralLimitSetFreq(db, currentNode);
                                    break;
                                case "failtFrequency":
                                    SyncHelper.syncFailtFrequency(db, currentNode);
                                    break;
                                case "structureFaultFrequency":
                                    SyncHelper.syncStructureFaultFrequency(db, currentNode);
                                    break;
                                case "gcfValue":
                                    SyncHelper.syncGCFValue(db, currentNode);
                                    break;
                                case "gcFrequency":
                                    SyncHelper.syncGCFrequency(db, currentNode);
                                    break;
                                case "structureGCFrequency":
                                    SyncHelper.syncStructureGCFrequency(db, currentNode);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Reached only when every record in the file went through, so the file's
                        // changes are committed all together or not at all.
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        Log.e(TAG, "Error synchronizing single record for table " + table, e);
                        AppTools.logError(e);
                    } finally {
                        db.endTransaction();
                    }
                }
            } catch (Exception e) {
                // Failures around the transaction, such as opening the database, broadcast
                // SyncError and are rethrown as IOException. That aborts the rest of
                // runSyncForTables.
                Log.e(TAG, "Error synchronizing table: " + table, e);
                broadcast("eu.soldenix.vibcloud_pro.services.broadcast_actions.SyncError");
                AppTools.logError(e);
                throw new IOException(e);
            } finally {
                jp.close();
            }
        }

        // The server file is deleted before the next round lists the temp directory, so no round
        // reads it again. The outcome is only logged, on the UI thread, so a failed delete does
        // not affect the sync result.
        Task.call(() -> {
            Log.i(TAG, "Deleting file: " + syncFile.getPath());
            FileUtils.forceDelete(syncFile);
            return null;
        }).continueWith(task -> {
            Log.i(TAG, "File " + syncFile.getName() + " deletion " + (task.isFaulted() ? "NOT SUCCESSFUL" : "successful"));
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
