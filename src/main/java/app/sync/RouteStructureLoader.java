/*
 * Runs the UserBLL query for the parameter items of one assigned inspection and route structure
 * task on a background thread, and returns them wrapped in a RouteStructureResult through a Bolts
 * task.
 */
package app.sync;

import android.content.Context;

import app.result.RouteStructureResult;

import bolts.Task;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;

/**
 * Loads the parameters, with their values, of one task of an assigned inspection.
 */
public class RouteStructureLoader {
    public Context context;
    public AccountsModel accountsModel;
    public int assignedInspectionId;
    /**
     * Passed to the query exactly as given, including null.
     */
    public Integer routeStructureTaskId;

    public RouteStructureLoader(Context context, AccountsModel accountsModel, int assignedInspectionId, Integer routeStructureTaskId) {
        this.context = context;
        this.accountsModel = accountsModel;
        this.assignedInspectionId = assignedInspectionId;
        this.routeStructureTaskId = routeStructureTaskId;
    }

    public Task<RouteStructureResult> load() {
        // The UserBLL is built inside the background call, so no database work happens on the
        // caller's thread; an exception thrown here faults the returned task instead of reaching
        // the caller.
        return Task.callInBackground(() -> {
            RouteStructureResult result = new RouteStructureResult();
            result.items = new UserBLL(context, accountsModel).getRouteStructureParamItemsList(assignedInspectionId, routeStructureTaskId);
            return result;
        });
    }
}
