/*
 * Marks one assigned inspection complete or not complete in the local database on a background
 * Task. The constructor stores the inspection ID and flag, and completeInspection reads the stored
 * inspection for its row version, then writes the completion fields, a change flag and the next
 * row version in a single update.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.TheModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;

import java.util.Calendar;

import bolts.Task;

public class CompleteInspectionTask {
    public Context context;
    public AccountsModel accountsModel;
    public int assignedInspectionId;
    public boolean isComplete;

    public CompleteInspectionTask(Context context,
                                  AccountsModel accountsModel,
                                  int assignedInspectionId,
                                  boolean isComplete) {
        this.context = context;
        this.accountsModel = accountsModel;
        this.assignedInspectionId = assignedInspectionId;
        this.isComplete = isComplete;
    }

    public Task<Void> completeInspection() {
        return Task.callInBackground(() -> {
            UserBLL userBLL = new UserBLL(this.context, this.accountsModel);
            // The loaded row is used only for its row version; if this returns null,
            // tm.getRowVer() below throws and the Task ends faulted.
            TheModel tm = userBLL.getAssignedInspection(this.assignedInspectionId);

            ContentValues cv = new ContentValues();
            cv.put("IsComplete", this.isComplete);
            if (this.isComplete) {
                // Completion time is stored as epoch milliseconds from the device clock.
                cv.put("CompleteDate", Calendar.getInstance().getTime().getTime());

                UserDataModel udm = userBLL.getUserDataForAccount(this.accountsModel.getId());
                if (udm != null) {
                    cv.put("CompletedBy", udm.getUserID());
                }
                else {
                    // With no user data for the account, CompletedBy is written as null rather
                    // than left untouched.
                    cv.putNull("CompletedBy");
                }
            }
            else {
                // Reopening clears both who completed and when, so no stale completion data stays
                // on the row.
                cv.putNull("CompletedBy");
                cv.putNull("CompleteDate");
            }
            cv.put("isChanged", Boolean.TRUE);
            // The version is the stored one plus one, for example 7 becomes 8.
            cv.put("RowVer", tm.getRowVer() + 1L);
            userBLL.update("assignedInspection", cv, "AssignedInspectionID", this.assignedInspectionId);

            return null;
        });
    }
}
