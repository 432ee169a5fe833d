/*
 * Shows one text line per client of an account, with how many structures it has, and hands a
 * tapped client to the activity as a RouteSelectionListener. Each resume reloads on a background
 * thread. The client list and its labels are swapped in together on the UI thread, so a row's
 * position picks the client its label names.
 */
package structure;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.util.AppTools;

import bolts.Task;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.ClientModel;

import java.util.ArrayList;

/**
 * Lists the clients of the account passed in newInstance with the number of their structures;
 * tapping a client opens its asset register through the activity's RouteSelectionListener.
 */
public class StructureFragment extends Fragment {

    public static final String USER_EXTRA_KEY = StructureFragment.class.getName() + ".extras.current_user";
    public Activity activity;

    public AccountsModel account;
    public ArrayList<ClientModel> clients = new ArrayList<>();
    public ListView clientsListView;

    public static StructureFragment newInstance(AccountsModel account) {
        StructureFragment frg = new StructureFragment();
        Bundle args = new Bundle();
        args.putParcelable(USER_EXTRA_KEY, account);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_structure, container, false);
        // After recreation the saved bundle is read instead of the arguments; onSaveInstanceState
        // writes the same key.
        Bundle params = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        account = params.getParcelable(USER_EXTRA_KEY);

        clientsListView = v.findViewById(R.id.lvClients);
        // The no-data text shows while the list has no rows, including before the first load.
        clientsListView.setEmptyView(v.findViewById(R.id.tvNoData));
        // The activity must implement RouteSelectionListener, or the tap fails with a
        // ClassCastException.
        clientsListView.setOnItemClickListener((parent, view, position, id) ->
                ((RouteListActionHandler.RouteSelectionListener) activity).openAssetRegister(clients.get(position)));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadClients();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(USER_EXTRA_KEY, account);
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads the clients and counts the structures of each in the background.
     */
    public final void loadClients() {
        // Filled on the worker thread but read only in the UI continuation, after the background
        // call has finished.
        final ArrayList<ClientModel> loaded = new ArrayList<>();
        Task.callInBackground(() -> {
            UserBLL bll = new UserBLL(activity, account);
            ArrayList<ClientModel> list = bll.getClientsList();
            ArrayList<String> labels = new ArrayList<>();
            for (ClientModel client : list) {
                // Structures are counted by fetching them with null as the second argument and
                // taking the list size.
                int count = bll.getStructureForClient(client.getClientID(), null).size();
                labels.add(getString(R.string.client_structures_count, client.getClientName(), count));
            }
            loaded.addAll(list);
            return labels;
        }).continueWith(task -> {
            // On failure the error is logged and the earlier list and adapter stay.
            if (task.isFaulted()) {
                AppTools.logError(task.getError());
            } else if (isAdded()) {
                clients = loaded;
                clientsListView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, task.getResult()));
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
