package results;

import eu.soldenix.vibcloud_pro.fragments.route_structure.RouteDetailsListItem;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;

import java.util.ArrayList;

/**
 * The structure ("S") and task ("T") rows of one route, and the route with its progress counts
 * read again with them.
 */
public class RouteDetailsResult {
    public ArrayList<RouteDetailsListItem> items;
    public RoutesListItem routesListItem;
}
