/*
 * Defines the action strings this app uses with sendBroadcast. Each one appends its own suffix to
 * a single private prefix, so all of them share one namespace. In the code shown, only
 * ErrorReportingService broadcasts any of them: the send-logs error and completion actions.
 */
package eu.soldenix.vibcloud_pro.services;

public final class BroadcastActions {

    private static final String APP_BASE = "eu.soldenix.vibcloud_pro.services.broadcast_actions";
    public static final String BROADCAST_ERROR_REPORTED = APP_BASE + ".ErrorReported";
    public static final String BROADCAST_SEND_LOGS_ERROR = APP_BASE + ".SendLogsError";
    public static final String BROADCAST_SEND_LOGS_COMPLETE = APP_BASE + ".SendLogsComplete";
    public static final String WRONG_SERVICE_VERSION = APP_BASE + ".WrongServiceVersion";
    public static final String AUTHENTICATION_FAILED = APP_BASE + ".AuthenticationFailed";
    public static final String NO_CONNECTION = APP_BASE + ".NoConnection";
    public static final String SYNC_ERROR = APP_BASE + ".SyncError";
    /**
     * This value starts with the whole SYNC_ERROR string and adds another suffix. An intent filter
     * compares action strings for exact equality, so a receiver registered only for SYNC_ERROR
     * does not receive this action.
     */
    public static final String SYNC_ERROR_DATA_INCONSISTENCY = APP_BASE + ".SyncError.DataInconsistency";
    public static final String CONNECTION_ESTABLISHED = APP_BASE + ".ConnectionEstablished";
    public static final String UPDATE_USER_DATA = APP_BASE + ".UpdateUserData";
    public static final String BEGIN_SYNC = APP_BASE + ".BeginSync";
    public static final String END_SYNC_NO_CHANGES = APP_BASE + ".EndSyncNoChanges";
    public static final String END_SYNC = APP_BASE + ".EndSync";
    public static final String ACCOUNT_EXPIRED = APP_BASE + ".AccountExpired";
    public static final String CONNECTION_ERROR = APP_BASE + ".ConnectionError";

}
