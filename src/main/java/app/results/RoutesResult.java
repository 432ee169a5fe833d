package app.results;

import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;

import java.util.ArrayList;

/**
 * The client ("C") and route ("R") rows found by a RouteSearchTask, in the order they are shown.
 */
public class RoutesResult {
    public ArrayList<RoutesListItem> routes;
}
