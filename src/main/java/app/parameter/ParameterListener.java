/*
 * Callbacks a host screen implements to receive clear, edit, busy, message and update events from
 * the parameter fragments; ParameterFragment takes the host context as this listener in onAttach.
 */
package app.parameter;

import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

public interface ParameterListener {
	void onClear(RouteStructureParamListItem paramListItem, int position);

	void onValueEdited(RouteStructureParamListItem paramListItem, int position);

	void onBusyChanged(boolean busy);

	void onValueSaved(String message, boolean isError, int length);

	void onItemUpdated(RouteStructureParamListItem paramListItem, int position);

	// Other names the pages call these handlers by
	default void saveParameter(RouteStructureParamListItem paramListItem, int position) {
		// Each default forwards its arguments unchanged, so a host only has to implement the five
		// abstract methods.
		onItemUpdated(paramListItem, position);
	}

	default void onParamItemChanged(RouteStructureParamListItem paramListItem, int position) {
		onItemUpdated(paramListItem, position);
	}

	default void showMessage(String message, boolean isError, int length) {
		onValueSaved(message, isError, length);
	}
}
