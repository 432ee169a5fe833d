package app.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.VibValueInstancesItem;
import eu.soldenix.vibcloud_pro.services.DynamicMessage;
import eu.soldenix.vibcloud_pro.services.MessageCodes;

import app.rest.RestMethods;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.results.AnalysisData;
import app.results.LoginResult;
import app.dashboard.DashboardData;

import org.json.JSONObject;

import app.util.ConnectionDetector;
import app.util.StorageMigration;
import app.util.AppTools;
import app.util.StorageUtils;
import app.util.Base64Codec;
import app.util.BlowfishCipher;

import bolts.Task;

import androidx.exifinterface.media.ExifInterface;

import app.helpers.ActivityHelper;

import org.apache.commons.io.FileUtils;

/**
 * Static helpers that each wrap their work in a Task.
 */
public abstract class AsyncHelper {
    /**
     * Cache state shared by every checkServerReachable call. It is separate from the fields of
     * InternetCheckTask.
     */
    public static int retryCount = 0;
    public static Date lastCheckTime = null;
    public static Boolean lastResult = null;

    /**
     * Whole seconds from earlier to later, truncated. For example, 4999 ms gives 4. The result
     * is negative when later is before earlier.
     */
    public static long secondsBetween(Date later, Date earlier) {
        long diff = later.getTime() - earlier.getTime();
        return TimeUnit.MILLISECONDS.toSeconds(diff);
    }

    /**
     * Checks if a connection to the server can be established. Unless <code>force</code> is set,
     * a previous result less than 5 seconds old is reused, up to 10 times in a row
     * @param context App activity Context
     * @param force <code>true</code> to always check the connection
     * @return Task state, value is a Boolean representing the connectivity state
     */
    public static Task<Boolean> checkServerReachable(final Context context, boolean force) {
        return Task.callInBackground(() -> {
            ConnectionDetector cd = new ConnectionDetector(context);
            Calendar cal = Calendar.getInstance();
            final Date currTime = cal.getTime();
            // On the first call the window starts now. lastResult is still null then, so a real
            // check runs anyway.
            synchronized (AsyncHelper.class) {
                if (lastCheckTime == null) {
                    lastCheckTime = cal.getTime();
                }
                // The window is measured from the last real check. Within 5 s a cached result is
                // returned ten times, and the eleventh call resets the counter and checks again.
                // retryCount is not reset when the window expires, so reuses count across windows.
                if (!force && lastResult != null && secondsBetween(currTime, lastCheckTime) < 5) {
                    if (retryCount < 10) {
                        retryCount++;
                        return lastResult;
                    }
                    else {
                        retryCount = 0;
                    }
                }
            }
            // Only the host of the base URL is tested, not the full URL.
            final Uri baseUri = Uri.parse(RestMethods.getBaseUrl(context));
            final Boolean checkResult = cd.isReachable(baseUri.getHost());
            // The window restarts only when a real check runs.
            synchronized (AsyncHelper.class) {
                lastCheckTime = currTime;
                lastResult = checkResult;
            }
            return checkResult;
        });
    }

    /**
     * Creates a new value item for a measurement made against a parameter with the ID <code>parameterId</code>
     * @param context App activity Context
     * @param accountsModel Accounts model instance
     * @param parameterId ID of the parameter the measurement is made against
     * @return Task state, value is the newly created value item
     */
    public static Task<VibValueInstancesItem> createNewParameterValueInstance(final Context context, final AccountsModel accountsModel, final int parameterId) {
        return Task.callInBackground(() -> {
            UserBLL userBLL = new UserBLL(context, accountsModel);
            return userBLL.createNewParameterValueInstanceVib(parameterId);
        });
    }

    /**
     * Scales the <code>bitmap</code> image so that it fits into the required size while keeping its aspect ratio
     * @param bitmap Bitmap to resize
     * @param maxWidth Desired image width
     * @param maxHeight Desired image height
     * @return A resized version of <code>bitmap</code> that fits into <code>maxWidth</code> and <code>maxHeight</code>,
     * or <code>bitmap</code> itself if either size is not positive
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // If either size is zero or negative, the same bitmap instance is returned unscaled.
        if (maxHeight > 0 && maxWidth > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;

            // Example: a 4000x3000 bitmap with max 800x800 gives ratios 1.33 and 1.0, so the
            // height becomes 800 / 1.33 = 600, giving 800x600. A 3000x4000 bitmap gives 600x800.
            // Casts truncate, and smaller images are enlarged to fit.
            if (ratioMax > ratioBitmap)
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            else
                finalHeight = (int) ((float) maxWidth / ratioBitmap);

            bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
        }
        return bitmap;
    }

    /**
     * Rotates the <code>image</code> bitmap according to the Exif "Orientation" tag. The resulting
     * image dimensions are then adjusted to match the <code>maxWidth</code> and <code>maxHeight</code>
     * @param image Full size image to rotate and scale
     * @param maxWidth Desired scaled image width
     * @param maxHeight Desired scaled image height
     * @return Task state, value is <code>image</code>, whose file is overwritten with the rotated and
     * scaled version
     */
    public static Task<File> rotateAndResizeImage(File image, int maxWidth, int maxHeight) {
        return Task.callInBackground(() -> {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                // Calculate image dimensions
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), options);
                options = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeFile(image.getPath(), options);
                int scale = 1;

                // Get Exif data to determine rotation
                ExifInterface exifEditor = new ExifInterface(image.getPath());
                // Exif orientation 6, 3 and 8 map to 90, 180 and 270 degrees. Any other value,
                // including the mirrored ones, gets no rotation. A missing tag counts as 1. A
                // non-numeric tag makes Integer.parseInt throw and fails the task.
                String orientationString = exifEditor.getAttribute("Orientation");
                int orientation = orientationString != null
                        ? Integer.parseInt(orientationString)
                        : 1;
                int rotationAngle = 0;
                if (orientation == 6)
                    rotationAngle = 90;
                if (orientation == 3)
                    rotationAngle = 180;
                if (orientation == 8)
                    rotationAngle = 270;

                // Rotate
                Matrix matrix = new Matrix();
                // Rotates about the centre. createBitmap applies the matrix, so width and height
                // swap for 90 and 270.
                matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
                // Use the rotated image
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth / scale, options.outHeight / scale, matrix, true);

                // Scale
                bitmap = scaleBitmap(bitmap, maxWidth, maxHeight);

                // Save to stream and then to file
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Encoding happens in memory first. The original file is opened with append false,
                // so it is truncated only after decoding and scaling succeeded.
                try (FileOutputStream fos = new FileOutputStream(image, false)) {
                    fos.write(baos.toByteArray());
                    fos.flush();
                }
            }

            return image;
        });
    }

    /**
     * Deletes parameter value instance with the id <code>parameterValueInstanceId</code>
     * @param context App activity Context
     * @param accountsModel Accounts model instance
     * @param parameterValueInstanceId ID of the instance to delete
     * @return Task state, value is <code>null</code> if successful
     */
    public static Task<Void> deleteParameterValueInstance(final Context context, final AccountsModel accountsModel, final int parameterValueInstanceId) {
        return Task.callInBackground(() -> {
            UserBLL userBLL = new UserBLL(context, accountsModel);
            // With no vib value, nothing is deleted, not even the instance itself.
            VibValueModel v = userBLL.getVibValuePerInstance(parameterValueInstanceId);
            if (v != null) {
                ArrayList<VibValueDataModel> vvdm = userBLL.getVibValueDataPerVibValueID(v.getVibValueID());
                for (VibValueDataModel vd : vvdm) {
                    if (vd.getDataContent() != null
                            && !vd.getDataContent().isEmpty()
                            && !vd.getDataContent().startsWith("{")
                            && !vd.getDataContent().endsWith("}")
                    ) {
                        File fToDelete = new File(vd.getDataContent());
                        if (fToDelete.exists()) {
                            if (!fToDelete.delete())
                                FileUtils.forceDelete(fToDelete);
                        }
                    }
                }
                // Order: data files, data rows, vib value row, then the instance. Files must come
                // first because their paths are read from the data rows.
                userBLL.deleteVibValueDataAllPerVibValueID(v.getVibValueID());
                userBLL.deleteVibValuePerVibValueID(v.getVibValueID());
                userBLL.deleteParameterValueInstance(parameterValueInstanceId);
            }
            return null;
        });
    }

    /**
     * Deletes instance files and clears the instance's vibration value
     * @param context App activity Context
     * @param accountsModel Accounts model instance
     * @param parameterValueInstanceId ID of the instance whose files are deleted
     * @return Task state, value is <code>null</code> if successful
     */
    public static Task<Void> deleteInstanceFiles(final Context context, final AccountsModel accountsModel, final int parameterValueInstanceId) {
        return Task.callInBackground(() -> {
            UserBLL userBLL = new UserBLL(context, accountsModel);
            // Same cleanup as deleteParameterValueInstance, but the instance and an emptied vib
            // value row are kept.
            VibValueModel v = userBLL.getVibValuePerInstance(parameterValueInstanceId);
            if (v != null) {
                ArrayList<VibValueDataModel> vvdm = userBLL.getVibValueDataPerVibValueID(v.getVibValueID());
                for (VibValueDataModel vd : vvdm) {
                    if (vd.getDataContent() != null
                            && !vd.getDataContent().isEmpty()
                            && !vd.getDataContent().startsWith("{")
                            && !vd.getDataContent().endsWith("}")
                    ) {
                        File fToDelete = new File(vd.getDataContent());
                        if (fToDelete.exists()) {
                            if (!fToDelete.delete())
                                FileUtils.forceDelete(fToDelete);
                        }
                    }
                }
                userBLL.deleteVibValueDataAllPerVibValueID(v.getVibValueID());
                userBLL.clearVibValue(v.getVibValueID());
            }
            return null;
        });
    }

    /**
     * Retrieves a VibValueInstancesItem list for <code>taskId</code> and returns it sorted. The value items without
     * data are moved to the end of the list
     * @param context App activity Context
     * @param accountsModel Accounts model instance
     * @param taskId ID of the task to which the list items belong
     * @return Task state, value is a VibValueInstancesItem list with at least one item
     */
    public static Task<ArrayList<VibValueInstancesItem>> getVibValueInstancesSorted(final Context context, final AccountsModel accountsModel, final int taskId) {
        return Task.callInBackground(() -> {
            UserBLL userBll = new UserBLL(context, accountsModel);
            ArrayList<VibValueInstancesItem> vv = userBll.getVibValueInstanceItemsPerTask(taskId);
            // An empty result gets one newly created instance, so callers always receive at least
            // one item.
            if (vv.size() == 0) {
                vv.add(userBll.createNewParameterValueInstanceVib(taskId));
            }
            ArrayList<VibValueInstancesItem> noData = new ArrayList<>();
            ArrayList<VibValueInstancesItem> withData = new ArrayList<>();

            // A stable split: items keep their relative order within each group.
            for (VibValueInstancesItem vii : vv) {
                if (vii.getCollectedOn() == null)
                    noData.add(vii);
                else
                    withData.add(vii);
            }

            ArrayList<VibValueInstancesItem> result = new ArrayList<>();

            result.addAll(withData);
            result.addAll(noData);

            return result;
        });
    }

    public static Task<AnalysisData> loadStructureDescription(final Context context, final AccountsModel accountsModel, final int assignedInspectionId, final int structureTaskParameterId) {
        return Task.callInBackground(() -> {
            AnalysisData ld = new AnalysisData();
            UserBLL userBll = new UserBLL(context, accountsModel);
            StructureModel structureModel = userBll.getStructurePerStructureTaskParameter(structureTaskParameterId);
            // When no structure is found, the description stays unset.
            if (structureModel != null) {
                ld.setDescription(structureModel.getDescription());
            }
            return ld;
        });
    }

    public static Task<DynamicMessage> syncValue(final Context context, final AccountsModel accountsModel,
                                         final int assignedInspectionId, final int structureTaskParameterId, final int historyCount) {
        return Task.callInBackground(() -> {
            DynamicMessage message = new DynamicMessage();
            ConnectionDetector connectionDetector = new ConnectionDetector(context);
            // Code 1003 is returned without contacting the server.
            if (!connectionDetector.isConnected()) {
                message.setCode(MessageCodes.NoConnection);
                return message;
            }
            message = RestMethods.getAnalysis(context, accountsModel, assignedInspectionId,
                    structureTaskParameterId, historyCount);
            // Only code 1 leads to a new login. Every other code, including success, is returned
            // as is.
            if (message.getCode() != MessageCodes.WrongCredentials) {
                return message;
            }
            // Authentication is required, try to log in again
            DynamicMessage msg = new LoginRequest(context, accountsModel.getUsername(),
                    BlowfishCipher.decryptWithDefaultKey(accountsModel.getPassword()), "").execute();
            // A failed login returns the login message instead of the analysis.
            if (msg.getCode() != MessageCodes.NoError) {
                return msg;
            }

            // Get updated data from server
            return RestMethods.getAnalysis(context, new ActivityHelper(context).getCurrentAccount(),
                    assignedInspectionId, structureTaskParameterId, historyCount);
        });
    }

    /**
     * Update the user's profile data on the server. If <code>changePhoto</code> is <code>true</code>,
     * <code>value</code> is interpreted as path to a file that contains the image data.
     * @param context App activity Context
     * @param accountsModel The <code>AccountsModel</code> instance for the current user
     * @param userDataId ID of the UserDataModel
     * @param value The value used in the call to the server
     * @param changeName <code>true</code> if the user's name is changed
     * @param changePhone <code>true</code> if the user's contact phone number is changed
     * @param changePhoto <code>true</code> if the users profile photo is changed
     * @return Task state, value is the updated UserDataModel, or <code>null</code> if the update failed.
     */
    public static Task<UserDataModel> updateUserProfile(final Context context, final AccountsModel accountsModel,
                                                 final int userDataId, final String value, final boolean changeName,
                                                 final boolean changePhone, final boolean changePhoto
    ) {
        return Task.callInBackground(() -> {
            // Only one change is sent per call. Because of the else-if chain, name wins over phone
            // and phone wins over photo.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UserDataID", userDataId);
            byte[] data = null;
            String mimeType = "";

            // Populate the JSON object for the call
            if (changeName) {
                jsonObject.put("Name", value);
                jsonObject.put("ChangeName", changeName);
            }
            else if (changePhone) {
                jsonObject.put("ContactPhone", value);
                jsonObject.put("ChangePhone", changePhone);
            }
            else {
                if (changePhoto) {
                    jsonObject.put("ChangePhoto", changePhoto);
                    // A null or empty path sends ChangePhoto without UserPhoto or MimeType.
                    if (value != null && !value.isEmpty()) {
                        // Process the image file to send it to the server
                        File file = new File(value);
                        // Read file into byte array
                        data = FileUtils.readFileToByteArray(file);
                        // An empty or unreadable file still sends MimeType, but as an empty string
                        // and without a photo.
                        if (data != null && data.length > 0) {
                            jsonObject.put("UserPhoto", String.valueOf(Base64Codec.encode(data)));
                            mimeType = StorageUtils.getMimeType(file);
                        }
                        jsonObject.put("MimeType", mimeType);
                    }
                }
            }

            AccountsModel accountsModelActive = accountsModel;
            DynamicMessage message = RestMethods.postUserData(context, accountsModel, jsonObject);
            if (message.getCode() != MessageCodes.NoError) {
                // Only code 1 triggers a new login, followed by a single retry with the refreshed
                // account.
                if (message.getCode() == MessageCodes.WrongCredentials) {
                    Log.i("AsyncHelper", String.format("The update of profile data for user %s on mInstance %s\r\nServer returned status '%s', returned message value is '%s'\r\n->Attempting to re-authenticate...", accountsModel.getUsername(),
                            accountsModel.getInstancesID(),
                            message.getCode() == 2
                                    ? context.getString(R.string.message_code_public_key_expired)
                                    : context.getString(R.string.message_code_wrong_credentials),
                            message.getValue() == null
                                    ? "<NULL>'"
                                    : message.getValue()));
                    // Authentication is required, try to log in again
                    message = new LoginRequest(context, accountsModel.getUsername(),
                            BlowfishCipher.decryptWithDefaultKey(accountsModel.getPassword()), "").execute();
                    if (message.getCode() == MessageCodes.NoError) {
                        Log.i("AsyncHelper", "Authentication successful. Retrying user profile update...");
                        accountsModelActive = new ActivityHelper(context).getCurrentAccount();
                        // Retry call with the renewed account.
                        message = RestMethods.postUserData(context, accountsModelActive, jsonObject);
                    }
                    else {
                        Log.i("AsyncHelper", String.format("Authentication unsuccessful, server returned '%s'", MessageCodes.getMessageText(message.getCode(), false)));
                    }
                }
            }

            // Returns null on any failure. Code 1 is not logged again here, because the login
            // outcome was already logged above.
            if (message.getCode() != MessageCodes.NoError) {
                if (message.getCode() != MessageCodes.WrongCredentials) {
                    Log.i("AsyncHelper", String.format("Aborting user profile update: '%s'",
                            MessageCodes.getMessageText(message.getCode(), false)) + " " + message.getMessage());
                }
                return null;
            }

            // Reached only on code 0. The server's RowVer replaces the local one.
            JSONObject to = new JSONObject(message.getValue().toString());
            long rv = to.getLong("RowVer");
            // After a new login the refreshed account is used, so local data is read and written
            // for that account.
            UserBLL userBLL = new UserBLL(context, accountsModelActive);
            // udm is expected to exist for the account.
            UserDataModel udm = userBLL.getUserDataForAccount(accountsModelActive.getId());

            // Update the local profile data to match any server changes
            if (changeName) {
                udm.setName(value);
            }
            if (changePhone) {
                udm.setContactPhone(value);
            }
            if (changePhoto) {
                udm.setUserPhoto(data);
                // An empty MIME type is stored as null.
                udm.setMimeType(mimeType.isEmpty() ? null : mimeType);
            }
            udm.setRowVer(rv);
            userBLL.insertUpdateUserData(udm);

            return udm;
        });
    }

    public static Task<Object> getStructureIdentificationData(final Context context, final AccountsModel accountsModel,
                                                             final int structureId) {
        return Task.callInBackground(() -> {
            UserBLL userBLL = new UserBLL(context, accountsModel);
            return userBLL.getStructureIdentificationData(structureId);
        });
    }

    public static Task<DashboardData> getDashboardData(final Context context, final AccountsModel accountsModel) {
        return Task.callInBackground(() -> {
            UserBLL userBLL = new UserBLL(context, accountsModel);
            return userBLL.getDashboardData();
        });
    }

    /**
     * Load the current user and make an attempt to migrate the user's data
     * @param context Activity's context
     * @param mListener Listener passed on to the migration
     */
    public static Task<LoginResult> loadCurrentUser(final Context context, final StorageMigration.MigrationListener mListener) {
        return Task.callInBackground(() -> {
            try {
                LoginResult result = new LoginResult();
                ActivityHelper activityHelper = new ActivityHelper(context);
                // CURRENT_USER holds the account as JSON. A missing or empty value means no user
                // is loaded.
                String json = activityHelper.getPreference("CURRENT_USER");

                if (json != null && !json.isEmpty()) {
                    JSONObject to = new JSONObject(json);
                    result.accountsModel = new AccountsModel();
                    result.accountsModel.loadFromJSON(to);
                }

                if (result.accountsModel != null) {
                    UserBLL userBLL = new UserBLL(context, result.accountsModel);
                    result.userData = userBLL.getUserDataForAccount(result.accountsModel.getId());
                }
                else {
                    // With no user, the data is marked as migrated, so no migration runs.
                    activityHelper.setUserDataMigrated(true);
                }

                // Make an attempt to migrate user data
                if(result.accountsModel != null && !activityHelper.isUserDataMigrated()) {
                    StorageMigration.migrateAll(context, result.accountsModel, mListener);
                }
                else {
                    // When no migration runs, the task still takes at least one second.
                    Thread.sleep(1000);
                }
                return result;
            }
            catch (Exception ex) {
                // The exception is logged and rethrown, so the task fails instead of returning a
                // partial result.
                ex.printStackTrace();
                AppTools.logError(ex);
                throw ex;
            }
        });
    }
}
