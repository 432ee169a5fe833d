package app.sync;

import android.content.Context;

import app.helpers.ActivityHelper;

import bolts.Task;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;

import results.RouteDetailsResult;

/**
 * Loads the structures and tasks of one route (only those of structureId when it is not null)
 * and refreshes the route's collected / all parameter counts.
 */
public class RouteDetailsTask {
    public Context context;
    public AccountsModel accountsModel;
    public RoutesListItem routesListItem;
    public Integer structureId;

    public RouteDetailsTask(Context context, AccountsModel accountsModel, RoutesListItem routesListItem, Integer structureId) {
        this.context = context;
        this.accountsModel = accountsModel;
        this.routesListItem = routesListItem;
        this.structureId = structureId;
    }

    public Task<RouteDetailsResult> execute() {
        return Task.callInBackground(() -> {
            UserBLL userBLL = new UserBLL(this.context, this.accountsModel);
            int assignedInspectionId = this.routesListItem.getAssignedInspectionId();
            RouteDetailsResult result = new RouteDetailsResult();
            // The path display mode chosen in the settings decides the extra text of "S" rows.
            result.items = userBLL.getRouteDetailsPerAssignedInspection(assignedInspectionId, this.structureId,
                    new ActivityHelper(this.context).getPathDisplayMode());
            RoutesListItem progress = userBLL.getRouteListItemCollectedVsAllParameters(assignedInspectionId);
            // A route without parameters has no row in the view and counts 0 of 0.
            this.routesListItem.setCollected(progress.getCollected() != null ? progress.getCollected() : 0);
            this.routesListItem.setAllParameterCount(progress.getAllParameterCount() != null ? progress.getAllParameterCount() : 0);
            result.routesListItem = this.routesListItem;
            return result;
        });
    }
}
