package tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;

/**
 * The tools page of the hidden drawer item: the code gives it the account and nothing else to show.
 */
public class ToolsFragment extends Fragment {

    public static final String USER_EXTRA_KEY = ToolsFragment.class.getName() + ".extras.current_user";

    public static ToolsFragment newInstance(AccountsModel account) {
        ToolsFragment fragment = new ToolsFragment();
        Bundle args = new Bundle();
        args.putParcelable(USER_EXTRA_KEY, account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tools, container, false);
    }
}
