package eu.soldenix.vibcloud_pro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.journeyapps.barcodescanner.CaptureActivity;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureDataModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureIdentificationModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import app.sync.AsyncHelper;
import app.util.AppTools;
import app.util.DateUtils;
import app.util.StorageUtils;
import app.util.UriUtils;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import androidx.core.content.ContextCompat;

import data.StructureIdentificationData;

import bolts.Task;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * Class implementing the structure identification screen.
 */
public class StructureIdentificationActivity extends BaseAppCompatActivity implements LocationListener {
	/**
	 * The fields supported by structure identification.
	 */
	public enum SaveField {
		/**
		 * The field a save targets. None is the default when a request code matches no image
		 * field, and insertIdentificationData writes no column for it.
		 */
		Barcode, GPS, RPM, Nameplate, Photo, Sketch, None
	}
	// region Static Fields

	public static final String className = StructureIdentificationActivity.class.getName();
	/**
	 * The key of the argument representing the current user.
	 */
	public static final String currentUserArgKey = className + ".args.CurrentUser";
	/**
	 * The key of the argument representing the current structure.
	 */
	public static final String structureArgKey = className + ".args.Structure";
	/**
	 * The key of the argument representing the current identification.
	 */
	public static final String identificationArgKey = className + ".args.StructureIdentification";
	/**
	 * The key of the argument representing the nameplate.
	 */
	public static final String nameplateArgKey = className + ".args.Nameplate";
	/**
	 * The key of the argument representing the photo.
	 */
	public static final String photoArgKey = className + ".args.Photo";
	/**
	 * The key of the argument representing the sketch.
	 */
	public static final String sketchArgKey = className + ".args.Sketch";
	/**
	 * The key of the argument representing the captured image saved into a file.
	 */
	public static final String nameplatePathArgKey = className + ".args.CapturedImagePathNameplate";
	/**
	 * The key of the argument representing the captured image saved into a file.
	 */
	public static final String photoPathArgKey = className + ".args.CapturedImagePathPhoto";
	/**
	 * The key of the argument representing the captured image saved into a file.
	 */
	public static final String sketchPathArgKey = className + ".args.CapturedImagePathSketch";

	// endregion

	// region Fields


	/**
	 * The main layout.
	 */
	public LinearLayout mainLayout;
	/**
	 * The current user.
	 */
	public AccountsModel currentUser;
	/**
	 * The current structure.
	 */
	public StructureModel structure;
	/**
	 * The EditText for barcode value.
	 */
	public EditText barcodeEdit;
	/**
	 * The TextView contaning the latitude.
	 */
	public TextView latitudeView;
	/**
	 * The TextView containing th elongitude.
	 */
	public TextView longitudeView;
	/**
	 * THe TextView containing thr altitude.
	 */
	public TextView altitudeView;
	/**
	 * The EditText containing the RPM value.
	 */
	public EditText rpmEdit;
	/**
	 * The ImageView containing the nameplate.
	 */
	public ImageView nameplateImage;
	/**
	 * The ImageView containing the photo.
	 */
	public ImageView photoImage;
	/**
	 * The ImageView containing the sketch.
	 */
	public ImageView sketchImage;
	/**
	 * THe LocationManager
	 */
	public LocationManager locationManager;
	/**
	 * Wait for location dialog.
	 */
	public AlertDialog waitDialog;
	/**
	 * The current structureIdentification.
	 */
	public StructureIdentificationModel identification = null;
	/**
	 * The nameplate.
	 */
	public StructureDataModel nameplateData = null;
	/**
	 * The photo.
	 */
	public StructureDataModel photoData = null;
	/**
	 * The sketch.
	 */
	public StructureDataModel sketchData = null;

	/**
	 * The path of the saved captured image.
	 */
	public String nameplatePath = "";
	/**
	 * The path of the saved captured image.
	 */
	public String photoPath = "";
	/**
	 * The path of the saved captured image.
	 */
	public String sketchPath = "";
	/**
	 * The label displaying when the last known location was recorded if the location failed.
	 */
	public TextView lastKnownLocationView;
	/**
	 * Flag controlling the suspension of model persistence.
	 */
	public boolean suppressUpdates = true;

	// endregion

	// region Activity Lifecycle

	// region LocationListener implementation

	@Override
	public void onLocationChanged(@Nullable final Location location) {
		// The first non-null fix fills the coordinates and stops updates. A null location only
		// dismisses the dialog and leaves updates running.
		waitDialog.dismiss();
		if (location != null) {
			setGpsLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
			locationManager.removeUpdates(this);
			lastKnownLocationView.setVisibility(View.GONE);
		}
	}

	// endregion

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_structure_identification);
		final StructureIdentificationActivity me = this;
		mainLayout = findViewById(R.id.llMain);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		// Restored state takes priority over the intent extras. onSaveInstanceState writes the
		// user and structure under the same keys, so both sources carry them.
		@Nullable Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		if (extras == null) {
			throw new RuntimeException(className + " called without arguments!");
		}
		// region Checking if image captured paths were sent as args.
		if (extras.containsKey(nameplatePathArgKey)) {
			nameplatePath = extras.getString(nameplatePathArgKey);
		}
		if (extras.containsKey(photoPathArgKey)) {
			photoPath = extras.getString(photoPathArgKey);
		}
		if (extras.containsKey(sketchPathArgKey)) {
			sketchPath = extras.getString(sketchPathArgKey);
		}
		// endregion
		// region Getting mandatory user and structure
		currentUser = extras.getParcelable(currentUserArgKey);
		structure = extras.getParcelable(structureArgKey);
		if (currentUser == null) {
			throw new RuntimeException("Must pass " + currentUserArgKey + " to activity " + className);
		}
		if (structure == null) {
			throw new RuntimeException("Must pass StructureModel as arguments to this activity: " + className);
		}
		// endregion
		((TextView) findViewById(R.id.tvDescription))
			.setText(structure.getCode() == null || structure.getCode().isEmpty()
			         ? structure.getDescription()
			         : "(" + structure.getCode() + ") " + structure.getDescription());
		// region Getting the UI elements
		barcodeEdit = findViewById(R.id.etBarcode);
		final ImageButton barcodeButton = findViewById(R.id.btnScanBarcode);
		latitudeView = findViewById(R.id.tvLatitude);
		longitudeView = findViewById(R.id.tvLongitude);
		altitudeView = findViewById(R.id.tvAltitude);
		final ImageButton gpsCoordinatesButton = findViewById(R.id.btnGetGPSCoordinates);
		lastKnownLocationView = findViewById(R.id.tvLastKnownLocation);
		rpmEdit = findViewById(R.id.etRPM);
		nameplateImage = findViewById(R.id.imgViewNameplate);
		photoImage = findViewById(R.id.imgViewPhoto);
		sketchImage = findViewById(R.id.imgViewSketch);
		final ViewGroup rlGpsControlsContainer = findViewById(R.id.rlGpsControls);
		lastKnownLocationView = findViewById(R.id.tvLastKnownLocation);
		// endregion
		photoPicker = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			(result) -> handlePhotoResult(result));
		nameplatePicker = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			(result) -> handleNameplateResult(result));
		sketchPicker = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			(result) -> handleSketchResult(result));
		barcodeButton.setOnClickListener(v -> me.startBarcodeScan());
		gpsCoordinatesButton.setOnClickListener(v -> me.requestGpsLocation());
		// region Nameplate commands
		((ImageButton) findViewById(R.id.btnCaptureNameplate)).setOnClickListener(v -> me.captureImage(3003)); // Capture image
		((ImageButton) findViewById(R.id.btnLoadFromGalleryNameplate)).setOnClickListener(v -> me.nameplatePicker.launch(UriUtils.createGalleryIntent())); // Load image from gallery
		((ImageButton) findViewById(R.id.btnDeleteNameplate)).setOnClickListener(v -> me.deleteStructureData(3003)
			.continueWith(
				t -> {
					// Whether or not the delete failed, the local model, its link in the
					// identification and the view are all cleared.
					if (t.isFaulted()) {
						me.showStatusSnackbar(me.mainLayout, "Error deleting nameplate", true, Snackbar.LENGTH_SHORT);
						if (t.getError() != null) {
							AppTools.logError(t.getError());
						}
					}
					me.nameplateData = null;
					if (me.identification != null) {
						me.identification.setNStructureDataID(null);
					}
					me.showImage(null, me.nameplateImage);
					return null;
				}, Task.UI_THREAD_EXECUTOR)); // Delete image
		// endregion
		// region Photo commands
		((ImageButton) findViewById(R.id.btnCapturePhoto)).setOnClickListener(v -> me.captureImage(3001)); // Capture image
		((ImageButton) findViewById(R.id.btnLoadFromGalleryPhoto)).setOnClickListener(v -> me.photoPicker.launch(UriUtils.createGalleryIntent())); // Load image from gallery
		((ImageButton) findViewById(R.id.btnDeletePhoto)).setOnClickListener(v -> me.deleteStructureData(3001)
			.continueWith(
				t -> {
					if (t.isFaulted()) {
						me.showStatusSnackbar(me.mainLayout, "Error deleting nameplate", true, Snackbar.LENGTH_SHORT);
						if (t.getError() != null) {
							AppTools.logError(t.getError());
						}
					}
					me.photoData = null;
					me.identification.setPStructureDataID(null);
					me.showImage(null, me.photoImage);
					return null;
				}, Task.UI_THREAD_EXECUTOR)); // Delete image
		// endregion
		// region Sketch commands
		((ImageButton) findViewById(R.id.btnCaptureSketch)).setOnClickListener(v -> me.captureImage(3006)); // Capture image
		((ImageButton) findViewById(R.id.btnLoadFromGallerySketch)).setOnClickListener(v -> me.sketchPicker.launch(UriUtils.createGalleryIntent())); // Load image from gallery
		((ImageButton) findViewById(R.id.btnDeleteSketch)).setOnClickListener(v -> me.deleteStructureData(3006)
			.continueWith(
				t -> {
					if (t.isFaulted()) {
						me.showStatusSnackbar(me.mainLayout, "Error deleting nameplate", true, Snackbar.LENGTH_SHORT);
						if (t.getError() != null) {
							AppTools.logError(t.getError());
						}
					}
					me.sketchData = null;
					me.identification.setSStructireDataID(null);
					me.showImage(null, me.sketchImage);
					return null;
				}, Task.UI_THREAD_EXECUTOR)); // Delete image
		// endregion
		// region Initializing objects
		if (savedInstanceState != null) {
			if (extras.containsKey(identificationArgKey)) {
				identification = extras.getParcelable(identificationArgKey);
			} else {
				(identification = new StructureIdentificationModel()).setStructureID(structure.getStructureID());
			}
			if (extras.containsKey(nameplateArgKey)) {
				nameplateData = extras.getParcelable(nameplateArgKey);
			}
			if (extras.containsKey(photoArgKey)) {
				photoData = extras.getParcelable(photoArgKey);
			}
			if (extras.containsKey(sketchArgKey)) {
				sketchData = extras.getParcelable(sketchArgKey);
			}
			me.suppressUpdates = true;
			populateFields();
			me.suppressUpdates = false;
		} else {
			AsyncHelper
				.getStructureIdentificationData(this, currentUser, structure.getStructureID())
				.continueWith(
					(t) -> {
						// If loading fails, suppressUpdates stays true, so the barcode and RPM
						// handlers do not save for the rest of this screen's life.
						me.suppressUpdates = true;
						if (t.isFaulted()) {
							me.showStatusSnackbar(me.mainLayout, "Error loading structure identification data!", true, Snackbar.LENGTH_LONG);
							if (t.getError() != null) {
								AppTools.logError(t.getError());
							}
						} else {
							me.identification = ((StructureIdentificationData) t.getResult()).identification;
							// A structure with no stored identification gets a new model bound to
							// its StructureID.
							if (me.identification == null) {
								(me.identification = new StructureIdentificationModel()).setStructureID(me.structure.getStructureID());
							}
							me.nameplateData = ((StructureIdentificationData) t.getResult()).nStructure;
							me.photoData = ((StructureIdentificationData) t.getResult()).pStructure;
							me.sketchData = ((StructureIdentificationData) t.getResult()).sStructure;
							populateFields();
							me.suppressUpdates = false;
						}
						return null;
					}, Task.UI_THREAD_EXECUTOR
				);
		}
		// endregion
		// Initializing location services
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StructureIdentificationActivity.this);
		alertDialogBuilder
			.setCancelable(false)
			.setOnCancelListener(
				(dialog) -> {
					if (me.locationManager != null) {
						me.locationManager.removeUpdates(me);
					}
					dialog.dismiss();
				}
			)
			.setView(R.layout.dialog_wait_for_location)
			.setPositiveButton(
				"Stop", (dialog, which) -> {
					// Stop accepts the last known GPS fix whatever its age and shows its timestamp
					// with a warning. With no fix at all the dialog closes but updates stay
					// registered, so a later fix still fills the fields.
					Location loc = me.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (loc != null) {
						me.setGpsLocation(loc.getLatitude(), loc.getLongitude(), loc.getAltitude());
						me.locationManager.removeUpdates(me);
						me.lastKnownLocationView.setText("Using last known GPS location obtained on " + DateUtils.formatDateWithPattern(new Date(loc.getTime()), "dd-MMM-yyyy HH:mm:ss")
						                                 + " please be aware that this location may not be accurate.");
						me.lastKnownLocationView.setVisibility(View.VISIBLE);
					}
					dialog.dismiss();
				}
			)
			.setNegativeButton(R.string.cancel, (dialog, which) -> {
				if (me.locationManager != null) {
					me.locationManager.removeUpdates(me);
				}
				dialog.dismiss();
			});
		waitDialog = alertDialogBuilder.create();
		// Checking location permissions and the GPS provider
		if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
		    PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			//No permission to use GPS, hide it
			rlGpsControlsContainer.setVisibility(View.GONE);
		} else {
			// Reached with fine or coarse permission granted. The GPS controls show only if the
			// GPS provider is enabled, and this is checked only when the screen is created.
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				//GPS provider is not present or disabled, hide it
				rlGpsControlsContainer.setVisibility(View.GONE);
			} else {
				//has permissions and a GPS provider is active
				rlGpsControlsContainer.setVisibility(View.VISIBLE);
			}
		}
		AppTools.hideKeyboard(this);
		mainLayout.requestFocus();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Watchers are attached only between onResume and onPause, so text set while the screen is
		// not resumed does not post a save.
		this.barcodeEdit.removeTextChangedListener(this.barcodeWatcher);
		this.rpmEdit.removeTextChangedListener(this.rpmWatcher);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.barcodeEdit.addTextChangedListener(this.barcodeWatcher);
		this.rpmEdit.addTextChangedListener(this.rpmWatcher);
	}

	@Override
	public void onDestroy() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(@NonNull final Bundle outState) {
		outState.putParcelable(currentUserArgKey, currentUser);
		outState.putParcelable(structureArgKey, structure);
		if (identification != null) {
			outState.putParcelable(identificationArgKey, identification);
		}
		if (nameplateData != null) {
			outState.putParcelable(nameplateArgKey, nameplateData);
		}
		if (photoData != null) {
			outState.putParcelable(photoArgKey, photoData);
		}
		if (sketchData != null) {
			outState.putParcelable(sketchArgKey, sketchData);
		}
		// Empty paths are not written, so a restore leaves the field at its "" default.
		if (nameplatePath != null && !nameplatePath.isEmpty()) {
			outState.putString(nameplatePathArgKey, nameplatePath);
		}
		if (photoPath != null && !photoPath.isEmpty()) {
			outState.putString(photoPathArgKey, photoPath);
		}
		if (sketchPath != null && !sketchPath.isEmpty()) {
			outState.putString(sketchPathArgKey, sketchPath);
		}
		super.onSaveInstanceState(outState);
	}

	// endregion

	// region Helper Methods

	/**
	 * Handler saving barcode changes.
	 */
	public Handler barcodeHandler = new Handler((message) -> {
		// Runs on the thread that created the activity, once the posted message is taken from its
		// queue. It reads the EditText at that time rather than message.obj. Text that trims to
		// nothing is stored as null.
		if (this.suppressUpdates) return false;
		Log.i("StructureIdentificationActivity", "Saving barcode");
		if (this.barcodeEdit.getText().toString().trim().isEmpty()) {
			this.identification.setBarcode(null);
		} else {
			this.identification.setBarcode(this.barcodeEdit.getText().toString().trim());
		}
		saveIdentification(SaveField.Barcode);
		return false;
	});
	/**
	 * The string buffer for the barcode
	 */
	public StringBuffer barcodeText = new StringBuffer();
	/**
	 * The barcode watcher
	 */
	public TextWatcher barcodeWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			return;
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			return;
		}

		@Override
		public void afterTextChanged(final Editable s) {
			// Posts only when the text differs from the last posted value, so a repeated identical
			// event does not save twice.
			if (!barcodeText.toString().equals(s.toString())) {
				Message message = new Message();
				message.obj = s.toString();
				barcodeHandler.sendMessage(message);
				barcodeText = new StringBuffer(s.toString());
			}
		}

	};

	/**
	 * Handler saving RPM changes.
	 */
	public Handler rpmHandler = new Handler((message) -> {
		if (this.suppressUpdates) return false;
		Log.i("StructureIdentificationActivity", "Save RPM");
		// An empty field clears RPM. Text that Double cannot parse returns without saving, so the
		// model keeps its previous value until the input becomes a number.
		if (this.rpmEdit.getText().toString().isEmpty()) {
			this.identification.setRPM(null);
		} else {
			try {
				this.identification.setRPM(Double.valueOf(this.rpmEdit.getText().toString()));
			} catch (NumberFormatException e) {
				// Incomplete number such as "." or "-", nothing to save yet
				return false;
			}
		}
		saveIdentification(SaveField.RPM);
		return false;
	});
	/**
	 * The string buffer for the RPM
	 */
	public StringBuffer rpmText = new StringBuffer();
	/**
	 * The RPM watcher
	 */
	public TextWatcher rpmWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			return;
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			return;
		}

		@Override
		public void afterTextChanged(final Editable s) {
			// This is the same duplicate filter as in the barcode watcher.
			if (!rpmText.toString().equals(s.toString())) {
				Message message = new Message();
				message.obj = s.toString();
				rpmHandler.sendMessage(message);
				rpmText = new StringBuffer(s.toString());
			}
		}

	};

	/**
	 * Captures a new image from the device's camera.
	 *
	 * @param requestCode the request code for the activity that will deal with capturing the image
	 */
	public final void captureImage(int requestCode) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there is a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				// createImageFile also records the path in nameplatePath, photoPath or sketchPath.
				// If creation fails, the error is logged and no camera is launched.
				photoFile = createImageFile(requestCode);
			} catch (IOException ex) {
				AppTools.logError(ex);
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The authority must match the FileProvider declared for the app, otherwise
				// getUriForFile throws IllegalArgumentException.
				Uri photoURI = FileProvider.getUriForFile(this, "eu.soldenix.vibcloud_pro.provider", photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(takePictureIntent, requestCode);
			}
		}
	}

	/**
	 * Creates a new JPEG image file.
	 *
	 * @param requestCode the request code for the activity that wull finally use the image
	 * @return the newly created image file
	 * @throws IOException generic error if creating the file failed
	 */
	public final File createImageFile(int requestCode) throws IOException {
		// Create an image file name
		String suffix = "";
		// 3003 is the nameplate, 3001 the photo and 3006 the sketch. Any other code gives an empty
		// suffix and records no path.
		switch (requestCode) {
			case 3003:
				suffix += "nameplate";
				break;
			case 3001:
				suffix += "photo";
				break;
			case 3006:
				suffix += "sketch";
				break;
		}
		// The file is created in the public Pictures directory, with a prefix such as
		// "VIB01_structure_photo_" and a ".jpg" suffix.
		File image = AppTools.createTempFile("VIB01_structure_" + suffix + "_", ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		// Remember the path for handling the capture result
		switch (requestCode) {
			case 3003:
				nameplatePath = image.getAbsolutePath();
				break;
			case 3001:
				photoPath = image.getAbsolutePath();
				break;
			case 3006:
				sketchPath = image.getAbsolutePath();
				break;
		}
		return image;
	}

	/**
	 * Handles the pick activity result for gallery.
	 *
	 * @param result   the data returned from gallery.
	 * @param fileType the type of the file returned by the gallery.
	 */
	public final void handleGalleryResult(ActivityResult result, int fileType) {
		// Cancelled picks and results without a Uri are ignored without a message.
		if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
			final Uri uri = result.getData().getData();
			if (uri != null) {
				try {
					loadImageFromGallery(uri, fileType);
				} catch (FileNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Handles the pick activity result
	 *
	 * @param result the data returned from pick activity.
	 */
	public final void handleNameplateResult(ActivityResult result) {
		// 3004 routes the pick to the nameplate slot in storeImageData and deleteStructureData.
		handleGalleryResult(result, 3004);
	}

	/**
	 * Handles the pick activity result
	 *
	 * @param result the data returned from pick activity.
	 */
	public final void handlePhotoResult(ActivityResult result) {
		handleGalleryResult(result, 3005);
	}

	/**
	 * Handles the pick activity result
	 *
	 * @param result the data returned from pick activity.
	 */
	public final void handleSketchResult(ActivityResult result) {
		handleGalleryResult(result, 3007);
	}

	/**
	 * Handles the photo capture activity result for a specific type of image file.
	 *
	 * @param requestCode The request code that was previously passed to the :startActivityForResult() method.
	 * @param resultCode  The result code sent by the activity via :setResult().
	 * @param data        The data sent via :setResult().
	 */
	public final void handleCaptureResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		String capturedImagePath = "";
		// An unknown request code leaves the path empty, which ends in the error report below.
		SaveField fieldTarget = SaveField.None;
		switch (requestCode) {
			case 3003:
				capturedImagePath = nameplatePath;
				fieldTarget = SaveField.Nameplate;
				break;
			case 3001:
				capturedImagePath = photoPath;
				fieldTarget = SaveField.Photo;
				break;
			case 3006:
				capturedImagePath = sketchPath;
				fieldTarget = SaveField.Sketch;
				break;
		}
		if (capturedImagePath == null || capturedImagePath.isEmpty()) {
			Log.e("StructureIdentificationActivity", "Failed to capture image: error resolving captured image path");
			showStatusSnackbar(mainLayout, "Failed to capture image: error resolving captured image path", true, Snackbar.LENGTH_SHORT);
			return;
		}
		File imageFile = new File(capturedImagePath);
		if (imageFile.exists()) {
			Log.i("StructureIdentificationActivity", "Image captured: " + imageFile.getAbsolutePath());
			final StructureIdentificationActivity me = this;
			final SaveField savedField = fieldTarget;
			// The stored path is the file returned by rotateAndResizeImage called with 800 and
			// 600, not the raw capture.
			AsyncHelper.rotateAndResizeImage(imageFile, 800, 600).continueWith(
				(t) -> {
					if (t.isFaulted()) {
						me.showStatusSnackbar(me.mainLayout, "Error resizing captured image!", true, Snackbar.LENGTH_SHORT);
						if (t.getError() != null) {
							AppTools.logError(t.getError());
						}
						return null;
					}
					final File resizedFile = t.getResult();
					// The previous image of this field is deleted before storeImageData replaces
					// the model. deleteStructureData looks up whatever nameplateData, photoData or
					// sketchData holds when it runs, so reversing the order would delete the new
					// image instead.
					me.deleteStructureData(requestCode).continueWith(
						(deleteTask) -> {
							if (deleteTask.isFaulted()) {
								if (deleteTask.getError() != null) {
									deleteTask.getError().printStackTrace();
									AppTools.logError(deleteTask.getError());
								}
							} else {
								// The new model is stored, shown and saved only after a successful
								// delete. A failed delete is logged and the old image stays in
								// place.
								me.storeImageData(requestCode, resizedFile.getAbsolutePath());
								switch (savedField) {
									case Nameplate:
										me.showImage(me.nameplateData, me.nameplateImage);
										break;
									case Photo:
										me.showImage(me.photoData, me.photoImage);
										break;
									case Sketch:
										me.showImage(me.sketchData, me.sketchImage);
										break;
								}
								me.saveIdentification(savedField);
							}
							return null;
						}, Task.UI_THREAD_EXECUTOR
					);
					return null;
				}, Task.UI_THREAD_EXECUTOR
			);
		} else {
			Log.e("StructureIdentificationActivity", "Failed to capture image: " + imageFile.getAbsolutePath());
			showStatusSnackbar(mainLayout, "Failed to capture image: " + imageFile.getAbsolutePath(), true, Snackbar.LENGTH_SHORT);
		}
	}

	/**
	 * Handles the gallery activity result when no data was returned.
	 *
	 * @param requestCode The request code that was previously passed to the :startActivityForResult() method.
	 * @param resultCode  The result code sent by the activity via :setResult().
	 * @param data        The data sent via :setResult().
	 */
	public final void handleEmptyGalleryResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		// Only reports a missing Uri; nothing is stored here.
		if (data == null || data.getData() == null) {
			showStatusSnackbar(mainLayout, "There is something wrong with the file you've selected!", true, Snackbar.LENGTH_SHORT);
			Log.e("StructureIdentificationActivity", "Failed to load image from gallery, no data returned from activity result");
		}
	}

	/**
	 * Load a copy of the file selected in the gallery.
	 *
	 * @param fileUri the Uri pointing to the selected file
	 * @param fileType a constant describing the type of file
	 * @throws FileNotFoundException if the input stream of the file cannot be opened
	 * @throws RuntimeException if unexpected I/O error occurs
	 */
	public final void loadImageFromGallery(@NonNull Uri fileUri, final int fileType) throws FileNotFoundException {
		String originalFileName;
		ParcelFileDescriptor sourceFileDescriptor;
		try {
			originalFileName = UriUtils.getFileName(fileUri, this.getContentResolver());
			sourceFileDescriptor = getContentResolver().openFileDescriptor(fileUri, "r");
		} catch (FileNotFoundException e) {
			showStatusSnackbar(mainLayout, "There is something wrong with the file you've selected: " + fileUri.toString(), true, Snackbar.LENGTH_LONG);
			AppTools.logError(e);
			return;
		}
		InputStream inputStream = getContentResolver().openInputStream(fileUri);
		if (originalFileName != null && !originalFileName.isEmpty()) {
			// Keep only the last name segment so the copy stays in the cache directory
			originalFileName = new File(originalFileName).getName();
		}
		// An empty name, "." or ".." falls through to the unsupported URI message at the end. A
		// file of the same name already in the cache directory is overwritten.
		if (originalFileName != null && !originalFileName.isEmpty()
		    && !originalFileName.equals(".") && !originalFileName.equals("..")) {
			File imageFile = new File(getCacheDir(), originalFileName);
			// Copy the input stream into the cache file
			try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
				IOUtils.copy(inputStream, outputStream);
			} catch (IOException e) {
				IOUtils.closeQuietly(sourceFileDescriptor);
				throw new RuntimeException(e);
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
			try {
				sourceFileDescriptor.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// Check if the load was successful
			if (imageFile.exists()) {
				// The type is checked on the copy after it is written. A file that is not an image
				// is reported and not stored.
				String fileMimeType = StorageUtils.getMimeType(imageFile);
				if (fileMimeType == null || !fileMimeType.startsWith("image")) {
					showStatusSnackbar(mainLayout, "The file you've just selected is not an image!", true, 1);
					if (fileMimeType != null) {
						Log.e("StructureIdentificationActivity", "User selected wrong type of file: " + fileMimeType);
					} else {
						Log.e("StructureIdentificationActivity", "User selected a file of unknown type: " + imageFile.getPath());
					}
					return;
				}
				Log.i("StructureIdentificationActivity", "Selected image Uri: " + imageFile.getAbsolutePath());
				final StructureIdentificationActivity me = this;
				AsyncHelper.rotateAndResizeImage(imageFile, 800, 600).continueWith(
					(t) -> {
						if (t.isFaulted()) {
							me.showStatusSnackbar(me.mainLayout, "Error resizing captured image!", true, Snackbar.LENGTH_SHORT);
							if (t.getError() != null) {
								AppTools.logError(t.getError());
							}
							return null;
						}
						File resizedFile = t.getResult();
						// This uses the same delete-then-store order as handleCaptureResult, keyed
						// by the gallery code.
						me.deleteStructureData(fileType).continueWith(
							(deleteTask) -> {
								if (deleteTask.isFaulted()) {
									if (deleteTask.getError() != null) {
										deleteTask.getError().printStackTrace();
										AppTools.logError(deleteTask.getError());
									}
								} else {
									me.storeImageData(fileType, resizedFile.getAbsolutePath());
									switch (fileType) {
										case 3004:
											me.showImage(nameplateData, me.nameplateImage);
											me.saveIdentification(SaveField.Nameplate);
											break;
										case 3005:
											me.showImage(photoData, me.photoImage);
											me.saveIdentification(SaveField.Photo);
											break;
										case 3007:
											me.showImage(sketchData, me.sketchImage);
											me.saveIdentification(SaveField.Sketch);
											break;
									}
								}
								return null;
							}, Task.UI_THREAD_EXECUTOR
						);
						return null;
					}, Task.UI_THREAD_EXECUTOR
				);
				return;
			} else {
				showStatusSnackbar(mainLayout, "There is something wrong with the file you've selected!", true, 1);
				Log.e("StructureIdentificationActivity", "Failed to load image from gallery: " + imageFile.getAbsolutePath());
				return;
			}
		}
		IOUtils.closeQuietly(inputStream);
		IOUtils.closeQuietly(sourceFileDescriptor);
		showStatusSnackbar(mainLayout, "There is something wrong with the file you've selected: " + fileUri.toString(), true, Snackbar.LENGTH_LONG);
		Log.e("StructureIdentificationActivity", "Failed to load image from gallery, unsupported URI returned: " + fileUri.toString());
	}

	/**
	 * Saves the captured image
	 *
	 * @param requestCode the request code for activity that deals with capturing the image
	 * @param path        the path of the capture image
	 */
	public final void storeImageData(int requestCode, final String path) {
		StructureDataModel data = new StructureDataModel();
		// ID 0 with the new flag marks a model that is not yet in the database.
		// insertIdentificationData later replaces the ID with the inserted one.
		data.setStructureDataID(0);
		data.setFileContent(path);
		data.setExtension(FilenameUtils.getExtension(path));
		data.setNew(true);
		// This is the same code mapping as in deleteStructureData. An unknown code builds the
		// model but stores it nowhere.
		switch (requestCode) {
			case 3003:
			case 3004:
				this.nameplateData = data;
				break;
			case 3001:
			case 3005:
				this.photoData = data;
				break;
			case 3006:
			case 3007:
				this.sketchData = data;
				break;
		}
	}

	/**
	 * Deletes the stored data of an image asynchronously.
	 */
	public final Task deleteStructureData(int requestCode) {
		final StructureIdentificationActivity me = this;
		return Task.callInBackground(
			() -> {
				StructureDataModel data = null;
				SaveField saveField = SaveField.None;
				// Capture codes and gallery codes of the same field map to the same slot: 3003 and
				// 3004 are the nameplate, 3001 and 3005 the photo, 3006 and 3007 the sketch. Any
				// other code leaves data null, and nothing is deleted.
				switch (requestCode) {
					case 3003:
					case 3004:
						data = me.nameplateData;
						saveField = SaveField.Nameplate;
						break;
					case 3001:
					case 3005:
						data = me.photoData;
						saveField = SaveField.Photo;
						break;
					case 3006:
					case 3007:
						data = me.sketchData;
						saveField = SaveField.Sketch;
						break;
				}
				if (data != null) {
					// The delete passes the current identification ID and the data row ID, with
					// saveField naming the slot.
					new UserBLL(me, currentUser).safeDeleteStructureData(currentUser, data.getStructureDataID(), identification.getStructureIdentificationID(), saveField);
				}
				return null;
			}
		);
	}

	/**
	 * Saves the current identification data asynchronously.
	 */
	public final void saveIdentification(@NonNull final StructureIdentificationActivity.SaveField fieldTarget) {
		final StructureIdentificationActivity me = this;
		insertIdentificationData(fieldTarget).continueWith(
			t -> {
				if (t.isFaulted()) {
					if (t.getError() != null) {
						t.getError().printStackTrace();
						AppTools.logError(t.getError());
					}
					me.showStatusSnackbar(me.mainLayout, "Error saving structure identification!", true, Snackbar.LENGTH_SHORT);
					return null;
				}
				me.identification = (StructureIdentificationModel) t.getResult();
				// Data IDs returned with the identification are copied onto the data models that
				// are present. A later delete therefore passes the stored row ID.
				if (me.identification.getNStructureDataID() != null && me.nameplateData != null) {
					me.nameplateData.setStructureDataID(me.identification.getNStructureDataID());
				}
				if (me.identification.getPStructureDataID() != null && me.photoData != null) {
					me.photoData.setStructureDataID(me.identification.getPStructureDataID());
				}
				if (me.identification.getSStructureDataID() != null && me.sketchData != null) {
					me.sketchData.setStructureDataID(me.identification.getSStructureDataID());
				}
				return null;
			}
			, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Asynchronously inserts identification data into the database.
	 *
	 * @param fieldTarget field to be saved
	 */
	public final Task insertIdentificationData(@NonNull final StructureIdentificationActivity.SaveField fieldTarget) {
		final StructureIdentificationActivity me = this;
		return Task.callInBackground(
			() -> {
				int dataID = 0;
				UserBLL bll = new UserBLL(me, currentUser);
				ContentValues cv = new ContentValues();
				cv.put("StructureID", me.structure.getStructureID());
				switch (fieldTarget) {
					case Barcode:
						if (me.identification.getBarcode() == null) {
							cv.putNull("Barcode");
						} else {
							cv.put("Barcode", me.identification.getBarcode());
						}
						break;
					case GPS:
						if (me.identification.getLatitude() == null) {
							cv.putNull("Latitude");
						} else {
							cv.put("Latitude", me.identification.getLatitude());
						}
						if (me.identification.getLongitude() == null) {
							cv.putNull("Longitude");
						} else {
							cv.put("Longitude", me.identification.getLongitude());
						}
						if (me.identification.getAltitude() == null) {
							cv.putNull("Altitude");
						} else {
							cv.put("Altitude", me.identification.getAltitude());
						}
						break;
					case RPM:
						if (me.identification.getRPM() == null) {
							cv.putNull("RPM");
						} else {
							cv.put("RPM", me.identification.getRPM());
						}
						break;
					case Nameplate:
						// An image field first inserts its StructureData row. The new ID then goes
						// into the data model, the identification and the ID column, so the
						// identification points at the row just inserted.
						dataID = bll.insertStructureData(me.nameplateData);
						me.nameplateData.setStructureDataID(dataID);
						me.identification.setNStructureDataID(dataID);
						cv.put("NStructureDataID", dataID);
						break;
					case Photo:
						dataID = bll.insertStructureData(me.photoData);
						me.photoData.setStructureDataID(dataID);
						me.identification.setPStructureDataID(dataID);
						cv.put("PStructureDataID", dataID);
						break;
					case Sketch:
						dataID = bll.insertStructureData(me.sketchData);
						me.sketchData.setStructureDataID(dataID);
						me.identification.setSStructireDataID(dataID);
						cv.put("SStructureDataID", dataID);
						break;
				}
				// The values carry StructureID plus only the columns of the one field being saved.
				// For SaveField.RPM that is StructureID and RPM. The model returned here replaces
				// the activity's identification in saveIdentification.
				return bll.insertUpdateStructureIdentification(me.currentUser, me.structure.getStructureID(), cv);
			}
		);
	}

	/**
	 * Fills the UI fields.
	 */
	private void populateFields() {
		// Does nothing until identification is set. The coordinate views are cleared first so that
		// missing values show blank.
		if (identification != null) {
			barcodeEdit.setText(identification.getBarcode());
			altitudeView.setText("");
			latitudeView.setText("");
			longitudeView.setText("");
			if (identification.getLatitude() != null) {
				latitudeView.setText(String.valueOf(identification.getLatitude()));
			}
			if (identification.getLongitude() != null) {
				longitudeView.setText(String.valueOf(identification.getLongitude()));
			}
			if (identification.getAltitude() != null) {
				altitudeView.setText(String.valueOf(identification.getAltitude()));
			}
			if (identification.getRPM() != null) {
				// Shows at most two decimals, rounding toward positive infinity. For example,
				// 1450.123 becomes "1450.13", 1500.0 becomes "1500" and -2.345 becomes "-2.34".
				DecimalFormat df = new DecimalFormat("#.##");
				df.setRoundingMode(RoundingMode.CEILING);
				String rpmString = df.format(identification.getRPM());
				rpmText = new StringBuffer(rpmString);
				rpmEdit.setText(rpmString);
			} else {
				rpmEdit.setText("");
			}
			showImage(nameplateData, nameplateImage);
			showImage(photoData, photoImage);
			showImage(sketchData, sketchImage);
		}
	}

	// endregion

	/**
	 * Starts barcode scanner.
	 */
	public final void startBarcodeScan() {
		Intent intentScan = new Intent(getApplicationContext(), CaptureActivity.class);
		// Starts a scan with history disabled. The result returns under request code 4000 and is
		// read from the "SCAN_RESULT" extra.
		intentScan.setAction("com.google.zxing.client.android.SCAN");
		intentScan.putExtra("SAVE_HISTORY", false);
		startActivityForResult(intentScan, 4000);
	}

	/**
	 * Shows an image into an image view if the image exists.
	 *
	 * @param data the model representing the image
	 * @param imageView the target image view
	 */
	public final void showImage(@Nullable StructureDataModel data,
	                       @NonNull ImageView imageView) {
		final String emptyObject = "{";
		// File content that is empty, or looks like a braced object rather than a file path, shows
		// the placeholder. A path to a missing file leaves the view as it was.
		if (data == null || data.getFileContent() == null || data.getFileContent().isEmpty() ||
		    data.getFileContent().startsWith(emptyObject) || data.getFileContent().endsWith("}")) {
			imageView.setImageResource(R.drawable.ic_photo_size_select_actual_gray);
			return;
		}
		File fileContent = new File(data.getFileContent());
		if (fileContent.exists()) {
			// Neither memory nor disk cache stores the image, so every display reads the file
			// again from disk.
			Picasso.get().load(fileContent).memoryPolicy(MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_STORE)
			           .placeholder(R.drawable.ic_photo_size_select_actual_gray).error(R.drawable.ic_do_not_disturb_on_red_24dp)
			           .fit().centerCrop().into(imageView);
		}
	}

	/**
	 * Gets GPS coordinates.
	 */
	public final void requestGpsLocation() {
		final StructureIdentificationActivity me = this;
		// Checking permissions
		if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
		    PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			// Either fine or coarse permission is enough to continue. With neither, only an
			// explanation dialog is shown.
			new AlertDialog.Builder(this)
				.setTitle("GPS Permission not allowed")
				.setMessage("You have explicitly disabled the GPS permission. Please grant it manually in order to proceed!")
				.setPositiveButton(
					R.string.ok,
					(dialog, which) -> {
						dialog.dismiss();
					}
				)
				.create()
				.show();
			return;
		}
		Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// A last GPS fix younger than 30000 ms (30 s) is used at once. Otherwise updates are
		// requested with no minimum time or distance, and the wait dialog stays up until the first
		// fix, Stop or Cancel.
		if (loc != null && loc.getTime() > Calendar.getInstance().getTimeInMillis() - 30000) {
			setGpsLocation(loc.getLatitude(), loc.getLongitude(), loc.getAltitude()); // Asynchronously saves identification.
			locationManager.removeUpdates(this);
			lastKnownLocationView.setVisibility(View.VISIBLE);
			lastKnownLocationView.setText("Using last known location on " + DateUtils.formatDateWithPattern(new Date(loc.getTime()), "dd-MMM-yyyy HH:mm:ss"));
		} else {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, me);
			waitDialog.show();
		}
	}

	/**
	 * Assigns GPS coordinates to the UI and to model.
	 *
	 * @param latitude the latitude
	 * @param longitude the longitude
	 * @param altitude the altitude
	 */
	public final void setGpsLocation(final double latitude, final double longitude, final double altitude) {
		latitudeView.setText("");
		longitudeView.setText("");
		altitudeView.setText("");
		latitudeView.setText(String.valueOf(latitude));
		longitudeView.setText(String.valueOf(longitude));
		altitudeView.setText(String.valueOf(altitude));
		identification.setLatitude(latitude);
		identification.setLongitude(longitude);
		identification.setAltitude(altitude);
		// The coordinates reach the model before the save, so the GPS columns carry the new
		// values.
		this.saveIdentification(SaveField.GPS);
	}

	// endregion

	// region Activity Result Handlers

	/**
	 * Reads activity results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		switch (requestCode) {
			case 4000:
				if (resultCode != RESULT_OK) {
					super.onActivityResult(requestCode, resultCode, data);
					break;
				}
				// Handle successful scan
				this.suppressUpdates = true;
				// The watcher's last text is set to the scanned text first, so writing it posts no
				// save; it is then saved once explicitly with SaveField.Barcode.
				String contents = data.getStringExtra("SCAN_RESULT");
				barcodeText = new StringBuffer(contents);
				barcodeEdit.setText(contents);
				identification.setBarcode(contents);
				this.suppressUpdates = false;
				saveIdentification(SaveField.Barcode);
				AppTools.hideKeyboard(this);
				mainLayout.requestFocus();
				break;
			// Camera capture requests
			case 3003:
			case 3001:
			case 3006:
				handleCaptureResult(requestCode, resultCode, data);
				break;
			// Gallery requests
			case 3004:
			case 3005:
			case 3007:
				handleEmptyGalleryResult(requestCode, resultCode, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	public ActivityResultLauncher<Intent> photoPicker;
	public ActivityResultLauncher<Intent> nameplatePicker;
	public ActivityResultLauncher<Intent> sketchPicker;
	// endregion
}
