package app.result;

import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

import java.util.ArrayList;

/**
 * The parameters of one route structure task, as RouteStructureLoader reads them.
 */
public class RouteStructureResult {
    public ArrayList<RouteStructureParamListItem> items;
}
