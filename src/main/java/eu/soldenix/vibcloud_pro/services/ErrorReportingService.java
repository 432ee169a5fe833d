/*
 * Uploads an account's crash-report zip files to the server in the background, and deletes each
 * file the server accepts. sendLogsToServer starts the service with ACTION_SEND_LOGS and the
 * account as an extra. onHandleIntent then runs on the IntentService worker thread and stores the
 * account in mCurrentUser, which getErrorReportFiles and sendLogs read, so it has to be set before
 * either is called. If the server answers WrongCredentials, the service logs in once with the
 * stored password and resubmits that file. Files that fail are broadcast as errors and stay on
 * disk; after the loop, a completion broadcast is sent.
 */
package eu.soldenix.vibcloud_pro.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;

import java.io.File;
import java.util.Date;

import app.sync.LoginRequest;

import org.json.JSONObject;

import app.util.AppTools;
import app.util.BlowfishCipher;
import app.util.ConnectionDetector;
import app.util.DateUtils;
import app.util.StorageUtils;
import app.rest.RestMethods;
import org.apache.commons.io.FileUtils;

public class ErrorReportingService extends IntentService {

    /**
     * The action is derived from the class name, and onHandleIntent ignores intents carrying any
     * other action, sending no broadcast for them.
     */
    private static final String ACTION_SEND_LOGS = ErrorReportingService.class.getName() + ".action.ACTION_SEND_LOGS";

    private static final String EXTRA_CURRENT_USER = ErrorReportingService.class.getName() + ".extras.CURRENT_USER";
    private static final String TAG = "ErrorReportingService";
    private static final String CLASS_NAME = "eu.soldenix.vibcloud_pro.services.ErrorReportingService";

    /**
     * Replaced on each handled intent. IntentService processes intents one at a time on its single
     * worker thread, so each run works with the account from its own intent.
     */
    private AccountsModel mCurrentUser;
    /**
     * An {@link IntentService} subclass for handling asynchronous task requests in
     * a service on a separate handler thread.
     */

    public ErrorReportingService() {
        super("ErrorReportingService");
    }

    /**
     * Returns an empty array when the account's error folder does not exist. In that case sendLogs
     * loops zero times and only the completion broadcast goes out.
     */
    private File[] getErrorReportFiles(){
        File errorFolder =  StorageUtils.getErrorsDirectory(ErrorReportingService.this, mCurrentUser.getUsername());
        if(!errorFolder.exists()){
            return new File[0];
        }
        return errorFolder.listFiles((dir, filename) -> filename.startsWith("crash_report_") && filename.endsWith(".zip"));
    }

    private void sendLogs(){

        ConnectionDetector cd = new ConnectionDetector(ErrorReportingService.this);

        File[] lFileList = getErrorReportFiles();
        
        for(File file:lFileList) {
            if (file.getName().startsWith("crash_report_") && file.getName().endsWith(".zip")) {
                // If the host is reachable send file
                if(cd.isDefaultHostReachable()) {
                    Log.i(TAG, "Processing file: " + file.getName());
                    // The part of the name between "crash_report_" and ".zip" must parse with the
                    // 17-character pattern yyyyMMddHHmmssSSS. A file whose name does not parse is
                    // only logged and left in place, and no error broadcast is sent for it.
                    Date fileDate = DateUtils.parseDate(file.getName().replace("crash_report_", "").replace(".zip", ""), "yyyyMMddHHmmssSSS");
                    if (fileDate == null) {
                        Log.i(TAG, "Error parsing file name: " + file.getName());
                    }else{
                        try {
                            JSONObject jsonOtherData = new JSONObject();
                            // The log date is sent as epoch milliseconds taken from the parsed
                            // file name, not from the file's modification time.
                            jsonOtherData.put("LogDate", fileDate.getTime());
                            jsonOtherData.put("FileName", file.getName());

                            // The upload progress callback is empty; only the returned code
                            // decides what happens to the file.
                            DynamicMessage result = RestMethods.postErrorReport(ErrorReportingService.this,
                                    mCurrentUser, file, jsonOtherData, aBytesTransferred -> {});

                            // If the log was send successfully delete the file
                            if (result.getCode() == MessageCodes.NoError) {
                                // Deletion happens only on NoError, so every file the server did
                                // not accept is picked up again by the next run.
                                FileUtils.delete(file);
                            }
                            // Try to login and resubmit the log
                            else if (result.getCode() == MessageCodes.WrongCredentials) {

                                // The stored password is decrypted with the default key before the
                                // login request is built.
                                LoginRequest lr = new LoginRequest(ErrorReportingService.this, mCurrentUser.getUsername(),
                                        BlowfishCipher.decryptWithDefaultKey(mCurrentUser.getPassword()), "");

                                result = lr.execute();

                                if (result.getCode() == MessageCodes.NoError) {


                                    // This is the only retry: if the second upload fails, there is
                                    // no further login attempt and the file stays.
                                    DynamicMessage resultErrorReport = RestMethods.postErrorReport(ErrorReportingService.this,
                                            mCurrentUser, file, jsonOtherData, aBytesTransferred -> {
                                            });

                                    if(resultErrorReport.getCode() == MessageCodes.NoError){
                                        FileUtils.delete(file);
                                    }else{
                                        sendBroadcast(new Intent(BroadcastActions.BROADCAST_SEND_LOGS_ERROR));
                                    }
                                } else {
                                    sendBroadcast(new Intent(BroadcastActions.BROADCAST_SEND_LOGS_ERROR));
                                }

                            } else {
                                // Any code other than NoError or WrongCredentials leaves the file
                                // on disk, broadcasts an error and continues with the next file.
                                sendBroadcast(new Intent(BroadcastActions.BROADCAST_SEND_LOGS_ERROR));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            AppTools.logError(e);
                        }
                    }
                }

            }
        }

        // Sent once the loop has finished, whether files were uploaded, skipped as unreachable or
        // failed.
        sendBroadcast(new Intent(BroadcastActions.BROADCAST_SEND_LOGS_COMPLETE));
    }

    public static void sendLogsToServer(Context context, AccountsModel currentUser) {
        Intent intent = new Intent(context, ErrorReportingService.class);
        intent.setAction(ACTION_SEND_LOGS);
        // onHandleIntent reads this extra back with getParcelableExtra.
        intent.putExtra(EXTRA_CURRENT_USER, currentUser);
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();
            if (ACTION_SEND_LOGS.equals(action)) {
                mCurrentUser = intent.getParcelableExtra(EXTRA_CURRENT_USER);
                // If no user return
                if (mCurrentUser == null) {
                    sendBroadcast(new Intent(BroadcastActions.BROADCAST_SEND_LOGS_COMPLETE));
                    return;
                }

                sendLogs();
            }
        }
    }
}
