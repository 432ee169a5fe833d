package structure;

import eu.soldenix.vibcloud_pro.databases.model.ClientModel;

/**
 * Actions offered on the client list of the structure screen.
 */
public class RouteListActionHandler {

    /**
     * Implemented by the activity holding the structure screen.
     */
    public interface RouteSelectionListener {
        void openAssetRegister(ClientModel clientModel);
    }
}
