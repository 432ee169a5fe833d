/*
 * Static helpers that call a REST server with OkHttp and turn each HTTP exchange into a
 * DynamicMessage rather than letting network errors escape. Each request method resolves its
 * endpoint through getBaseUrl and builds a new client with createHttpClient. Account-bound calls
 * also decrypt the stored access token with BlowfishCipher into a Bearer authorization header.
 * Responses mostly follow one shape: 200 fills the message or its value, 401 yields
 * WrongCredentials with the server's Message field, and other codes or caught exceptions mark it
 * as an ExceptionOccurred error; login instead maps 400 error bodies. The sync download and upload
 * stream through progress-reporting body wrappers and retry on exceptions with one-second pauses.
 */
package app.rest;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.services.DynamicMessage;
import eu.soldenix.vibcloud_pro.services.MessageCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.BlowfishCipher;
import app.util.StorageUtils;
import app.util.AppTools;
import app.helpers.ActivityHelper;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly. Callers use
 * the methods as free functions, and the methods share no mutable state.
 */
public abstract class RestMethods {

    /**
     * Content type for JSON request bodies, with a UTF-8 charset; within this class only
     * unregisterDevice uses it, to send its device object.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    /**
     * Builds a new client on every call, so no connection pool or settings are shared between
     * requests. The optional interceptor is added as an application interceptor: downloadSyncData
     * passes one that wraps the response body, and every other method passes null.
     */
    public static OkHttpClient createHttpClient(Context context, Interceptor interceptor) {

        // Connects within one minute, but read and write timeouts of zero mean no timeout in
        // OkHttp. A long transfer is therefore never cut off, while a stalled one can wait without
        // limit. Retry on connection failure is left to OkHttp, and the protocol list is limited
        // to HTTP/1.1.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1));

        if (interceptor != null)
            builder.addInterceptor(interceptor);
        return builder.build();

    }

    public static DynamicMessage deleteFileTransfer(
            @NonNull final Context context,
            @NonNull final AccountsModel accountsModel, String hash)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        DynamicMessage dynamicMessage = new DynamicMessage();
        // The hash is appended as-is into the path, so it must already be valid as a single URL
        // path segment.
        String VIBCloudUrl = getBaseUrl(context) + "/filetransfer/" + hash;
        // Token decryption runs before the try block, so its checked cipher exceptions reach the
        // caller instead of being folded into the returned message.
        String accessToken = "Bearer " + BlowfishCipher.decryptWithDefaultKey(accountsModel.getAccessToken());

        OkHttpClient client = createHttpClient(context, null);

        Request request = new Request.Builder()
                .url(VIBCloudUrl)

                .addHeader("authorization", accessToken)
                .delete()
                .build();

        // try-with-resources closes the response and its body on every path, including branches
        // that never read the body.
        try (Response response = client.newCall(request).execute()) {

            // Both checks must pass for success. A 2xx other than 200, such as 204, is not
            // matched, falls to the else branch and is reported as a server error carrying the
            // status code.
            if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                dynamicMessage.setCode(MessageCodes.NoError);
            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // A 401 body must be JSON with a Message string. Otherwise the JSONException is
                // caught below and reported as ExceptionOccurred instead of WrongCredentials.
                // isError is not set in this branch.
                String responseString = response.body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                dynamicMessage.setCode(MessageCodes.WrongCredentials);
                dynamicMessage.setMessage(jsonObject.getString("Message"));
            } else {
                Log.e("RESTMethods", "Server returned response error:  " + response.code() + "; " + response.message());
                dynamicMessage.setIsError(true);
                dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
                dynamicMessage.setMessage("Server response error");
                // The numeric status becomes the value, so callers can tell, for example, a 404
                // from a 500.
                dynamicMessage.setValue(response.code());
            }

        } catch (Exception ex) {
            // Any failure in the exchange ends here, including I/O, JSON parsing or a missing
            // Message key. The value then holds the stack trace as text rather than a status code.
            ex.printStackTrace();
            dynamicMessage.setIsError(true);
            dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
            dynamicMessage.setMessage(ex.getMessage());
            dynamicMessage.setValue(Log.getStackTraceString(ex));
            AppTools.logError(ex);
        }

        return dynamicMessage;
    }

    /**
     * Downloads the sync payload for hash from /sync/{hash} into tempFile, reporting progress
     * through progressListener. Up to five attempts are made. Only exceptions lead to another
     * attempt, while any HTTP response, successful or not, ends the loop. InterruptedException
     * from the pause between attempts is thrown to the caller.
     */
    public static DynamicMessage downloadSyncData(
            @NonNull final Context context,
            @NonNull final AccountsModel accountsModel, File tempFile, String hash, final ProgressResponseBody.Listener progressListener)
            throws InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        DynamicMessage dynamicMessage = new DynamicMessage();
        String VIBCloudUrl = getBaseUrl(context) + "/sync/" + hash;

        // The interceptor replaces each response body with a ProgressResponseBody wrapper, so
        // progressListener is fed as the body is read below. The client is built once and reused
        // by every attempt.
        OkHttpClient client = createHttpClient(context, chain -> {
            Response originalResponse = chain.proceed(chain.request());
            return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), progressListener)).build();
        });

        // Retries after the first attempt when the download fails
        int retryCount = 4;
        int currentRetryCount = 0;

        // Pre-increment against retryCount + 1 gives attempts 1 through 5. With retryCount 4 the
        // test passes for 1<=5 up to 5<=5, then 6<=5 fails. The log below prints the attempt
        // number, so the first retry shows as #2.
        while (++currentRetryCount <= retryCount + 1) {
            if (currentRetryCount > 1)
                Log.e("RESTMethods", String.format("Retry #%d", currentRetryCount));

            // The token is decrypted again on each attempt outside the try, so a cipher exception
            // from any attempt leaves the loop and the method uncaught.
            String accessToken = "Bearer " + BlowfishCipher.decryptWithDefaultKey(accountsModel.getAccessToken());

            Request request = new Request.Builder()
                    .url(VIBCloudUrl)

                    .addHeader("authorization", accessToken)
                    .get()
                    .build();

            // Each attempt issues a new Call on the shared client; the response, if one was
            // obtained, is closed before the catch runs.
            try (Response response = client.newCall(request).execute()) {

                if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {

                    // bytes() reads the whole body into memory before writing, so the payload must
                    // fit in the heap. An I/O error while reading or writing is caught below and
                    // retried like a network failure. tempFile is overwritten, not appended to.
                    try (FileOutputStream fos = new FileOutputStream(tempFile)) {

                        fos.write(response.body().bytes());
                        fos.close();
                    }
                    // Only this path reports NoError; control then reaches the break at the bottom
                    // of the loop.
                    dynamicMessage.setCode(MessageCodes.NoError);

                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    // A 401 is not retried; the server's JSON Message is returned with
                    // WrongCredentials.
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    dynamicMessage.setCode(MessageCodes.WrongCredentials);
                    dynamicMessage.setMessage(jsonObject.getString("Message"));
                } else {
                    // Other status codes also end the loop at once, without a retry, with the code
                    // as the value.
                    Log.e("RESTMethods", "Server returned response error:  " + response.code() + "; " + response.message());
                    dynamicMessage.setIsError(true);
                    dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
                    dynamicMessage.setMessage("Server response error");
                    dynamicMessage.setValue(response.code());
                }

            } catch (Exception ex) {
                // Every failed attempt, including the last, sleeps one second before deciding
                // whether to try again.
                ex.printStackTrace();
                Log.e("RESTMethods", "Error downloading sync data: " + ex.getMessage() + "; Sleeping for 1 second...");
                Thread.sleep(1000);

                // Only the fifth attempt records the error. Earlier failures leave dynamicMessage
                // unchanged, so a later success returns only what that success set.
                if (currentRetryCount == (retryCount + 1)) {
                    Log.e("RESTMethods", "Error downloading sync data: " + ex.getMessage() + "; Maximum attempts reached - aborting! ");
                    dynamicMessage.setIsError(true);
                    dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
                    dynamicMessage.setMessage(ex.getMessage());
                    dynamicMessage.setValue(Log.getStackTraceString(ex));
                    AppTools.logError(ex);
                }

                // continue skips the break below and re-runs the while test. On the fifth attempt
                // this test is false, so control falls through to the break.
                if (currentRetryCount < (retryCount + 1))
                    continue;

            }

            // Reached after any HTTP response or after the last failed attempt, so no status code
            // causes another try.
            break;
        }
        return dynamicMessage;
    }

    /**
     * Fetches analysis data by placing the three integers into the path in order, as
     * /analysis/{assignedInspectionId}/{structureTaskParameterId}/{historyCount}. On 200 the raw
     * body text is returned as the value for the caller to parse.
     */
    public static DynamicMessage getAnalysis(
            @NonNull final Context context, @NonNull final AccountsModel accountsModel,
            int assignedInspectionId, int structureTaskParameterId, int historyCount)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        DynamicMessage dynamicMessage = new DynamicMessage();
        String VIBCloudUrl = getBaseUrl(context) + "/analysis/" + assignedInspectionId + "/" + structureTaskParameterId + "/" + historyCount;

        OkHttpClient client = createHttpClient(context, null);
        String accessToken = "Bearer " + BlowfishCipher.decryptWithDefaultKey(accountsModel.getAccessToken());

        Request request = new Request.Builder()

                .url(VIBCloudUrl)
                .addHeader("authorization", accessToken)
                .get()
                .build();

        try (Response response = client.newCall(request).execute()) {

            // OkHttp response bodies can be consumed only once, so the text is read here, before
            // the switch, and shared by every branch. A failure while reading it becomes
            // ExceptionOccurred whatever the status.
            String responseString = response.body().string();
            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                    dynamicMessage.setCode(MessageCodes.NoError);
                    dynamicMessage.setIsError(false);
                    dynamicMessage.setValue(responseString);
                    break;
                // 401 bodies are parsed for Message. A non-JSON body raises JSONException, which
                // the catch reports as ExceptionOccurred.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    JSONObject jsonObject = new JSONObject(responseString);
                    dynamicMessage.setCode(MessageCodes.WrongCredentials);
                    dynamicMessage.setMessage(jsonObject.getString("Message"));
                    break;
                // Any other status keeps the raw body as the value so the server's error text is
                // available, with the code in the message, for example "Invalid response from
                // server, code: 500".
                default:
                    dynamicMessage.setIsError(true);
                    dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
                    dynamicMessage.setValue(responseString);
                    dynamicMessage.setMessage("Invalid response from server, code: " + response.code());
                    dynamicMessage.setValue(responseString);
                    break;
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            dynamicMessage.setIsError(true);
            dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
            dynamicMessage.setMessage(ex.getMessage());
            dynamicMessage.setValue(Log.getStackTraceString(ex));
            AppTools.logError(ex);
        }

        return dynamicMessage;
    }

    // Base API URL for the configured server region
    public static String getBaseUrl(Context context) {

        //A server URL setting replaces the region host
        String serverUrl = new ActivityHelper(context).getServerUrl();
        // An empty setting falls through to the region table. A non-empty one is returned exactly
        // as stored, and callers append paths to it just as they do to the region hosts below.
        if (!serverUrl.isEmpty()) {
            return serverUrl;
        }

        String baseUrl;
        // The server type string selects a host. DEV and EUROPEDEV map to the same host, and any
        // unlisted type, including an empty string, gets the default.
        switch (new ActivityHelper(context).getServerType()) {
            case "DEV":
                baseUrl = "https://staging.example/api";
                break;
            case "EUROPEDEV":
                baseUrl = "https://staging.example/api";
                break;
            case "AM":
                baseUrl = "https://region-two.example/api";
                break;
            case "EU":
                baseUrl = "https://region-one.example/api";
                break;
            default:
                baseUrl = "https://main.example/api";
        }
        return baseUrl;
    }

    /**
     * Requests /version without an authorization header, so it needs no account. A 200 body is
     * parsed as a JSON object and handed to loadFromJSON; a non-JSON body ends in the catch as
     * ExceptionOccurred.
     */
    public static DynamicMessage getVersion(@NonNull final Context context) {

        DynamicMessage dynamicMessage = new DynamicMessage();
        String VIBCloudUrl = getBaseUrl(context) + "/version";
        OkHttpClient client = createHttpClient(context, null);

        // No method is set, so the builder's default GET is used.
        Request request = new Request.Builder()
                .url(VIBCloudUrl)
                .build();

        try (Response response = client.newCall(request).execute()) {

            // Only the status code is checked here, so a 200 alone counts as success.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                String responseString = response.body().string();
                dynamicMessage.loadFromJSON(new JSONObject(responseString));
            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                String responseString = response.body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                dynamicMessage.setCode(MessageCodes.WrongCredentials);
                dynamicMessage.setMessage(jsonObject.getString("Message"));
            } else {
                Log.e("RESTMethods", "Server returned response error:  " + response.code() + "; " + response.message());
                dynamicMessage.setIsError(true);
                dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
                dynamicMessage.setMessage("Server response error");
                dynamicMessage.setValue(response.code());
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            dynamicMessage.setIsError(true);
            dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
            dynamicMessage.setMessage(e1.getMessage());
            dynamicMessage.setValue(Log.getStackTraceString(e1));
            AppTools.logError(e1);
        }

        return dynamicMessage;
    }

    /**
     * Same shape as getVersion but for /temporal: an unauthenticated GET, a 200 body loaded into
     * the message, 401 mapped to WrongCredentials, and anything else an error with the status as
     * the value.
     */
    public static DynamicMessage getTemporal(@NonNull final Context context) {

        DynamicMessage dynamicMessage = new DynamicMessage();
        String VIBCloudUrl = getBaseUrl(context) + "/temporal";
        OkHttpClient client = createHttpClient(context, null);

        Request request = new Request.Builder()
                .url(VIBCloudUrl)
                .build();

        try (Response response = client.newCall(request).execute()) {

            if (response.code() == HttpURLConnection.HTTP_OK) {
                String responseString = response.body().string();
                dynamicMessage.loadFromJSON(new JSONObject(responseString));
            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                String responseString = response.body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                dynamicMessage.setCode(MessageCodes.WrongCredentials);
                dynamicMessage.setMessage(jsonObject.getString("Message"));
            } else {
                Log.e("RESTMethods", "Server returned response error:  " + response.code() + "; " + response.message());
                dynamicMessage.setIsError(true);
                dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
                dynamicMessage.setMessage("Server response error");
                dynamicMessage.setValue(response.code());
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            dynamicMessage.setIsError(true);
            dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
            dynamicMessage.setMessage(e1.getMessage());
            dynamicMessage.setValue(Log.getStackTraceString(e1));
            AppTools.logError(e1);
        }
        return dynamicMessage;
    }

    /**
     * Fetches the account's data from /userdata with the stored token. It follows the same status
     * handling as getAnalysis, so a 200 yields the raw body string as the value.
     */
    public static DynamicMessage getUserData(@NonNull final Context context, @NonNull final AccountsModel accountsModel)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        DynamicMessage dynamicMessage = new DynamicMessage();
        String VIBCloudUrl = getBaseUrl(context) + "/userdata";
        OkHttpClient client = createHttpClient(context, null);
        String accessToken = "Bearer " + BlowfishCipher.decryptWithDefaultKey(accountsModel.getAccessToken());

        Request request = new Request.Builder()
                .url(VIBCloudUrl)

                .addHeader("authorization", accessToken)
                .get()
                .build();

        try (Response response = client.newCall(request).execute()) {

            String responseString = response.body().string();
            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                    dynamicMessage.setCode(MessageCodes.NoError);
                    dynamicMessage.setIsError(false);
                    dynamicMessage.setValue(responseString);
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    JSONObject jsonObject = new JSONObject(responseString);
                    dynamicMessage.setCode(MessageCodes.WrongCredentials);
                    dynamicMessage.setMessage(jsonObject.getString("Message"));
                    break;
                default:
                    dynamicMessage.setIsError(true);
                    dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
                    dynamicMessage.setValue(responseString);
                    dynamicMessage.setMessage("Invalid response from server, code: " + response.code());
                    dynamicMessage.setValue(responseString);
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            dynamicMessage.setIsError(true);
            dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
            dynamicMessage.setMessage(ex.getMessage());
            dynamicMessage.setValue(Log.getStackTraceString(ex));
            AppTools.logError(ex);
        }

        return dynamicMessage;
    }

    /**
     * Exchanges userName and password for a token at /token, outside the /api path, using
     * password-grant form fields. On 200 the whole response text, not a parsed token, is returned
     * as the value.
     */
    public static DynamicMessage login(@NonNull final Context context, @NonNull final String userName, @NonNull final String password) {

        DynamicMessage dynamicMessage = new DynamicMessage();
        String VIBCloudUrl = getBaseUrl(context).replace("/api", "") + "/token";
        OkHttpClient client = createHttpClient(context, null);

        //Request body
        FormBody formBody = new FormBody.Builder()
                .add("grant_type", "password")
                .add("username", userName)
                .add("password", password)
                .build();

        // POST of the url-encoded form body; the explicit Content-Type matches the form encoding.
        Request request = new Request.Builder()

                .url(VIBCloudUrl)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .post(formBody)
                .build();

        try (Response response = client.newCall(request).execute()) {

            String responseString = response.body().string();

            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                    dynamicMessage.setCode(MessageCodes.NoError);
                    dynamicMessage.setIsError(false);
                    dynamicMessage.setValue(responseString);
                    break;
                // A 400 must carry JSON with an error string, and every branch below also reads
                // error_description. A missing key throws JSONException, which the catch reports
                // as ExceptionOccurred. isError is not set in this branch, so callers read the
                // outcome from the code.
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    JSONObject jsonObject = new JSONObject(responseString);
                    switch (jsonObject.getString("error")) {

                        case "invalid_grant":
                            dynamicMessage.setMessage(jsonObject.getString("error_description"));
                            dynamicMessage.setCode(MessageCodes.WrongCredentials);
                            break;
                        // An expired account gets the raw code 7 rather than a MessageCodes
                        // constant, with the server's description as the message.
                        case "account_expired":
                            dynamicMessage.setMessage(jsonObject.getString("error_description"));
                            dynamicMessage.setCode(7);
                            break;
                        // Unrecognised error values get code 3 and a message joining both fields.
                        // Error "x" with description "y" yields "Error: x,  y", with two spaces
                        // after the comma.
                        default:
                            dynamicMessage.setCode(3);
                            dynamicMessage.setMessage("Error: " + jsonObject.getString("error") + ",  " + jsonObject.getString("error_description"));
                            break;
                    }
                    break;
                // Any status other than 200 or 400, including 401, is an error with code 3 and the
                // raw body as the value.
                default:
                    dynamicMessage.setIsError(true);
                    dynamicMessage.setCode(3);
                    dynamicMessage.setMessage("Invalid response from server, code: " + response.code());
                    dynamicMessage.setValue(responseString);
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            dynamicMessage.setIsError(true);
            dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
            dynamicMessage.setMessage(ex.getMessage());
            dynamicMessage.setValue(Log.getStackTraceString(ex));
            AppTools.logError(ex);
        }

        return dynamicMessage;
    }

    /**
     * Uploads an error report to /errorreporting as multipart form data. errorReport goes in as
     * the text part dto, and reportFile as the part data_file, with upload progress sent to
     * progressListener. Body construction and token decryption run before the try, so failures
     * there propagate to the caller.
     */
    public static DynamicMessage postErrorReport(@NonNull final Context context, @NonNull final AccountsModel accountsModel,
                                                 @NonNull File reportFile, @NonNull JSONObject errorReport, final ProgressRequestBody.Listener progressListener)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        DynamicMessage dynamicMessage = new DynamicMessage();
        String VIBCloudUrl = getBaseUrl(context) + "/errorreporting";
        OkHttpClient client = createHttpClient(context, null);

        String mimeType = StorageUtils.getMimeType(reportFile);
        // A file whose type cannot be determined is sent as generic binary, so MediaType.get
        // always receives a non-empty type.
        if (mimeType == null || mimeType.isEmpty()) {
            mimeType = "application/octet-stream";
        }

        // RequestBody.create with a File reads the file when the request is written, not at this
        // point.
        RequestBody requestBody = RequestBody.create(MediaType.get(mimeType), reportFile);

        // Only the file part is wrapped, so progressListener is tied to the file content and not
        // to the dto text part.
        ProgressRequestBody body = new ProgressRequestBody(requestBody, progressListener);

        MultipartBody requestBodyBuild = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("dto", errorReport.toString())
                .addFormDataPart("data_file", reportFile.getName(), body)
                .build();

        String accessToken = "Bearer " + BlowfishCipher.decryptWithDefaultKey(accountsModel.getAccessToken());

        Request request = new Request.Builder()

                .url(VIBCloudUrl)
                .addHeader("authorization", accessToken)
                .post(requestBodyBuild)
                .build();

        try (Response response = client.newCall(request).execute()) {

            if (response.code() == HttpURLConnection.HTTP_OK) {
                String responseString = response.body().string();
                dynamicMessage.loadFromJSON(new JSONObject(responseString));
            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                String responseString = response.body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                dynamicMessage.setCode(MessageCodes.WrongCredentials);
                dynamicMessage.setMessage(jsonObject.getString("Message"));
            } else {
                Log.e("RESTMethods", "Server returned response error:  " + response.code() + "; " + response.message());
                dynamicMessage.setIsError(true);
                dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
                dynamicMessage.setMessage("Server response error");
                dynamicMessage.setValue(response.code());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            dynamicMessage.setIsError(true);
            dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
            dynamicMessage.setMessage(ex.getMessage());
            dynamicMessage.setValue(Log.getStackTraceString(ex));
            AppTools.logError(ex);
        }

        return dynamicMessage;
    }

    /**
     * Posts userData to /userdata as a single multipart text part named userData. A 200 response
     * is loaded into the message like the other JSON endpoints.
     */
    public static DynamicMessage postUserData(@NonNull final Context context, @NonNull final AccountsModel accountsModel, @NonNull JSONObject userData)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        DynamicMessage dynamicMessage = new DynamicMessage();
        String VIBCloudUrl = getBaseUrl(context) + "/userdata";
        OkHttpClient client = createHttpClient(context, null);

        //use builder for just dto
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userData", userData.toString())
                .build();

        String accessToken = "Bearer " + BlowfishCipher.decryptWithDefaultKey(accountsModel.getAccessToken());

        Request request = new Request.Builder()

                .url(VIBCloudUrl)
                .addHeader("authorization", accessToken)
                .post(requestBody)
                .build();

        try (Response response = client.newCall(request).execute()) {

            if (response.code() == HttpURLConnection.HTTP_OK) {
                String responseString = response.body().string();
                dynamicMessage.loadFromJSON(new JSONObject(responseString));
            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                String responseString = response.body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                dynamicMessage.setCode(MessageCodes.WrongCredentials);
                dynamicMessage.setMessage(jsonObject.getString("Message"));
            } else {
                Log.e("RESTMethods", "Server returned response error:  " + response.code() + "; " + response.message());
                dynamicMessage.setIsError(true);
                dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
                dynamicMessage.setMessage("Server response error");
                dynamicMessage.setValue(response.code());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            dynamicMessage.setIsError(true);
            dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
            dynamicMessage.setMessage(ex.getMessage());
            dynamicMessage.setValue(Log.getStackTraceString(ex));
            AppTools.logError(ex);
        }

        return dynamicMessage;
    }

    /**
     * Sends sums and tables to /sync by POST as two multipart text parts. No file is attached,
     * unlike uploadSyncFile, which uses PUT on the same path.
     */
    public static DynamicMessage postSync(@NonNull final Context context, @NonNull final AccountsModel accountsModel,
                                          @NonNull JSONObject sums, @NonNull JSONArray tables)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        DynamicMessage dynamicMessage = new DynamicMessage();
        String VIBCloudUrl = getBaseUrl(context) + "/sync";
        OkHttpClient client = createHttpClient(context, null);

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("sums", sums.toString())
                .addFormDataPart("tables", tables.toString())
                .build();

        String accessToken = "Bearer " + BlowfishCipher.decryptWithDefaultKey(accountsModel.getAccessToken());

        Request request = new Request.Builder()

                .url(VIBCloudUrl)
                .addHeader("authorization", accessToken)
                .post(requestBody)
                .build();

        try (Response response = client.newCall(request).execute()) {

            if (response.code() == HttpURLConnection.HTTP_OK) {
                String responseString = response.body().string();
                dynamicMessage.loadFromJSON(new JSONObject(responseString));
            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                String responseString = response.body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                dynamicMessage.setCode(MessageCodes.WrongCredentials);
                dynamicMessage.setMessage(jsonObject.getString("Message"));
            } else {
                Log.e("RESTMethods", "Server returned response error:  " + response.code() + "; " + response.message());
                dynamicMessage.setIsError(true);
                dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
                dynamicMessage.setMessage("Server response error");
                dynamicMessage.setValue(response.code());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            dynamicMessage.setIsError(true);
            dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
            dynamicMessage.setMessage(ex.getMessage());
            dynamicMessage.setValue(Log.getStackTraceString(ex));
            AppTools.logError(ex);
        }

        return dynamicMessage;
    }

    /**
     * Uploads syncFile by PUT to /sync with the tables list and the isSequential flag, the flag
     * sent as the text "true" or "false". Upload progress is reported on the file part. I/O
     * failures are retried; any HTTP response ends the loop, and non-I/O exceptions go to the
     * outer catch.
     */
    public static DynamicMessage uploadSyncFile(@NonNull final Context context,
                                                @NonNull final AccountsModel accountsModel,
                                                @NonNull File syncFile,
                                                @NonNull JSONArray tables,
                                                final ProgressRequestBody.Listener progressListener, boolean isSequential)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        DynamicMessage dynamicMessage = new DynamicMessage();
        String VIBCloudUrl = getBaseUrl(context) + "/sync";
        OkHttpClient client = createHttpClient(context, null);

        String mimeType = StorageUtils.getMimeType(syncFile);
        // mimeType is used straight from the lookup, so it must be a parsable media type for
        // MediaType.get; this runs before any try, so a failure here reaches the caller.
        RequestBody requestBody = RequestBody.create(MediaType.get(mimeType), syncFile);

        ProgressRequestBody body = new ProgressRequestBody(requestBody, progressListener);

        MultipartBody requestBodyBuild = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("tables", tables.toString())
                .addFormDataPart("sync_file", syncFile.getName(), body)
                .addFormDataPart("isSequential", String.valueOf(isSequential))
                .build();

        String accessToken = "Bearer " + BlowfishCipher.decryptWithDefaultKey(accountsModel.getAccessToken());
        // Communication errors are retried, one second apart
        int retryCount = 3;
        int currentRetryCount = 0;


        // The request is built once and re-executed by a new Call on each attempt; the file part
        // is read from disk again every time it is sent.
        Request request = new Request.Builder()

                .url(VIBCloudUrl)
                .addHeader("authorization", accessToken)
                .put(requestBodyBuild)
                .build();

        try {

            // Pre-increment against a strict bound allows two attempts. The counter runs 1 and 2,
            // and when it reaches 3 the test 3 < 3 fails. A break after any response leaves the
            // counter at 1 or 2.
            while (++currentRetryCount < retryCount) {
                try (Response response = client.newCall(request).execute()) {

                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        String responseString = Objects.requireNonNull(response.body()).string();
                        dynamicMessage.loadFromJSON(new JSONObject(responseString));
                    } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        String responseString = Objects.requireNonNull(response.body()).string();
                        JSONObject jsonObject = new JSONObject(responseString);
                        dynamicMessage.setCode(MessageCodes.WrongCredentials);
                        dynamicMessage.setMessage(jsonObject.getString("Message"));
                    } else {
                        Log.e("RESTMethods", "Server returned response error:  " + response.code() + "; " + response.message());
                        dynamicMessage.setIsError(true);
                        dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
                        dynamicMessage.setMessage("Server response error: " + response.message());
                        dynamicMessage.setValue(response.code());
                    }
                    // Any response, whether 200, 401 or another code, stops retrying; only the
                    // catches below let the loop continue.
                    break;

                } catch (UnknownHostException uex) {
                    // UnknownHostException is an IOException, so both clauses act alike: log,
                    // sleep one second, loop. The narrower clause must stay first for the code to
                    // compile.
                    AppTools.logError(uex);
                    Log.e("RESTMethods", "Communication error occurred: " + uex.getMessage());
                    uex.printStackTrace();
                    // An InterruptedException from this sleep is not caught by these clauses and
                    // reaches the outer catch as ExceptionOccurred.
                    Thread.sleep(1000);
                    Log.i("RESTMethods", "Retrying " + currentRetryCount + " of " + retryCount);
                } catch (IOException ioex) {
                    AppTools.logError(ioex);
                    Log.e("RESTMethods", "Communication error occurred: " + ioex.getMessage());
                    ioex.printStackTrace();
                    Thread.sleep(1000);
                    Log.i("RESTMethods", "Retrying " + currentRetryCount + " of " + retryCount);
                }
            }

            // The counter reaches retryCount only when the loop ran out, since a break leaves it
            // below 3. This therefore marks the case where both attempts hit an I/O error.
            if (currentRetryCount >= retryCount) {
                dynamicMessage.setIsError(true);
                dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
                dynamicMessage.setMessage("Communication error: maximum attempts reached");
            }

        } catch (Exception ex) {

            // Reached for JSON parse failures, a missing Message key, a null body rejected by
            // requireNonNull, or an interrupted sleep. The stack trace text becomes the value.
            ex.printStackTrace();
            dynamicMessage.setIsError(true);
            dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
            dynamicMessage.setMessage(ex.getMessage());
            dynamicMessage.setValue(Log.getStackTraceString(ex));
            AppTools.logError(ex);
        }

        return dynamicMessage;
    }

    /**
     * Sends the device description as a JSON body with DELETE, using JSON_MEDIA_TYPE for the UTF-8
     * JSON content type; the server then ends the session of the bearer token.
     */
    public static DynamicMessage unregisterDevice(@NonNull final Context context,
                                                @NonNull final AccountsModel accountsModel, @NonNull JSONObject dto)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        DynamicMessage dynamicMessage = new DynamicMessage();

        String VIBCloudUrl = getBaseUrl(context) + "/account/device";

        // dto.toString() gives compact JSON text, which RequestBody.create encodes using the UTF-8
        // charset in JSON_MEDIA_TYPE.
        RequestBody jsonRequestBody = RequestBody.create(JSON_MEDIA_TYPE, dto.toString());

        OkHttpClient client = createHttpClient(context, null);
        String accessToken = "Bearer " + BlowfishCipher.decryptWithDefaultKey(accountsModel.getAccessToken());

        Request request = new Request.Builder()

                .url(VIBCloudUrl)
                .addHeader("authorization", accessToken)
                .delete(jsonRequestBody)
                .build();

        // Status handling matches the other JSON endpoints: a 200 body is loaded into the message,
        // 401 becomes WrongCredentials with Message, and other codes are errors carrying the code.
        try (Response response = client.newCall(request).execute()) {

            if (response.code() == HttpURLConnection.HTTP_OK) {
                String responseString = response.body().string();
                dynamicMessage.loadFromJSON(new JSONObject(responseString));
            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                String responseString = response.body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                dynamicMessage.setCode(MessageCodes.WrongCredentials);
                dynamicMessage.setMessage(jsonObject.getString("Message"));
            } else {
                Log.e("RESTMethods", "Server returned response error:  " + response.code() + "; " + response.message());
                dynamicMessage.setIsError(true);
                dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
                dynamicMessage.setMessage("Server response error");
                dynamicMessage.setValue(response.code());
            }

        } catch (Exception ex) {
            // The exception is logged through AppTools before the message fields are filled, and
            // the fields are set the same way as in the other methods.
            AppTools.logError(ex);
            ex.printStackTrace();
            dynamicMessage.setIsError(true);
            dynamicMessage.setCode(MessageCodes.ExceptionOccurred);
            dynamicMessage.setMessage(ex.getMessage());
            dynamicMessage.setValue(Log.getStackTraceString(ex));
        }

        return dynamicMessage;
    }
}
