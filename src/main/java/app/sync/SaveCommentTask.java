/*
 * Saves the comment of one parameter item on a background thread and completes with the list
 * position it was given. The UserBLL save method is chosen by the item's parameter type, so the
 * caller's continuation knows which row was saved without keeping the item itself.
 */
package app.sync;

import android.content.Context;

import bolts.Task;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

/**
 * Saves the comment of one parameter in the value table of its type. The result is the position.
 */
public class SaveCommentTask {
    public Context context;
    public AccountsModel accountsModel;
    public RouteStructureParamListItem item;
    /**
     * Not used by the save; it is only handed back as the task's result.
     */
    public int position;

    public SaveCommentTask(Context context, AccountsModel accountsModel, RouteStructureParamListItem item, int position) {
        this.context = context;
        this.accountsModel = accountsModel;
        this.item = item;
        this.position = position;
    }

    public Task<Integer> execute() {
        return Task.callInBackground(() -> {
            // One UserBLL serves this call, and the same account is also passed to whichever save
            // method is chosen.
            UserBLL userBLL = new UserBLL(context, accountsModel);
            // Type 5 has no comment field on its page, so it has no case here.
            switch (item.getParameterType()) {
                // Each type number maps to one save method, e.g. type 2 goes to
                // saveNumericValueComment.
                case 1:
                    userBLL.saveTextValueComment(item, accountsModel);
                    break;
                case 2:
                    userBLL.saveNumericValueComment(item, accountsModel);
                    break;
                case 3:
                    userBLL.saveDateTimeValueComment(item, accountsModel);
                    break;
                case 4:
                    userBLL.saveGPSValueComment(item, accountsModel);
                    break;
                case 6:
                    userBLL.saveImageValueComment(item, accountsModel);
                    break;
                case 7:
                    userBLL.saveResponseValueComment(item, accountsModel);
                    break;
                case 8:
                    userBLL.saveSignatureValueComment(item, accountsModel);
                    break;
                // Any type without a case, including 5 or an unknown number, saves nothing, yet
                // the task still completes normally with the position.
                default:
                    break;
            }
            // Returned whether or not a save ran, so a successful task does not prove that a
            // comment was stored.
            return position;
        });
    }
}
