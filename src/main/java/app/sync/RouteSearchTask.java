/*
 * Runs the clients-and-routes query on a background thread and wraps the returned list in a
 * RoutesResult. The filter values are taken from the fields when execute runs.
 */
package app.sync;

import android.content.Context;

import app.results.RoutesResult;

import bolts.Task;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;

/**
 * Loads the client and route rows of the scheduled or the permanent routes, optionally only the
 * routes that hold a given structure.
 */
public class RouteSearchTask {
    public Context context;
    public AccountsModel accountsModel;
    /**
     * Null, as set by the three-argument constructor, means that no structure filter is applied.
     */
    public Integer structureId;
    public boolean permanent;

    public RouteSearchTask(Context context, AccountsModel accountsModel, boolean permanent) {
        this(context, accountsModel, null, permanent);
    }

    public RouteSearchTask(Context context, AccountsModel accountsModel, Integer structureId, boolean permanent) {
        this.context = context;
        this.accountsModel = accountsModel;
        this.structureId = structureId;
        this.permanent = permanent;
    }

    public Task<RoutesResult> execute() {
        // Bolts runs the query on its background executor, and an exception thrown by the query
        // makes the task faulted.
        return Task.callInBackground(() -> {
            RoutesResult result = new RoutesResult();
            result.routes = new UserBLL(this.context, this.accountsModel)
                    .getClientsAndRoutesList(this.structureId, this.permanent);
            return result;
        });
    }
}
