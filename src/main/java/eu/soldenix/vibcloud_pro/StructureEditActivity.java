/*
 * Lets the user create or edit a structure record for one client, and delete it while its ID is
 * negative. onCreate reads the user, client ID and optional structure from saved state or intent
 * extras. It then fills the form either from StructureData carried in the bundle or from a
 * background load that finishes on the UI thread. Choosing an asset class rebuilds the asset type
 * spinner from the loaded types of that class. Saving copies the form into the shared structure
 * field and writes it through UserBLL on a background thread, closing the activity on success;
 * deletion works the same way after a confirmation dialog.
 */
package eu.soldenix.vibcloud_pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.material.snackbar.Snackbar;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.AssetClassModel;
import eu.soldenix.vibcloud_pro.databases.model.AssetTypeModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureCriticalityModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureModel;
import eu.soldenix.vibcloud_pro.tasks.task_data.StructureData;

import app.ui.adapters.SpinnerItemAdapter;

import java.util.ArrayList;
import java.util.List;

import app.util.AppTools;

import bolts.Task;

public class StructureEditActivity extends BaseAppCompatActivity {
    public static final String CLASS_NAME = StructureEditActivity.class.getName();
    /**
     * Each key is prefixed with the fully qualified class name, so these bundle entries carry the
     * activity's name and are kept apart from other extras.
     */
    public static final String KEY_STRUCTURE = CLASS_NAME + ".args.Structure";
    public static final String KEY_CURRENT_USER = CLASS_NAME + ".args.CurrentUser";
    public static final String KEY_CLIENT_ID = CLASS_NAME + ".args.ClientID";
    public static final String KEY_STRUCTURE_DATA = CLASS_NAME + ".args.StructureData";

    /**
     * The record being edited, shared by the form, save and delete paths; saveStructure copies
     * form values into this object before handing it to UserBLL.
     */
    public StructureModel structure;
    public AccountsModel currentUser;

    public int clientId;
    /**
     * Lookup lists for the spinners; stays null until it is restored from the bundle or loaded in
     * the background, and both populateForm and populateAssetTypeSpinner read it.
     */
    public StructureData structureData = null;

    public RelativeLayout loadingLayout;
    public RelativeLayout mainLayout;

    public Button deleteButton;
    public Button saveButton;

    public EditText codeInput;
    public EditText descriptionInput;
    public Spinner assetClassSpinner;
    public Spinner assetTypeSpinner;
    public Spinner criticalitySpinner;

    public RadioGroup objectTypeGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_structure_edit);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Saved state takes priority over the intent extras, so after recreation the bundle
        // written by onSaveInstanceState, including any loaded StructureData, is used instead of
        // the launch arguments.
        Bundle args = savedInstanceState;

        if (args == null) {
            args = getIntent().getExtras();
        }

        if (args == null) {
            throw new RuntimeException(CLASS_NAME + " called without arguments!");
        }

        if (!args.containsKey(KEY_CLIENT_ID)) {
            throw new RuntimeException("Must pass " + KEY_CLIENT_ID + " to activity " + CLASS_NAME);
        }

        // A missing user key yields null here, which is then caught by the check below.
        currentUser = args.getParcelable(KEY_CURRENT_USER);
        clientId = args.getInt(KEY_CLIENT_ID);

        if (args.containsKey(KEY_STRUCTURE)) {
            structure = args.getParcelable(KEY_STRUCTURE);
        }

        if (currentUser == null) {
            throw new RuntimeException("Must pass " + KEY_CURRENT_USER + " to activity " + CLASS_NAME);
        }

        loadingLayout = findViewById(R.id.rlLoading);
        mainLayout = findViewById(R.id.rlMain);
        AppTools.applyEdgeToEdgeInsets(this, mainLayout);

        deleteButton = findViewById(R.id.btnDeleteStructure);
        saveButton = findViewById(R.id.btnSave);
        saveButton.setOnClickListener(v -> saveStructure());
        deleteButton.setOnClickListener(v -> showDeleteConfirmation());

        codeInput = findViewById(R.id.etCode);
        descriptionInput = findViewById(R.id.etDescription);
        assetClassSpinner = findViewById(R.id.spnAssetClass);
        assetTypeSpinner = findViewById(R.id.spnAssetType);
        criticalitySpinner = findViewById(R.id.spnCriticality);
        objectTypeGroup = findViewById(R.id.rgNodeType);

        // No structure argument means create mode: ID 0 for the given client, object type E and
        // the new flag set. With ID 0 the delete button below stays hidden.
        if (structure == null) {
            structure = new StructureModel();
            structure.setStructureID(0);
            structure.setClientID(clientId);
            structure.setObjectType("E");
            structure.setNew(true);
            setTitle("Create Structure " );
        } else {
            setTitle("Edit Structure" );
        }

        // Only structures that were never synchronized (negative IDs) can be deleted here
        if (structure.getStructureID() < 0) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // Reusing restored StructureData skips the database load. Otherwise the form stays behind
        // the loading layout until the task ends, and its continuation runs on the UI thread
        // because it touches views. On failure the form is never revealed and only the snackbar
        // appears.
        if (args.containsKey(KEY_STRUCTURE_DATA)) {
            structureData = args.getParcelable(KEY_STRUCTURE_DATA);
            populateForm();
            loadingLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            loadSpinnerItemsTask().continueWith(
                    task -> {
                        if (task.isFaulted()) {
                            if (task.getError() != null) {
                                AppTools.logError(task.getError());
                            }
                            showStatusSnackbar(mainLayout, "Error loading related data!", true, Snackbar.LENGTH_LONG);
                        } else {
                            structureData = task.getResult();
                            populateForm();
                            loadingLayout.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.VISIBLE);
                        }
                        return null;
                    },
                    Task.UI_THREAD_EXECUTOR);
        }

        // The asset type spinner is only filled through this listener, so its contents follow
        // whichever asset class is currently selected.
        assetClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                populateAssetTypeSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the activity without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that onCreate reads, so recreation restores the structure and any
        // loaded lookup data without another background load.
        outState.putParcelable(KEY_CURRENT_USER, currentUser);
        outState.putInt(KEY_CLIENT_ID, clientId);
        if (structureData != null) {
            outState.putParcelable(KEY_STRUCTURE_DATA, structureData);
        }

        if (structure != null) {
            outState.putParcelable(KEY_STRUCTURE, structure);
        }
        super.onSaveInstanceState(outState);
    }

    public final void saveStructure() {
        // Description is the only required field; when it is blank the dialog appears and nothing
        // is written.
        if(!validateDescription()){
            return;
        }

        String code = codeInput.getText().toString().trim();
        // An empty code is stored as null rather than as an empty string.
        structure.setCode(code.isEmpty() ? null : code);
        String description = descriptionInput.getText().toString().trim();
        structure.setDescription(description);

        // A selected ID of 0 is stored as null. With no selection, getSelectedItemId returns
        // AdapterView.INVALID_ROW_ID, which is Long.MIN_VALUE; its low 32 bits are zero, so the
        // int cast gives 0 and the field also becomes null. The asset type and criticality
        // spinners below follow the same mapping.
        int assetClassId = (int) assetClassSpinner.getSelectedItemId();
        structure.setAssetClassID(assetClassId == 0 ? null : assetClassId);

        int assetTypeId = (int) assetTypeSpinner.getSelectedItemId();
        structure.setAssetTypeID(assetTypeId == 0 ? null : assetTypeId);

        int criticalityId = (int) criticalitySpinner.getSelectedItemId();
        structure.setStructureCriticalityID(criticalityId == 0 ? null : criticalityId);

        // If no radio button is checked, no case matches and the object type already on the
        // structure is kept.
        switch(objectTypeGroup.getCheckedRadioButtonId()){
            case R.id.rbComponent:
                structure.setObjectType("C");
                break;
            case R.id.rbEquipment:
                structure.setObjectType("E");
                break;
            case R.id.rbLocation:
                structure.setObjectType("L");
                break;
        }

        // The write runs in the background and its outcome is handled on the UI thread. On failure
        // the activity stays open with the entered values, so the user can retry.
        createSaveStructureTask().continueWith(
                task -> {
                    if (task.isFaulted()) {
                        showStatusSnackbar(mainLayout, "Error saving structure!", true, Snackbar.LENGTH_SHORT);
                        if (task.getError() != null) {
                            task.getError().printStackTrace();
                            AppTools.logError(task.getError());
                        }
                    } else {
                        // RESULT_OK is set only when the new flag is still true after the save;
                        // edits of existing records finish without a result.
                        if(structure.isNew()){
                            setResult(Activity.RESULT_OK);
                        }
                        finish();
                    }
                    return null;
                },
                Task.UI_THREAD_EXECUTOR
        );
    }

    public final boolean validateDescription(){
        String description = descriptionInput.getText().toString().trim();
        // Trimming first means a description made only of spaces counts as empty.
        if(description.isEmpty()){
            showErrorDialog("Please enter the Description");
            // Focusing and selecting the field lets the user type over it straight away.
            descriptionInput.requestFocus();
            descriptionInput.selectAll();
            return false;
        }
        return true;
    }

    /**
     * Shows a modal message with a single OK button that only dismisses it.
     */
    public final void showErrorDialog(String speciec_msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(speciec_msg);
        builder.setPositiveButton(R.string.ok , (dialog, id) -> dialog.dismiss() );
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public final Task createSaveStructureTask(){
        // A fresh UserBLL is built for each call on the background thread. The task result is
        // always null, so callers only check whether it faulted.
        return Task.callInBackground(() -> {
            UserBLL bll = new UserBLL(this, currentUser);
            bll.insertUpdateStructure(currentUser, structure);
            return null;
        });
    }

    public final void showDeleteConfirmation() {
        // The delete task starts only from the positive button. A successful delete closes the
        // activity without setting a result.
        new AlertDialog.Builder(this)
                .setTitle("Delete Structure")
                .setIcon(R.drawable.ic_delete_forever_black_24dp)
                .setMessage("Are you sure you want to delete this Structure?\n\nNOTE: Since you did not synchronized the data to cloud " +
                        "all related data (nameplate, photo, sketch, etc.) will also be deleted.")
                .setPositiveButton("Delete", (dialog, which) -> {
                    createDeleteStructureTask().continueWith(
                            task -> {
                                if (task.isFaulted()) {
                                    if (task.getError() != null) {
                                        AppTools.logError(task.getError());
                                    }
                                    showStatusSnackbar(mainLayout, "Error deleting structure!", true, Snackbar.LENGTH_LONG);
                                } else {
                                    finish();
                                }
                                return null;
                            },
                            Task.UI_THREAD_EXECUTOR
                    );
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    public final Task createDeleteStructureTask(){
        // Hands the shared structure to UserBLL's delete for unsynchronized records; like saving,
        // the task yields null.
        return Task.callInBackground(() -> {
            UserBLL bll = new UserBLL(this, currentUser);
            bll.deleteStructureNotSynced(this.structure);
            return null;
        });
    }

    /*
    * Fills the form fields and spinners from the structure and its related data.
     */
    public final void populateForm(){
        // The structure's text goes into the inputs first. The spinners then get new adapters
        // built from structureData, which must already be set when this runs.
        codeInput.setText(structure.getCode());
        descriptionInput.setText(structure.getDescription());

        SpinnerItemAdapter assetClassAdapter = new SpinnerItemAdapter(this);
        SpinnerItemAdapter criticalityAdapter = new SpinnerItemAdapter(this);

        for(AssetClassModel assetClass : this.structureData.assetClasses){
            // A non-empty code is put in parentheses before the description. For example, code AC1
            // with description Pump gives "(AC1) Pump", while a null or empty code gives just
            // "Pump".
            String code = (assetClass.getCode() == null || assetClass.getCode().isEmpty())
                    ? "" : "(" +assetClass.getCode() + ") ";
            String desc = code + assetClass.getDescription();
            assetClassAdapter.addEntry(assetClass.getAssetClassID(), desc);
        }

        for(StructureCriticalityModel criticality : this.structureData.structureCriticalities){
            String code = (criticality.getCode() == null || criticality.getCode().isEmpty())
                    ? "" : "(" +criticality.getCode() + ") ";
            String desc = code + criticality.getDescription();
            criticalityAdapter.addEntry(criticality.getStructureCriticalityID(), desc);
        }


        assetClassSpinner.setAdapter(assetClassAdapter);
        criticalitySpinner.setAdapter(criticalityAdapter);

        // Selects the position whose adapter item ID equals the stored asset class ID. When no ID
        // is stored, or none matches, the spinner keeps its default position.
        if(structure.getAssetClassID() != null){
            for(int i=0; i < assetClassSpinner.getCount(); i++){
                if(assetClassSpinner.getAdapter().getItemId(i) == (long)structure.getAssetClassID()){
                    assetClassSpinner.setSelection(i);
                    break;
                }
            }
        }

        // Criticality is matched the same way against the stored criticality ID.
        if(structure.getStructureCriticalityID() != null){
            for(int i=0; i < criticalitySpinner.getCount(); i++){
                if(criticalitySpinner.getAdapter().getItemId(i) == (long)structure.getStructureCriticalityID()){
                    criticalitySpinner.setSelection(i);
                    break;
                }
            }
        }

        // Object types: C = component, E = equipment, L = location
        switch(structure.getObjectType()){
            // An object type other than C, E or L leaves the radio group unchanged.
            case "C":
                objectTypeGroup.check(R.id.rbComponent);
                break;
            case "E":
                objectTypeGroup.check(R.id.rbEquipment);
                break;
            case "L":
                objectTypeGroup.check(R.id.rbLocation);
                break;
        }
    }

    public final Task<StructureData> loadSpinnerItemsTask() {
        // Fetches all lookup lists for the client in one background call; onCreate consumes the
        // result on the UI thread.
        return Task.callInBackground(() -> {
            UserBLL bll = new UserBLL(this, currentUser);
            return  bll.getStructureSpinnerItemsForClient(clientId);
        });
    }


    public final void populateAssetTypeSpinner(){
        // Before structureData is loaded, or when no asset class matches the selection,
        // findAssetClassById returns null and the asset type spinner gets an empty adapter.
        long selectedItemId = assetClassSpinner.getSelectedItemId();
        List<AssetTypeModel> assetTypes = new ArrayList<>();
        AssetClassModel selectedAssetClass = findAssetClassById((int)selectedItemId);
        if(selectedAssetClass != null){
            for(AssetTypeModel asset : this.structureData.assetTypes){
                // Types without an asset class are skipped; only types whose class ID equals that
                // of the selected class are listed.
                if(asset.getAssetClassID() != null
                        && selectedAssetClass.getAssetClassID() == asset.getAssetClassID()){
                    assetTypes.add(asset);
                }
            }
        }

        // Labels use the same parenthesized-code format as populateForm.
        SpinnerItemAdapter assetTypeAdapter = new SpinnerItemAdapter(this);
        for(AssetTypeModel assetType : assetTypes){
            String code = (assetType.getCode() == null || assetType.getCode().isEmpty())
                    ? "" : "(" +assetType.getCode() + ") ";
            String desc = code + assetType.getDescription();
            assetTypeAdapter.addEntry(assetType.getAssetTypeID(), desc);
        }
        assetTypeSpinner.setAdapter(assetTypeAdapter);

        // Re-selects the stored asset type if it appears in the rebuilt list. Otherwise the
        // default position stays, and saveStructure stores whatever is selected then.
        if(structure.getAssetTypeID() != null){
            for(int i=0; i < assetTypeSpinner.getCount(); i++){
                if(assetTypeSpinner.getAdapter().getItemId(i) == (long)structure.getAssetTypeID()){
                    assetTypeSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Linear search over the loaded asset classes. It returns null when data is missing, when the
     * list is null or empty, or when no ID matches. populateAssetTypeSpinner passes a spinner item
     * ID cast to int, so an empty selection arrives as 0.
     */
    public final AssetClassModel findAssetClassById(int id) {
        if(this.structureData == null){
            return null;
        }
        if(this.structureData.assetClasses == null || this.structureData.assetClasses.isEmpty()){
            return null;
        }
        for (AssetClassModel assetClass : this.structureData.assetClasses) {
            if (assetClass.getAssetClassID() == id) {
                return assetClass;
            }
        }
        return null;
    }
}
