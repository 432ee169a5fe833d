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
            this.routesListItem.setCollected(progress.getCollected());
            this.routesListItem.setAllParameterCount(progress.getAllParameterCount());
            result.routesListItem = this.routesListItem;
            return result;
        });
    }
}
