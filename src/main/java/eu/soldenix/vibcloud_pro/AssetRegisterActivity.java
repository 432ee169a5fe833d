/*
 * Lists the structures of one client and, from a tapped row, opens either the structure form or
 * the identification screen. The account and client come from the launching intent or, after
 * recreation, from the saved state, which onSaveInstanceState fills under the same keys. The list
 * is reloaded on every onResume, so changes made in the form show up on return. The structures
 * field and the adapter rows share positions, which the click listener depends on.
 */
package eu.soldenix.vibcloud_pro;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.snackbar.Snackbar;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.ClientModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureModel;

import java.util.ArrayList;

import app.util.AppTools;

import bolts.Task;

/**
 * The structures of one client. A new structure is created from the add button; tapping a
 * structure offers to edit or to identify it.
 */
public class AssetRegisterActivity extends BaseAppCompatActivity {
    public static final String CLASS_NAME = AssetRegisterActivity.class.getName();
    public static final String EXTRA_CURRENT_USER = CLASS_NAME + ".extras.CurrentUser";
    public static final String EXTRA_CLIENT_MODEL = CLASS_NAME + ".extras.ClientModel";

    public AccountsModel currentUser;
    public ClientModel client;
    public ArrayList<StructureModel> structures = new ArrayList<>();
    public ListView structuresListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_register);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Saved state is preferred over the intent extras; because both use the same keys, one
        // lookup covers both cases.
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        currentUser = args.getParcelable(EXTRA_CURRENT_USER);
        client = args.getParcelable(EXTRA_CLIENT_MODEL);
        setTitle(client.getClientName());

        structuresListView = findViewById(R.id.lvStructures);
        structuresListView.setEmptyView(findViewById(R.id.tvNoData));
        // The position indexes structures directly, which is correct only because loadStructures
        // builds the labels in the same order as that list.
        structuresListView.setOnItemClickListener((parent, view, position, id) -> showStructureActions(structures.get(position)));
        // Passing null makes editStructure open an empty form for a new structure.
        findViewById(R.id.btnAddStructure).setOnClickListener(v -> editStructure(null));
    }

    @Override
    public void onResume() {
        super.onResume();
        loadStructures();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(EXTRA_CURRENT_USER, currentUser);
        outState.putParcelable(EXTRA_CLIENT_MODEL, client);
        super.onSaveInstanceState(outState);
    }

    public final void loadStructures() {
        // The query runs off the main thread and the continuation runs on the UI thread so that it
        // can set the adapter; the null second argument goes to the query unchanged.
        Task.callInBackground(() -> new UserBLL(this, currentUser).getStructureForClient(client.getClientID(), null))
            .continueWith(task -> {
                // On failure the previous list and adapter are kept, the error is logged and a
                // long snackbar is shown.
                if (task.isFaulted()) {
                    AppTools.logError(task.getError());
                    showStatusSnackbar(structuresListView, "Error loading structures!", true, Snackbar.LENGTH_LONG);
                    return null;
                }
                // The list is replaced only here, together with a new adapter, so row positions
                // and list entries stay in step.
                structures = task.getResult();
                ArrayList<String> labels = new ArrayList<>();
                for (StructureModel s : structures) {
                    // Code "P1" with description "Pump" gives "(P1) Pump"; a null or empty code
                    // gives just "Pump".
                    labels.add(s.getCode() == null || s.getCode().isEmpty() ? s.getDescription() : "(" + s.getCode() + ") " + s.getDescription());
                }
                structuresListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
                return null;
            }, Task.UI_THREAD_EXECUTOR);
    }

    public final void showStructureActions(StructureModel structure) {
        new AlertDialog.Builder(this)
            .setTitle(structure.getDescription())
            .setItems(new CharSequence[]{getString(R.string.edit_structure), getString(R.string.identify_structure)}, (dialog, which) -> {
                if (which == 0) {
                    editStructure(structure);
                } else {
                    Intent intent = new Intent(this, StructureIdentificationActivity.class);
                    intent.putExtra(StructureIdentificationActivity.currentUserArgKey, currentUser);
                    intent.putExtra(StructureIdentificationActivity.structureArgKey, structure);
                    startActivity(intent);
                }
            })
            .show();
    }

    /**
     * Opens the structure form; a null structure creates a new one.
     */
    public final void editStructure(StructureModel structure) {
        Intent intent = new Intent(this, StructureEditActivity.class);
        intent.putExtra(StructureEditActivity.KEY_CURRENT_USER, currentUser);
        // The client id is always sent, but the structure only when editing an existing one.
        intent.putExtra(StructureEditActivity.KEY_CLIENT_ID, client.getClientID());
        if (structure != null) {
            intent.putExtra(StructureEditActivity.KEY_STRUCTURE, structure);
        }
        startActivity(intent);
    }
}
