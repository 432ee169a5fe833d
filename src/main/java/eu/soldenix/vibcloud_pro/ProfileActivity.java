/*
 * Shows the signed-in user's profile and lets the user change the photo, name and phone, clear the
 * photo, or log out. The account and profile models arrive as intent extras or from saved state in
 * onCreate, and onSaveInstanceState writes them back under the same keys. A new photo comes either
 * from the camera, via startActivityForResult and onActivityResult, or from the gallery, via
 * imagePickerLauncher, handlePickerResult and handleGalleryImage. Both paths end in
 * uploadProfilePhoto, which resizes the image, sends it to the server and then refreshes the local
 * copy and the view. Each edit first checks that the server can be reached, and every server
 * continuation runs on the UI thread because it touches views.
 */
package eu.soldenix.vibcloud_pro;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.services.DynamicMessage;
import eu.soldenix.vibcloud_pro.services.MessageCodes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.rest.RestMethods;
import app.sync.AsyncHelper;
import app.sync.InternetCheckTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import androidx.core.content.ContextCompat;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

import org.json.JSONObject;

import app.util.AppTools;
import app.util.DeviceIdProvider;
import app.util.StorageUtils;
import app.util.UriUtils;

import bolts.Task;

public class ProfileActivity extends BaseAppCompatActivity {

    private static final String TAG = "ProfileActivity";

    /**
     * These keys name entries in both the launching intent's extras and the saved-state bundle, so
     * onCreate can read either source the same way.
     */
    public static final String EXTRA_CURRENT_USER = ProfileActivity.class.getName() + ".extras.CURRENT_USER";
    public static final String EXTRA_USER_DATA = ProfileActivity.class.getName() + ".extras.USER_DATA";
    public static final String EXTRA_CAPTURED_IMAGE_PATH = ProfileActivity.class.getName() + ".args.CapturedImagePath";

    /**
     * Supplies the username shown in the email row and dialog subtitle, and is passed to every
     * profile update and to the device unregister call.
     */
    public AccountsModel accountModel;
    /**
     * Local copy of the profile. It is changed only after the server accepts an update, so the
     * change dialogs compare new input against the latest accepted values.
     */
    public UserDataModel userData;
    public CoordinatorLayout rootLayout;
    public ImageView userPhotoView;
    public TextView phoneView;
    public ProgressBar progressBar;
    public TextView emailView;
    /**
     * Registered in onCreate and null before that. Its results go to handlePickerResult.
     */
    public ActivityResultLauncher<Intent> imagePickerLauncher;
    /**
     * Empty means no camera capture is pending. createImageFile sets it, onActivityResult reads
     * it, and onSaveInstanceState keeps it across recreation.
     */
    public String capturedImagePath = "";



    /**
     * Used to capture a photo from the device's camera,
     * this method will be called when the user picks the camera option
     * from the photo source dialog
     */
    public final void launchCamera() {
        // If no activity can handle the capture intent, the method returns without any message to
        // the user.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo must be saved
            File imageFile = null;
            try {
                // Besides creating the file, this also stores its absolute path in
                // capturedImagePath, which onActivityResult needs once the camera returns.
                imageFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(TAG, "Error creating image file", ex);
                // After a failure imageFile stays null, so the camera is not started.
                AppTools.logError(ex);
            }
            // Continue only if the File was successfully created
            if (imageFile != null) {
                // The camera app writes into this content URI rather than returning the image
                // itself. FileProvider throws IllegalArgumentException if the file's location is
                // not configured for this authority.
                Uri photoUri = FileProvider.getUriForFile(this, "eu.soldenix.vibcloud_pro.provider", imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // 3001 is the request code that onActivityResult matches to recognise a camera
                // result.
                startActivityForResult(intent, 3001);
            }
        }
    }

    //region Pick Photo Dialog
    /**
     * Used to display a selection dialog that allows user to choose one of the following options:
     * - Select from gallery
     * - Capture using device's camera
     * - Cancel
     */
    public final void showPhotoSourceDialog() {
        // Opens a dialog with camera, gallery and cancel buttons
        new AlertDialog.Builder(this)
                .setTitle("Profile picture")
                .setMessage("Please select the source from which you want to select a profile picture.")
                .setPositiveButton("Camera", (dialog, which) -> {
                    launchCamera();
                    dialog.dismiss();
                })
                .setNegativeButton("Gallery", (dialog, which) -> {
                    // The picked image comes back through the launcher registered in onCreate, so
                    // this must not be called before onCreate has run.
                    imagePickerLauncher.launch(UriUtils.createGalleryIntent());
                    dialog.dismiss();
                })
                .setNeutralButton("Cancel", (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }
    //endregion

    //region Change user value dialogs

    public final void showChangeDialog(int type) {
        // Type 1 edits the name and type 2 the phone; types 3 and 4 are refused here. Any other
        // value gets the bare title "Change " and an empty input.
        if(type == 3 || type == 4) {
            //Use another logic for Photo and Password
            throw new RuntimeException("Use another logic for Photo and Password");
        }

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_change_user_data_dialog);

        // The parameters start as a copy of the dialog window's own attributes and are only
        // widened to full width. They are applied after show() further down.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        if(dialog.getWindow() != null) {
            windowParams.copyFrom(dialog.getWindow().getAttributes());
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        TextView dialogTitle = dialog.findViewById(R.id.tvDialogTitle);
        TextView dialogSubTitle = dialog.findViewById(R.id.tvDialogSubtitle);
        // For example, type 2 produces the title "Change Phone".
        String title = "Change ";

        if(type == 1) {
            title += "Name";
        } else if (type == 2) {
            title += "Phone";
        }

        dialogTitle.setText(title);
        dialogSubTitle.setText(accountModel.getUsername());

        //Change dialog UI
        EditText input = dialog.findViewById(R.id.etInput);
        TextView errorText = dialog.findViewById(R.id.tvErrorText);
        Button changeBtn = dialog.findViewById(R.id.btnChange);
        Button cancelBtn = dialog.findViewById(R.id.btnCancel);
        ProgressBar dialogProgressBar = dialog.findViewById(R.id.pbProgress);
        RelativeLayout formLayout = dialog.findViewById(R.id.rlMain);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only the name is mandatory. A name that is empty or only whitespace shows the
                // error and disables the button, while an empty phone is accepted.
                String inputText = input.getText().toString().trim();
                if(type == 1 && inputText.isEmpty()) {
                    errorText.setText(R.string.please_enter_the_mandatory_data);
                    changeBtn.setEnabled(false);
                } else {
                    errorText.setText("");
                    changeBtn.setEnabled(true);
                    // Resets the input colour each time the text becomes valid.
                    input.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.grey_900));
                }
            }
        });

        // The text is set after show(). Because setText fires afterTextChanged, the button and
        // error text start out matching the prefilled value.
        dialog.show();

        //We set the Input field text after dialog is displayed
        if(type == 1) {
            input.setText(userData.getName());
        } else if (type == 2) {
            input.setText(userData.getContactPhone());
        }


        //Focus the input field
        input.requestFocus();
        // The widened width set up earlier takes effect here, after the dialog is showing.
        if(dialog.getWindow() != null) {
            dialog.getWindow().setAttributes(windowParams);
        }

        //Initial UI setup
        cancelBtn.setOnClickListener(v -> {
            dialog.cancel();
        });

        changeBtn.setOnClickListener(v -> {
            // The value is trimmed before comparing. For example, " Ann " becomes "Ann"; if that
            // equals the stored name, the dialog closes without a server call.
            String newValue = input.getText().toString().trim();

            //If input value is not different than the existing from profile, no changes needed
            if(type == 1 && newValue.equals(userData.getName())) {
                dialog.cancel();
                return;
            } else if (type == 2 && newValue.equals(userData.getContactPhone())) {
                dialog.cancel();
                return;
            }

            // The form is hidden and the spinner shown until the update continuation runs.
            formLayout.setVisibility(View.INVISIBLE);
            dialogProgressBar.setVisibility(View.VISIBLE);

            // Exactly one of the two flags is true for types 1 and 2. The last argument to
            // updateUserProfile is the one the photo paths pass as true.
            boolean change_name = type == 1;
            boolean change_phone = type == 2;


            AsyncHelper.updateUserProfile(ProfileActivity.this,
                            accountModel,
                            userData.getUserDataID(),
                            newValue,
                            change_name,
                            change_phone,
                            false)
                    .continueWith(task -> {
                        // On failure the form comes back with an error and the dialog stays open,
                        // so the user can retry or cancel.
                        if (task.isFaulted() && task.isFaulted()) {
                            Log.i(TAG, "Error updating user info");
                            formLayout.setVisibility(View.VISIBLE);
                            dialogProgressBar.setVisibility(View.GONE);
                            errorText.setText("Error updating value!");
                            return null;
                        }

                        //Dismiss dialog after success
                        dialog.dismiss();

                        String output = "changed to: " + newValue;
                        // For example, type 2 with "555" logs "Phone changed to: 555".
                        String logMsg = ((type == 1) ?
                                "Name " : (type == 2) ?
                                "Phone " : "") + output;

                        Log.i(TAG, logMsg);

                        // Mirrors the accepted value into the UI and into userData, so a later
                        // dialog prefills it and treats it as unchanged.
                        if(type == 1) {
                            setToolbarTitle(newValue);
                            userData.setName(newValue);
                        } else if (type == 2) {
                            phoneView.setText(newValue);
                            userData.setContactPhone(newValue);
                        }

                        // Task.UI_THREAD_EXECUTOR runs this continuation on the main thread, which
                        // the view updates above require.
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        });
    }


    //region Clear current profile information
    public final void showClearPhotoDialog() {
        // Clearing sends an empty string as the value, with the same trailing flag set to true as
        // the photo upload uses.
        new AlertDialog.Builder(this)
                .setTitle("Clear profile picture")
                .setMessage("Do you want to clear the profile picture?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    //Dismiss dialog
                    dialog.dismiss();

                    // The spinner stays visible until the continuation hides it, whichever way the
                    // update ends.
                    progressBar.setVisibility(View.VISIBLE);
                    //Apply update
                    AsyncHelper.updateUserProfile(ProfileActivity.this,
                            accountModel,
                            userData.getUserDataID(),
                            "",
                            false,
                            false,
                            true)
                            .continueWith(task -> {
                                progressBar.setVisibility(View.GONE);
                                    if(task.isFaulted() && task.isFaulted()) {
                                        Log.i(TAG, "Error updating user info");
                                        showStatusSnackbar(rootLayout,
                                                "Error updating profile photo!",
                                                true,
                                                Snackbar.LENGTH_SHORT);
                                        return null;
                                    }

                                //Update userData
                                userData.setUserPhoto(null);
                                userData.setMimeType(null);

                                //Update UI
                                userPhotoView.setImageResource(R.drawable.header_profile);
                                return null;
                            }, Task.UI_THREAD_EXECUTOR);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }
    //endregion


    //region Photo Capture Processing

    /**
     * Handle back from gallery
     *
     * @param imageUri selected picture Uri
     */
    public final void handleGalleryImage(Uri imageUri) throws FileNotFoundException {
        //Resolve the file name and open a file descriptor
        String fileName;
        // The gallery URI is copied into a file in the cache directory before its MIME type is
        // checked, because uploadProfilePhoto works on a File.
        ParcelFileDescriptor descriptor;
        try {
            // May return null, which is handled by the name check below.
            fileName = UriUtils.getFileName(imageUri, getContentResolver());
            // The descriptor is opened only to check that the URI can be read. If it cannot, the
            // user is told and nothing more is done.
            descriptor = getContentResolver().openFileDescriptor(imageUri, "r");
        } catch (FileNotFoundException e) {
            // A FileNotFoundException from either call ends processing here, before any stream is
            // opened.
            showStatusSnackbar(
                    rootLayout,
                    "There is something wrong with the file you've selected: " + imageUri.toString(),
                    true,
                    Snackbar.LENGTH_LONG);
            Log.e(TAG, "Failed to open image from gallery: " + imageUri.toString(), e);
            return;
        }

        //Open the input stream and verify the file name
        InputStream inputStream = getContentResolver().openInputStream(imageUri);
        //Keep only the last segment of the name so the copy stays in the cache directory
        if (fileName != null) {
            // Keeps only the last path segment, so "a/b/photo.jpg" becomes "photo.jpg" and the
            // copy cannot land outside getCacheDir().
            fileName = new File(fileName).getName();
        }
        // An empty name, ".", or ".." would resolve to the cache directory itself or to its parent
        // rather than to a file, so these are rejected.
        if (fileName == null || fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            showStatusSnackbar(
                    rootLayout,
                    "There is something wrong with the file you've selected: " + imageUri.toString(),
                    true,
                    Snackbar.LENGTH_LONG);
            Log.e(TAG, "Failed to load image from gallery, unsupported URI returned: " + imageUri.toString());
            // Both handles are closed before the early return, because the code below that closes
            // them is never reached.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(descriptor);
            return;
        };

        //Try to copy file from InputStream to local storage
        File localFile = new File(getCacheDir(), fileName);
        // Try-with-resources closes the output stream. FileOutputStream truncates any earlier
        // cache file with the same name.
        try (FileOutputStream outputStream = new FileOutputStream(localFile)) {
            IOUtils.copy(inputStream, outputStream);
        } catch (IOException e) {
            showStatusSnackbar(
                    rootLayout,
                    "There is something wrong with the file you've selected!",
                    true,
                    1);
            Log.e(TAG, "Failed to copy image from gallery: " + localFile.getAbsolutePath(), e);
            // On a copy failure the descriptor is closed here, and the input stream is closed by
            // the finally block.
            IOUtils.closeQuietly(descriptor);
            return;
        } finally {
            // Runs on both success and failure, so the input stream is always released.
            IOUtils.closeQuietly(inputStream);
        }

        //Try to close input file descriptor
        try {
            // The descriptor, opened only to check readability, is closed once the copy succeeds.
            // A close failure surfaces as an unchecked exception.
            descriptor.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        //Verify if local file exists
        if (localFile.exists()) {
            //Verify if mime type is image, pass if true
            String mimeType = StorageUtils.getMimeType(localFile);
            // Only the prefix is checked, so "image/jpeg" and "image/png" both pass, while a null
            // or "video/mp4" type is rejected.
            if (mimeType != null && mimeType.startsWith("image")) {
                Log.i(TAG, "Selected image Uri: " + localFile.getAbsolutePath());
                //Proceed with image upload
                uploadProfilePhoto(localFile);
                return;
            } else {
                //Inform user that the selected file is not an image and return
                showStatusSnackbar(rootLayout,
                        "The file you've just selected is not an image!",
                        true,
                        1);

                //Log the reason as error for tracing purposes
                if (mimeType != null) {
                    Log.e(TAG, "User selected wrong type of file: " + mimeType);
                } else {
                    Log.e(TAG, "User selected a file of unknown type: " + localFile.getPath());
                }

                return;
            }
        } else {
            //Inform user that the selected file is not accessible and return
            showStatusSnackbar(
                    rootLayout,
                    "There is something wrong with the file you've selected!",
                    true,
                    1);
            //Log the reason as error for tracing purposes
            Log.e(TAG, "Failed to load image from gallery: " + localFile.getAbsolutePath());
        }
    }

    /**
     * Creates the camera's output file in the shared public Pictures directory and records its
     * absolute path in capturedImagePath for the later camera result.
     */
    public final java.io.File createImageFile() throws IOException {
        String fileName = "VibCloud_Machine_Image";
        String fileExt = ".jpg";

        java.io.File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        java.io.File file = AppTools.createTempFile(fileName, fileExt, storageDir);
        capturedImagePath = file.getAbsolutePath();
        return file;
    }


    /**
     * This code will execute when back from pick images activity
     */
    public final void handlePickerResult(ActivityResult result) {

        //Proceed with file processing
        if(result.getResultCode() == RESULT_OK && result.getData() != null) {
            // The inner getData() is the URI of the picked item. A null URI is ignored silently.
            Uri imageUri = result.getData().getData();

            if(imageUri != null) {
                //Proceed with image upload
                try {
                    handleGalleryImage(imageUri);
                } catch (FileNotFoundException e) {
                    // handleGalleryImage handles its own open failures. Only a
                    // FileNotFoundException from openInputStream reaches this point, and it is
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        }
    }


    public final void showNoInternetMessage() {
        showSnackbar(rootLayout, "There is no internet connection, please try again later", Snackbar.LENGTH_SHORT);
    }
    //endregion

    public ProfileActivity() {
        super();
    }

    public final void refreshProfilePhoto() {
        // Show the user's photo, or the default header image when none is set
        if(userData != null && userData.getUserPhoto() != null && userData.getUserPhoto().length > 0) {
            // BitmapFactory returns null for bytes it cannot decode, and setImageBitmap(null) then
            // leaves the view blank.
            Bitmap userBitmap = BitmapFactory.decodeByteArray(userData.getUserPhoto(), 0, userData.getUserPhoto().length);
            userPhotoView.setImageBitmap(userBitmap);
        } else {
            userPhotoView.setImageResource(R.drawable.header_profile);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera result is handled here. A cancelled camera result and all other
        // request codes go to the superclass.
        if (requestCode == 3001 && resultCode == RESULT_OK) {
            // Extra check to not be null
            if(capturedImagePath != null && !capturedImagePath.isEmpty()) {
                File capturedImage = new File(capturedImagePath);
                // The camera app may return RESULT_OK without writing the file, so its existence
                // is checked before uploading.
                if (capturedImage.exists()) {
                    Log.i(TAG, "Image captured: " + capturedImage.getAbsolutePath());
                    uploadProfilePhoto(capturedImage);
                } else {
                    Log.e(TAG, "Failed to capture image: " + capturedImage.getAbsolutePath());
                    showStatusSnackbar(rootLayout, "Failed to capture image: " + capturedImage.getAbsolutePath(), true, Snackbar.LENGTH_SHORT);
                }
            } else {
                Log.e(TAG, "Failed to capture image: " + "error resolving captured image path");
                showStatusSnackbar(rootLayout, "Failed to capture image: " + "error resolving captured image path", true, Snackbar.LENGTH_SHORT);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        //Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The Activity Result API requires registration before the activity is started, which is
        // why this happens in onCreate and not in the click handlers.
        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handlePickerResult);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // Saved state takes precedence over the intent, so profile changes kept in userData
        // survive recreation instead of reverting to the launch extras.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }

        if(savedInstanceState == null) {
            // Without either bundle there is no profile to show, so the activity fails at once.
            throw new RuntimeException("User profile information not provided as intent extras!");
        }

        accountModel = savedInstanceState.getParcelable(EXTRA_CURRENT_USER);
        userData = savedInstanceState.getParcelable(EXTRA_USER_DATA);
        // The path is restored only if onSaveInstanceState stored it, so a camera result that
        // arrives after recreation can still find its file.
        if (savedInstanceState.containsKey(EXTRA_CAPTURED_IMAGE_PATH))
        {
            capturedImagePath = savedInstanceState.getString(EXTRA_CAPTURED_IMAGE_PATH);
        }

        rootLayout = findViewById(R.id.clMain);
        FloatingActionButton captureFab = findViewById(R.id.fabChangePhoto);
        // Each edit control follows the same pattern. A reachability check runs first; a true
        // result opens the dialog, while false or null shows the no-connection message.
        captureFab.setOnClickListener(view -> {

            //Verify we have internet connection
            AsyncHelper.checkServerReachable(ProfileActivity.this, true).continueWith(task -> {
                if (task.getResult() != null) {
                    if (task.getResult()) {
                        showPhotoSourceDialog();
                    } else {
                        showNoInternetMessage();
                    }
                } else {
                    showNoInternetMessage();
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        });

        FloatingActionButton clearFab = findViewById(R.id.fabClearPhoto);
        clearFab.setOnClickListener(view -> {
            //Verify we have internet connection
            AsyncHelper.checkServerReachable(ProfileActivity.this, true).continueWith(task -> {
                if (task.getResult() != null) {
                    if (task.getResult()) {
                        showClearPhotoDialog();
                    } else {
                        showNoInternetMessage();
                    }
                } else {
                    showNoInternetMessage();
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        });

        FloatingActionButton fabChangeName = findViewById(R.id.fabChangeName);
        fabChangeName.setOnClickListener(view -> {
            AsyncHelper.checkServerReachable(ProfileActivity.this, true).continueWith(task -> {
                if (task.getResult() != null) {
                    if (task.getResult()) {
                        showChangeDialog(1);
                    } else {
                        showNoInternetMessage();
                    }
                } else {
                    showNoInternetMessage();
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        });

        // User profile photo
        userPhotoView = findViewById(R.id.imgUserPhoto);
        // userPhotoView must be assigned before this call, because refreshProfilePhoto writes to
        // it directly.
        refreshProfilePhoto();

        //Update user name to toolbar
        setToolbarTitle(userData.getName());
        // This is the page-level spinner used by the photo update paths, not the one inside the
        // change dialog.
        progressBar = findViewById(R.id.pbProgress);

        // Profile Info
        emailView = findViewById(R.id.tvEmail);
        phoneView = findViewById(R.id.tvPhone);
        // The email row shows the account username.
        emailView.setText(accountModel.getUsername());
        phoneView.setText(userData.getContactPhone());

        // Logout Button
        Button logoutBtn = findViewById(R.id.btnLogout);
        logoutBtn.setOnClickListener(v -> showLogoutDialog());

        // Make Phone Number Clickable
        RelativeLayout phoneLayout = findViewById(R.id.rlPhone);
        // The phone row opens the change dialog with type 2, guarded by the same reachability
        // check as the buttons.
        phoneLayout.setOnClickListener(v -> {
            AsyncHelper.checkServerReachable(ProfileActivity.this, true).continueWith(task -> {
                if (task.getResult() != null) {
                    if (task.getResult()) {
                        showChangeDialog(2);
                    } else {
                        showNoInternetMessage();
                    }
                } else {
                    showNoInternetMessage();
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        });
    }

    public final void showLogoutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title and message
        alertDialogBuilder.setTitle(R.string.dialog_title_logout);
        alertDialogBuilder.setMessage(R.string.dialog_logout_message);
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
        alertDialogBuilder.setPositiveButton("Logout", (dialog, which) -> {

            // Logout from server session if any
            Task.callInBackground(() -> {
                // Check if we have internet connection
                new InternetCheckTask(ProfileActivity.this).checkInternetConnection().continueWith(internetTask -> {
                    // If the connection check fails, the server logout is skipped. Local logout
                    // below still happens.
                    if (internetTask.isFaulted()) {
                        Log.e(TAG, "Error checking for internet connection",
                                internetTask.getError());
                        return null;
                    }

                    // Check if internet connection available
                    if (internetTask.getResult()) {
                        Log.i(TAG, "Logging out user from server...");

                        // The server request identifies the account by username, this app's
                        // package name and the device id.
                        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(ProfileActivity.this);
                        String deviceId = deviceIdProvider.getDeviceId();
                        JSONObject postData = new JSONObject();
                        postData.put("email", accountModel.getUsername());
                        postData.put("package", getPackageName());
                        postData.put("deviceID", deviceId);

                        // Tries the unregister call up to five times and stops at the first
                        // NoError response. If every try fails, that is five calls with a
                        // one-second sleep after each, about five seconds in all.
                        int currentRetry = 0;

                        do {
                            DynamicMessage serverCommsResult = RestMethods
                                    .unregisterDevice(this, accountModel, postData);

                            Log.i(TAG, "SERVER RESPONSE RESULT: " + serverCommsResult.toJSON().toString());

                            if (serverCommsResult.getCode() == MessageCodes.NoError) {
                                break;
                            }

                            Log.w(TAG, "Communication error, retrying...");

                            Thread.sleep(1000);

                            currentRetry++;

                        } while (currentRetry < 5);
                    } else {
                        Log.w(TAG, "There is no internet connection, user will not be logged out from server.");
                    }

                    return null;
                });

                return null;
            }).continueWith(task -> {
                // Runs when the outer background task returns. That task returns as soon as the
                // internet check's continuation is attached, not after the unregister attempts.
                Log.i(TAG, "Logout process finished.");
                return null;
            });


            // Local logout and navigation happen at once, without waiting for the server logout
            // started above.
            getActivityHelper().remove("CURRENT_USER");

            //Go to LoginActivity
            Intent intent = new Intent(this, LoginActivity.class);
            // These flags start LoginActivity in a fresh task with the old back stack cleared, so
            // Back cannot return to this profile.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });

        // create alert dialog
        AlertDialog dialog = alertDialogBuilder.create();

        // show it
        dialog.show();
    }

    /**
     * Resizes the image using the sizes 448 and 336, uploads the result, and only then reads the
     * resized bytes into userData. A failure at any step shows a snackbar and leaves userData
     * unchanged.
     */
    public final void uploadProfilePhoto(File imageFile) {
        progressBar.setVisibility(View.VISIBLE);
        AsyncHelper.rotateAndResizeImage(imageFile, 448, 336)
                .continueWith(imageTask -> {
                    if (imageTask.isFaulted()) {
                        showStatusSnackbar(rootLayout,
                                "Error resizing captured photo!",
                                true,
                                Snackbar.LENGTH_SHORT);
                        progressBar.setVisibility(View.GONE);
                        AppTools.logError(imageTask.getError());
                        return null;
                    }

                    // The resized file is used twice: its path is the value sent with the photo
                    // flag, and its bytes are read afterwards for the local copy.
                    File thumbnailImage = imageTask.getResult();

                    // now upload the file on server
                    AsyncHelper.updateUserProfile(ProfileActivity.this,
                            accountModel,
                            userData.getUserDataID(),
                            imageTask.getResult().getPath(),
                            false,
                            false,
                            true)
                            .continueWith(updateTask -> {
                                // The spinner is hidden as soon as the server update finishes. The
                                // later file read does not show it again.
                                progressBar.setVisibility(View.GONE);

                                if (updateTask.isFaulted()) {
                                    showStatusSnackbar(rootLayout,
                                            "Error updating user profile!",
                                            true,
                                            Snackbar.LENGTH_SHORT);
                                    return null;
                                }

                                // The file is read on a background thread. Its bytes and MIME type
                                // are stored, and the view is refreshed, back on the UI thread.
                                Task.callInBackground(() -> FileUtils.readFileToByteArray(thumbnailImage))
                                        .continueWith(task -> {
                                            if (!task.isFaulted()) {
                                                userData.setUserPhoto(task.getResult());
                                                userData.setMimeType(StorageUtils.getMimeType(thumbnailImage));
                                                refreshProfilePhoto();
                                            } else {
                                                showStatusSnackbar(rootLayout,
                                                        "Error reading resized image",
                                                        true,
                                                        Snackbar.LENGTH_SHORT);
                                            }
                                            return null;
                                        }, Task.UI_THREAD_EXECUTOR);

                                return null;
                            }, Task.UI_THREAD_EXECUTOR);

                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    public final void setToolbarTitle(String title) {
        // The layout is looked up on every call, so this works whenever the content view is set.
        // It is used both in onCreate and after a name change.
        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.toolbar_layout);
        toolbarLayout.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Home/Up button simply closes this activity.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save captured image path on screen rotation
        if (capturedImagePath != null && !capturedImagePath.isEmpty()) {
            outState.putString(EXTRA_CAPTURED_IMAGE_PATH, capturedImagePath);
        }
        // The models are saved under the same keys as the intent extras, so onCreate restores them
        // from either source.
        outState.putParcelable(EXTRA_CURRENT_USER, accountModel);
        outState.putParcelable(EXTRA_USER_DATA, userData);
        super.onSaveInstanceState(outState);
    }

}
