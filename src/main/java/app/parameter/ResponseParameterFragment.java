/*
 * Single-choice response editor added inside the base fragment's container. loadResponses shows
 * the response set description taken from the first item, attaches the adapter and highlights the
 * item whose id matches the stored response id. A click highlights the row, stores its id on the
 * param item, notifies the listener and stamps the collected-on time.
 */
package app.parameter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.ResponseListAdapter;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.ResponseListItem;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

import java.util.Calendar;

public class ResponseParameterFragment extends ParameterFragment implements ResponseListAdapter.OnResponseClickListener {
	/**
	 * Index of the row currently highlighted, or -1 for none; selectItem uses it to repaint the
	 * previous row.
	 */
	public int selectedIndex = -1;

	public TextView responseSetDescriptionView;
	public RecyclerView responseList;

	private void loadResponses(){
		// With no response items, no adapter is attached and no description is shown.
		if(getParamItem().getResponseItems().size() > 0){
			ResponseListItem rItem = getParamItem().getResponseItems().get(0);
			responseSetDescriptionView.setText(rItem.getResponseSetDescription());
			responseList.setAdapter(new ResponseListAdapter(getActivity(), this, getParamItem().getResponseItems()));
		}

		// Only the first matching item is selected, because the loop breaks on it.
		if(getParamItem().getResponseId() != null) {
			for(int i = 0; i < getParamItem().getResponseItems().size(); ++i) {
				if (getParamItem().getResponseId() == getParamItem().getResponseItems().get(i).getResponseId()) {
					selectItem(i);
					break;
				}
			}
		}
	}

	public static ResponseParameterFragment newInstance(RouteStructureParamListItem paramItem, AccountsModel currentUser, int position, UserDataModel userData) {
		ResponseParameterFragment fragment = new ResponseParameterFragment();

		Bundle args = new Bundle();
		args.putParcelable(ARG_PARAM_ITEM, paramItem);
		args.putParcelable(ARG_CURRENT_USER, currentUser);
		args.putInt(ARG_POSITION, position);
		args.putParcelable(EXTRA_USER_DATA, userData);

		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after super.onViewCreated, which has already bound the shared frame.
		getContainer().addView(getLayoutInflater().inflate(R.layout.parameter_content_response, null));

		responseSetDescriptionView = getContainer().findViewById(R.id.tvResponseSetDescription);
		responseList = getContainer().findViewById(R.id.rvResponseList);
		responseList.setHasFixedSize(true);
		responseList.setLayoutManager(new LinearLayoutManager(getActivity()));
		loadResponses();
	}

	@Override
	public void onResponseClick(int position) {
		selectItem(position);
		// The id comes from the clicked row of the item's own response list, so position must
		// index getResponseItems.
		getParamItem().setResponseId(getParamItem().getResponseItems().get(position).getResponseId());

		saveAnsweredTime();
	}

	/**
	 * Changes only the highlight; the stored response id stays as it is.
	 */
	public void clearSelection() {
		selectItem(-1);
	}

	/**
	 * Example: with selectedIndex 2, a click on row 5 repaints rows 2 and 5 and leaves
	 * selectedIndex at 5; position -1 clears the highlight with a full refresh.
	 */
	public final void selectItem(int position) {
		ResponseListAdapter listAdapter = (ResponseListAdapter) responseList.getAdapter();
		listAdapter.setSelectedPosition(position);
		if(selectedIndex >= 0) {
			listAdapter.notifyItemChanged(selectedIndex);
		}
		if(position < 0) {
			listAdapter.notifyDataSetChanged();
		} else {
			listAdapter.notifyItemChanged(position);
		}

		selectedIndex = position;
	}

	private void saveAnsweredTime() {
		// The listener receives the item with the new response id first; the collected-on stamp
		// and refreshDate follow.
		getListener().onItemUpdated(getParamItem(), getPosition());

		Calendar calendarNow = Calendar.getInstance();
		getParamItem().setResponseCollectedOn(calendarNow.getTime());
		refreshDate();
	}
}
