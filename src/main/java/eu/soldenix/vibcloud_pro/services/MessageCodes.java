/*
 * Holds the integer codes exchanged between the services and the server, and turns them into
 * display text. The blocks are 0–7 for result codes, 999 for a server-side exception, 1000–1004
 * for the AndroidOnly codes, and 100–107 for codes whose texts describe service messenger and sync
 * events. ErrorReportingService compares DynamicMessage codes against NoError and
 * WrongCredentials. getMessageText maps a code to English text, and any code without a case maps
 * to "Unknown".
 */
package eu.soldenix.vibcloud_pro.services;

/*
Message codes and their descriptive texts.
 */
public final class MessageCodes {
    public static final int NoError = 0;
    public static final int WrongCredentials = 1;
    public static final int PublicKeyExpired = 2;
    public static final int InvalidArguments = 3;
    public static final int PinNotAllowed = 4;
    public static final int AccessDenied = 5;
    public static final int NoDataForSync = 6;
    public static final int AccountExpired = 7;

    public static final int AndroidOnly_HTTPRequestNotOccurred = 1000;
    public static final int AndroidOnly_HTTPServerReturnedInvalidData = 1001;
    public static final int AndroidOnly_NoDefaultInstanceDefined = 1002;
    public static final int AndroidOnly_UnableToDeleteServerZipFile = 1003;
    public static final int AndroidOnly_FileHashValidationFailure = 1004;

    public static final int ExceptionOccurred = 999;
    /**
     * This has the same value, 1003, as AndroidOnly_UnableToDeleteServerZipFile. A code of 1003
     * therefore reads as "No network connection" in getMessageText, and the two names cannot be
     * told apart by value.
     */
    public static final int NoConnection = 1003;

    public static final int MSG_REGISTER_CLIENT = 100;
    public static final int MSG_UNREGISTER_CLIENT = 101;
    public static final int MSG_SYNC_BEGIN = 102;
    public static final int MSG_SYNC_SUCCESS = 103;
    public static final int MSG_SYNC_ERROR = 104;
    public static final int MSG_SYNC_SERVICE_STARTED = 105;
    public static final int MSG_SYNC_SERVICE_ENDED = 106;
    public static final int MSG_SYNC_BACKGROUND_LOGIN = 107;

    /**
     * With includeCode set, the number and a colon come first. For example, getMessageText(5,
     * true) returns "5: Access denied".
     */
    public static String getMessageText(int code, boolean includeCode) {
        StringBuilder sb = new StringBuilder();
        if(includeCode){
            sb.append(code + ": ");
        }
        return sb.append(getMessageText(code)).toString();
    }

    public static String getMessageText(int code) {
        // Not every constant has a case here: NoError, PublicKeyExpired, InvalidArguments and the
        // codes 1000, 1001 and 1004 all fall through to "Unknown".
        switch (code) {
            case MSG_REGISTER_CLIENT:
                return "Register client to the service messenger";
            case MSG_UNREGISTER_CLIENT:
                return "Unregister client from the service messenger";
            case MSG_SYNC_BEGIN:
                return "Beginning synchronization";
            case MSG_SYNC_SUCCESS:
                return "Synchronization successful";
            case MSG_SYNC_ERROR:
                return "Synchronization error";
            case MSG_SYNC_SERVICE_STARTED:
                return "SyncService has started";
            case MSG_SYNC_SERVICE_ENDED:
                return "SyncService has ended";
            case MSG_SYNC_BACKGROUND_LOGIN:
                return "Session expired, initiating login";
            case AndroidOnly_NoDefaultInstanceDefined:
                    return "No default instance defined!";
            case WrongCredentials:
                return "Invalid credentials";
            case AccessDenied:
                return "Access denied";
            case NoDataForSync:
                return "No data for synchronization";
            case PinNotAllowed:
                return "PIN not allowed on this instance";
            case NoConnection:
                return "No network connection";
            case ExceptionOccurred:
                return "Exception occured on server side";
            case AccountExpired:
                return "Account expired";
            default:
                return "Unknown";
        }
    }
}
