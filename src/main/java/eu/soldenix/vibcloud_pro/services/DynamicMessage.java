/*
 * Carries a result code, an error flag, a message text and a value, and converts them to and from
 * JSON under the four keys held in the public static fields. ErrorReportingService reads getCode()
 * from these objects and compares it with MessageCodes.NoError and MessageCodes.WrongCredentials.
 * loadFromJSON only overwrites fields whose keys are present, and toJSON always writes all four.
 */
package eu.soldenix.vibcloud_pro.services;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppTools;

public class DynamicMessage {

    public static String CODE = "Code";
    public static String IS_ERROR = "isError";
    public static String MESSAGE = "Message";
    public static String VALUE = "Value";

    /**
     * These defaults stay in place for any key the loaded JSON lacks: code 0, not an error, empty
     * message, null value.
     */
    private int _Code = 0;
    private Boolean _isError = false;
    private String _Message = "";
    private Object _Value = null;

    public int getCode() {
        return _Code;
    }

    public Boolean getIsError() {
        return _isError;
    }

    public String getMessage() {
        return _Message;
    }

    public Object getValue() {
        return _Value;
    }

    public void loadFromJSON(JSONObject aJSONObject) {

        if (aJSONObject != null) {

            // The keys are read in the order isError, Code, Message, Value, and a JSONException
            // stops the reading at that point. For example, with "Code":"abc" the error flag has
            // already been set, the Code read throws, and Message and Value keep their previous
            // contents.
            try {
                // Get the isError
                if (aJSONObject.has(IS_ERROR)) {
                    _isError = aJSONObject.getBoolean(IS_ERROR);
                }
                if (aJSONObject.has(CODE)) {
                    _Code = aJSONObject.getInt(CODE);
                }
                // Get the message
                if (aJSONObject.has(MESSAGE)) {
                    _Message = aJSONObject.getString(MESSAGE);
                }
                // Get the Value
                if (aJSONObject.has(VALUE)) {
                    // The value is requested with getString, so after a load _Value holds a String
                    // even though its field and setter accept any Object.
                    _Value = aJSONObject.getString(VALUE);
                }
            } catch (JSONException ex) {
                // The failure is only logged, so the caller cannot tell a partial load from a
                // complete one.
                AppTools.logError(ex);
                ex.printStackTrace();
            }
        }
    }

    public void setCode(int _Code) {
        this._Code = _Code;
    }

    public void setIsError(Boolean _isError) {
        this._isError = _isError;
    }

    public void setMessage(String _Message) {
        this._Message = _Message;
    }

    public void setValue(Object _Value) {
        this._Value = _Value;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject lResult = new JSONObject();

        lResult.put(IS_ERROR, _isError);
        lResult.put(CODE, _Code);
        lResult.put(MESSAGE, _Message);
        // JSONObject.put with a null value leaves the key out, so a message whose value was never
        // set serialises without a Value entry.
        lResult.put(VALUE, _Value);

        return lResult;
    }
}
