/*
 * Supplies one parameter-entry page per RouteStructureParamListItem to a ViewPager and builds each
 * page's fragment from the item's parameter type. Every page receives the item, the account model,
 * its position and the user data. The FragmentStatePagerAdapter base calls getItem whenever a page
 * needs a fragment, and saves or destroys fragments for pages that move out of range.
 */
package app.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.parameter.DateParameterFragment;
import app.parameter.GpsParameterFragment;
import app.parameter.ImageParameterFragment;
import app.parameter.NumericParameterFragment;
import app.parameter.ParameterFragment;
import app.parameter.ResponseParameterFragment;
import app.parameter.SignatureParameterFragment;
import app.parameter.TextParameterFragment;
import app.parameter.VibParameterFragment;

import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

import java.util.ArrayList;

import androidx.fragment.app.FragmentStatePagerAdapter;

public class ParametersPagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * One page per item. Each instance keeps its own list, so an earlier pager still in use is
     * not switched to a newer one's items.
     */
    public ArrayList items = null;
    public final AccountsModel accountsModel;
    public final int assignedInspectionId;
    public final String userLabel;
    public final String userKey;
    public final UserDataModel userData;

    /**
     * Stores every argument for later use by getItem; no fragment is built until a page is
     * requested.
     */
    public ParametersPagerAdapter(FragmentManager fm, ArrayList items, AccountsModel accountsModel, String userLabel, String userKey, final int assignedInspectionId, UserDataModel userData)
    {
        super(fm);

        this.items = items;
        this.accountsModel = accountsModel;
        this.userLabel = userLabel;
        this.userKey = userKey;
        this.assignedInspectionId = assignedInspectionId;
        this.userData = userData;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        // A new fragment is created on each call; for example, a type-3 item at position 2 yields
        // DateParameterFragment.newInstance(item, accountsModel, 2, userData).
        RouteStructureParamListItem listItem = (RouteStructureParamListItem) items.get(position);

        switch (listItem.getParameterType())
        {
            case 1:
                return TextParameterFragment.newInstance(listItem, accountsModel, position, userData);

            case 2:
                return NumericParameterFragment.newInstance(listItem, accountsModel, position, userData);

            case 3:
                return DateParameterFragment.newInstance(listItem, accountsModel, position, userData);

            case 4:
                return GpsParameterFragment.newInstance(listItem, accountsModel, position, userData);

            case 5:
                // Only the type-5 page receives the user label, user key and assigned inspection id.
                return VibParameterFragment.newInstance(listItem, accountsModel, position, userLabel, userKey, assignedInspectionId, userData);

            case 6:
                return ImageParameterFragment.newInstance(listItem, accountsModel, position, userData);

            case 7:
                return ResponseParameterFragment.newInstance(listItem, accountsModel, position, userData);

            case 8:
                return SignatureParameterFragment.newInstance(listItem, accountsModel, position, userData);

            // Unknown types are logged as a warning and still get a page from the generic
            // ParameterFragment, so every position up to getCount has a fragment.
            default:
                android.util.Log.w("ParametersPagerAdapter", "WARNING: Parameter with type '" + listItem.getParameterType() + "' is not supported!");
                return ParameterFragment.newInstance(listItem, accountsModel, position, userData);
        }
    }
}
