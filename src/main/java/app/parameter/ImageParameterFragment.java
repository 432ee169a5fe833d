/*
 * Lets the user attach an image to a route parameter item, either by taking a photo with a camera
 * app or by picking a file from the gallery. createImageFile reserves the output file and records
 * its path in capturedImagePath, which onActivityResult reads back when the camera returns. That
 * path also travels through the saved-state bundle, so a recreated fragment can still find it.
 * Gallery picks are first copied into the cache directory and checked for an image MIME type. Both
 * paths end in rotateAndResizeImage, whose result path is written into the item's image data with
 * a timestamp, reported to the listener and shown through loadImagePreview.
 */
package app.parameter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import org.apache.commons.io.IOUtils;
import app.sync.AsyncHelper;
import app.util.AppTools;
import app.util.StorageUtils;
import app.util.UriUtils;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * A simple {@link ParameterFragment} subclass.
 * Use the {@link ImageParameterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ImageParameterFragment extends ParameterFragment {

    /** Image preview */
    public ImageView imageView;

    /** Loading indicator */
    public ProgressBar progressBar;

    /**
     * Bundle key for capturedImagePath, read from both the saved state and the arguments bundle;
     * the class-name prefix keeps it apart from other keys stored in the same bundles.
     */
    public static final String CAPTURED_IMAGE_PATH_KEY = ImageParameterFragment.class.getName()  + ".args.CapturedImagePath";

    /** Path to the captured image, if any. */
    public String capturedImagePath = "";

    /** Launcher for picking an image from the gallery. */
    public ActivityResultLauncher<Intent> imageLauncher;

    /**
     * Android recreates fragments through this no-argument constructor, so every input must come
     * from the arguments bundle built by newInstance.
     */
    public ImageParameterFragment() {
        // empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ImageParameterFragment.
     */
    public static ImageParameterFragment newInstance(RouteStructureParamListItem paramItem, AccountsModel currentUser, int position, UserDataModel userData) {
        // The inputs go into the arguments bundle under the keys the base class reads, so they
        // come back when the system recreates the fragment; no captured-path key is set, so a new
        // instance starts with an empty path.
        ImageParameterFragment fragment = new ImageParameterFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_ITEM, paramItem);
        args.putParcelable(ARG_CURRENT_USER, currentUser);
        args.putInt(ARG_POSITION, position);
        args.putParcelable(EXTRA_USER_DATA, userData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher is registered on every onCreate because AndroidX requires registration
        // while the fragment is being created; a gallery result that arrives after recreation is
        // then delivered to onGalleryResult of the new instance.
        imageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onGalleryResult(result)
        );

        // With no saved state, the bundle from getArguments() is searched for the same key instead.
        if (savedInstanceState == null){
            savedInstanceState = this.getArguments();
        }

        // Restoring the path lets a camera capture started before recreation still be located in
        // onActivityResult; without it the result would land in the empty-path error branch.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey(CAPTURED_IMAGE_PATH_KEY)){
            capturedImagePath = savedInstanceState.getString(CAPTURED_IMAGE_PATH_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null or empty paths are not written, so a restored fragment keeps the default empty
        // string and onActivityResult reports the missing path.
        if (capturedImagePath != null && !capturedImagePath.isEmpty()){
            outState.putString(CAPTURED_IMAGE_PATH_KEY, capturedImagePath);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // insert content views into layout
        LayoutInflater layoutInflater = this.getLayoutInflater();
        // Inflated without a parent, then appended to the base class's container; the views below
        // are looked up through that container.
        View content = layoutInflater.inflate(R.layout.parameter_content_image, null);
        getContainer().addView(content);

        // initialize view elements
        imageView = (ImageView) getContainer().findViewById(R.id.imgView);
        progressBar = (ProgressBar) getContainer().findViewById(R.id.pbLoading);

        // if this device is capable of capturing images, show the
        // take picture button
        PackageManager manager = this.getContext().getPackageManager();
        // The capture button is made visible only when the device reports any camera; otherwise
        // its visibility stays as the layout defines it.
        if (manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            this.getCaptureButton().setVisibility(View.VISIBLE);
        }

        loadImagePreview();

        // Capture goes through startActivityForResult with request code 3001, while the gallery
        // uses the registered launcher, so the two results come back through different callbacks.
        getCaptureButton().setOnClickListener(view1 -> launchCamera());

        getGalleryButton().setOnClickListener(view1 -> {
            // pick an image from the gallery
            imageLauncher.launch(UriUtils.createGalleryIntent());
        });
    }

    /** Attempts to load a preview image if the image parameter data was valid */
    private void loadImagePreview() {
        // Three cases by the stored image data: text wrapped in braces, such as "{...}", only
        // shows the loading indicator and loads nothing; any other non-empty value is treated as a
        // local file path and loaded; null or empty hides the indicator.
        if (getParamItem().getImageData() != null &&
                getParamItem().getImageData().startsWith("{") &&
                getParamItem().getImageData().endsWith("}")) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            if (getParamItem().getImageData() != null &&
                    !getParamItem().getImageData().isEmpty()) {

                if (getParamItem().getImageData() != null &&
                        !getParamItem().getImageData().isEmpty()) {
                    // the loading indicator is hidden once the preview has loaded
                    progressBar.setVisibility(View.VISIBLE);
                    File imageFile = new File(getParamItem().getImageData());
                    // NO_STORE keeps the decoded bitmap out of Picasso's memory cache, so a later
                    // load of the same path decodes the file again instead of reusing a cached
                    // bitmap; fit() waits until the ImageView is measured and centerCrop fills it
                    // without distortion.
                    Picasso.get().load(imageFile)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .networkPolicy(NetworkPolicy.NO_STORE)
                            .placeholder(R.drawable.ic_param_image)
                            .error(R.drawable.ic_do_not_disturb_on_red_24dp)
                            .fit()
                            .centerCrop()
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // The callback arrives asynchronously, so the indicator is
                                    // null-checked before hiding it; success and error both hide
                                    // it, the error case leaving the error drawable in the view.
                                    if (ImageParameterFragment.this.progressBar != null) {
                                        ImageParameterFragment.this.progressBar.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    if (ImageParameterFragment.this.progressBar != null) {
                                        ImageParameterFragment.this.progressBar.setVisibility(View.GONE);
                                    }

                                }
                            });
                }

            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /** Fires off intent to capture a photo */
    @SuppressLint("QueryPermissionsNeeded")
    private void launchCamera(){
        // resolveActivity returns null when no installed app handles image capture; then nothing
        // happens and no file is created.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(requireActivity().getPackageManager()) != null) {
            File imageFile = null;
            try {
                // Besides creating the target file, this stores its path in capturedImagePath; an
                // IOException is logged and leaves imageFile null, which a null return from
                // createImageFile also does.
                imageFile = createImageFile(this.getParamItem().getImageValueId(), this.getParamItem().getRouteStructureTaskParameterId());
            } catch (IOException e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
            // Continue only if the File was successfully created
            if (imageFile != null) {
                // The camera app gets a content URI from FileProvider rather than a file URI,
                // because Android blocks sharing file URIs with other apps from API 24; the
                // authority must match the FileProvider the app declares.
                Uri photoURI = FileProvider.getUriForFile(
                        this.requireActivity(),
                        "eu.soldenix.vibcloud_pro.provider",
                        imageFile);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // With EXTRA_OUTPUT set, the camera writes the photo into that file and the
                // returned intent is not read; 3001 is the request code onActivityResult matches.
                startActivityForResult(capture, 3001);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful result for request 3001 is handled here; other codes and cancelled
        // captures go to the superclass, and capturedImagePath keeps its value.
        if ((requestCode == 3001) && (resultCode == Activity.RESULT_OK)) {

            if (capturedImagePath != null && !capturedImagePath.isEmpty()) {

                File imageFile = new File(capturedImagePath);
                if (imageFile.exists()) {
                    Log.i(ImageParameterFragment.class.getSimpleName(), "Image captured: " + imageFile.getAbsolutePath());

                    // The resize runs as an asynchronous task and its continuation makes no
                    // assumption about its thread, so every view and listener call is posted
                    // through runOnUiThread.
                    AsyncHelper.rotateAndResizeImage(imageFile, 800, 600)
                            .continueWith(task -> {
                                // On failure the user sees an error through the listener, the
                                // error is logged, and the item is left unchanged.
                                if (task.isFaulted()) {
                                    requireActivity().runOnUiThread(() -> {
                                        getListener().onValueSaved(
                                                "Error resizing captured image!",
                                                true,
                                                Snackbar.LENGTH_SHORT);
                                    });
                                    if (task.getError() != null) {
                                        task.getError().printStackTrace();
                                        AppTools.logError(task.getError());
                                    }
                                    return null;
                                }

                                requireActivity().runOnUiThread(() -> {
                                    File outFile = task.getResult();
                                    // The image data is set first, then the collection time is
                                    // stamped and the listener is told about the item at this
                                    // fragment's position; refreshDate and loadImagePreview run
                                    // last so they read the new values.
                                    getParamItem().setImageData(outFile.getAbsolutePath());
                                    Calendar calendar = Calendar.getInstance();
                                    getParamItem().setImageCollectedOn(calendar.getTime());
                                    getListener().onItemUpdated(getParamItem(), getPosition());
                                    refreshDate();
                                    loadImagePreview();
                                });
                                return null;
                            });
                } else {
                    Log.e(ImageParameterFragment.class.getSimpleName(), "Failed to capture image: " + imageFile.getAbsolutePath());
                    getListener().onValueSaved(
                            "Failed to capture image: " + imageFile.getAbsolutePath(),
                            true,
                            Snackbar.LENGTH_SHORT);
                }
            } else {
                Log.e(ImageParameterFragment.class.getSimpleName(), "Failed to capture image: error resolving captured image path");
                getListener().onValueSaved(
                        "Failed to capture image: error resolving captured image path",
                        true,
                        Snackbar.LENGTH_SHORT);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Set a placeholder image */
    public void showPlaceholder(){
        // Uses the same drawable that Picasso shows as placeholder while a preview loads.
        this.imageView.setImageResource(R.drawable.ic_param_image);
    }

    /** Create an image file in external storage */
    public final File createImageFile(int valueId, int structTaskParamId) throws IOException {
        // Create an image file name
        String imageFileName = "VIB01" + "_" + valueId + '_' + structTaskParamId + '_';

        // Save the picture in the public external pictures directory
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // For valueId 12 and structTaskParamId 34 the prefix is "VIB01_12_34_" with suffix ".jpg".
        // If the shared pictures directory is missing and can't be created, null is returned
        // instead of throwing, and launchCamera then launches nothing.
        if (!storageDir.exists()) {
            boolean created = storageDir.mkdirs();
            if (!created) {
                Log.e(ImageParameterFragment.class.getSimpleName(), "Error creating directory: " + storageDir.getPath());
                return null;
            }
        }

        // The file's absolute path is kept in capturedImagePath below because the camera result
        // carries no path; onActivityResult finds the photo only through it.
        File image = AppTools.createTempFile(imageFileName, // prefix
                ".jpg",         // suffix
                storageDir      // directory
        );

        // Remember the path to pick up the captured image later
        capturedImagePath = image.getAbsolutePath();
        return image;
    }


    /** Handles the result from launching the gallery */
    private void onGalleryResult(ActivityResult result) {
        // Cancelled picks, a missing result intent or a null Uri are ignored without any message.
        if (result.getResultCode() == Activity.RESULT_OK &&
                result.getData() != null){
            Uri uri = result.getData().getData();
            if (uri != null) {
                try {
                    loadImageFromUri(uri);
                } catch (FileNotFoundException e) {
                    // A stream that can't be opened is rethrown unchecked, so it propagates out of
                    // the result callback rather than being reported to the user.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Copy and resize the selected image.
     * @param uri URI to an image file in any location.
     */
    private void loadImageFromUri(Uri uri) throws FileNotFoundException {
        ParcelFileDescriptor parcelFileDescriptor;
        String filename = "";
        try {
            // The name reported for the Uri may be null, in which case nothing is copied and the
            // error branch at the end runs.
            filename = UriUtils.getFileName(uri, requireActivity().getContentResolver());
            if (filename != null) {
                // keep only the last name segment of the reported file name
                filename = new File(filename).getName();
                // getName keeps only the last segment, so "a/b/photo.jpg" becomes "photo.jpg"; a
                // bare "." or ".." is cleared, so the copy can't target the cache directory itself
                // or its parent.
                if (filename.equals(".") || filename.equals("..")) {
                    filename = "";
                }
            }
            // The descriptor is not read from; it stays open during the copy and is closed on each
            // branch below.
            parcelFileDescriptor = requireContext().getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            getListener().onValueSaved(
                    "There is something wrong with the file you've selected: " + uri.toString(),
                    true,
                    Snackbar.LENGTH_LONG);
            return;
        }

        // openInputStream can throw FileNotFoundException here, which leaves this method and
        // reaches onGalleryResult.
        InputStream inputStream = this.getActivity().getContentResolver().openInputStream(uri);

        if (filename != null && !filename.isEmpty()){

            // give it the name of the selected file for later
            File cloneFile = new File(requireContext().getCacheDir(), filename);
            // The copy lands in the cache directory under the selected name, replacing any earlier
            // cache file with that name; the finally block closes the input stream whether or not
            // the copy succeeds.
            try (FileOutputStream outputStream = new FileOutputStream(cloneFile)) {
                IOUtils.copy(inputStream, outputStream);
            } catch (IOException e) {
                IOUtils.closeQuietly(parcelFileDescriptor);
                throw new RuntimeException(e);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            if (cloneFile.exists()){
                // Check the mime-type to make sure we can proceed
                String mimeType = StorageUtils.getMimeType(cloneFile);
                // Only a MIME type starting with "image", such as "image/jpeg", proceeds;
                // "application/pdf" or an unknown type gets the not-an-image message and the
                // copied file stays in the cache.
                if (mimeType != null &&
                        mimeType.startsWith("image")){
                    Log.i(ImageParameterFragment.class.getSimpleName(), "Selected image Uri: " + cloneFile.getAbsolutePath());

                    // Resize the image and update the route param item object
                    AsyncHelper.rotateAndResizeImage(cloneFile, 800, 600)
                            .continueWith(task -> {
                                if (task.isFaulted()) {
                                    requireActivity().runOnUiThread(() -> {
                                        getListener().onValueSaved(
                                                "Error resizing captured image!",
                                                true,
                                                Snackbar.LENGTH_SHORT);
                                    });
                                    if (task.getError() != null) {
                                        task.getError().printStackTrace();
                                        AppTools.logError(task.getError());
                                    }
                                    return null;
                                }

                                requireActivity().runOnUiThread(() -> {
                                    File outFile = task.getResult();
                                    getParamItem().setImageData(outFile.getAbsolutePath());
                                    Calendar calendar = Calendar.getInstance();
                                    getParamItem().setImageCollectedOn(calendar.getTime());
                                    getListener().onItemUpdated(getParamItem(), getPosition());
                                    refreshDate();
                                    loadImagePreview();
                                });
                                return null;
                            });
                } else {
                    getListener().onValueSaved(
                            "The file you've just selected is not an image!",
                            true,
                            Activity.RESULT_FIRST_USER);
                    if (mimeType != null){
                        Log.e(ImageParameterFragment.class.getSimpleName(), "User selected wrong type of file: " + mimeType);
                    } else {
                        Log.e(ImageParameterFragment.class.getSimpleName(), "User selected a file of unknown type: " + cloneFile.getPath());
                    }
                }
            } else {
                getListener().onValueSaved(
                        "There is something wrong with the file you've selected!",
                        true,
                        Activity.RESULT_FIRST_USER);
                Log.e(ImageParameterFragment.class.getSimpleName(), "Failed to load image from gallery: " +
                        cloneFile.getAbsolutePath()
                );
            }
        } else {
            // Without a usable name nothing is copied; both the stream and the descriptor are
            // closed before the user is told the selection can't be used.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(parcelFileDescriptor);
            getListener().onValueSaved(
                    "There is something wrong with the file you've selected: " + uri.toString(),
                    true,
                    Snackbar.LENGTH_LONG);
            Log.e(ImageParameterFragment.class.getSimpleName(), "Failed to load image from gallery, unsupported URI returned: " + uri.toString());
        }
    }

}
