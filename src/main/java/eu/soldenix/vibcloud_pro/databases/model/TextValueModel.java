/*
 * Holds one collected text value row and converts it between an org.json object, a Jackson
 * JsonNode, an Android Cursor row and back to org.json. The three loaders copy the same six entity
 * fields and the inherited tracking state (RowVer, isChanged, isDeleted, isNew, oldId). toJSON
 * writes the same keys, so its output can be read back by either JSON constructor. CollectedOn
 * travels as epoch milliseconds, and toJSON drops it when it is not a positive time. The cursor
 * paths locate columns by name through a ColumnIndexCache that the caller either shares or lets
 * this class build for one row.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppTools;
import app.util.ColumnIndexCache;

public class TextValueModel extends TheModel {

    /**
     * Column and JSON key names. Fields inherits TheModelFields' public constants, which
     * getProjection can filter out.
     */
    public static class Fields extends TheModelFields {
        public static final String Comment = "Comment";
        public static final String RouteStructureTaskParameterID = "RouteStructureTaskParameterID";
        public static final String TextData = "TextData";
        public static final String TextValueID = "TextValueID";
        public static final String CollectedOn = "CollectedOn";
        public static final String CollectedBy = "CollectedBy";
    }

    private String _comment;
    private int _routeStructureTaskParameterID;
    private String _textData;
    private int _textValueID;

    private Date _collectedOn;
    /**
     * Starts null and stays null unless a loader finds a non-null value. The cursor path checks
     * NULL explicitly for this column.
     */
    private String _collectedBy = null;

    public TextValueModel() {
    }

    /**
     * Copies each key only when it is present and not JSON null, so absent keys leave 0 for the
     * ints and null for the String and Date fields. A JSONException ends the copy at the failing
     * key and is only logged. For example, a non-numeric "RouteStructureTaskParameterID" keeps
     * TextValueID but leaves TextData and every later field at defaults.
     */
    public TextValueModel(org.json.JSONObject json) {

        if (json != null) {
            try {
                if (json.has("TextValueID") && !json.isNull("TextValueID")) {
                    _textValueID = json.getInt("TextValueID");
                }

                if (json.has("RouteStructureTaskParameterID") && !json.isNull("RouteStructureTaskParameterID")) {
                    _routeStructureTaskParameterID = json.getInt("RouteStructureTaskParameterID");
                }

                if (json.has("TextData") && !json.isNull("TextData")) {
                    _textData = json.getString("TextData");
                }

                // CollectedOn arrives as epoch milliseconds, the form toJSON writes.
                if (json.has("CollectedOn") && !json.isNull("CollectedOn")) {
                    _collectedOn = new Date(json.getLong("CollectedOn"));
                }

                if (json.has("CollectedBy") && !json.isNull("CollectedBy")) {
                    _collectedBy = json.getString("CollectedBy");
                }

                if (json.has("Comment") && !json.isNull("Comment")) {
                    _comment = json.getString("Comment");
                }
                if (json.has("RowVer") && !json.isNull("RowVer")) {
                    this.setRowVer(json.getLong("RowVer"));
                }
                
                if (json.has("isChanged") && !json.isNull("isChanged")) {
                    this.setChanged(json.getBoolean("isChanged"));
                }
                
                if (json.has("isDeleted") && !json.isNull("isDeleted")) {
                    this.setDeleted(json.getBoolean("isDeleted"));
                }
                
                if(json.has("isNew") && !json.isNull("isNew")){
                    this.setNew(json.getBoolean("isNew"));
                }
                
                if (json.has("oldId") && !json.isNull("oldId")) {
                    this.setOldId(json.getInt("oldId"));
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * Mirrors the org.json constructor over a Jackson tree: has() tests presence and
     * path().isNull() skips explicit nulls. Any Exception is logged, and the fields not yet
     * reached keep their defaults.
     */
    public TextValueModel(org.codehaus.jackson.JsonNode json) {

        if (json != null) {
            try {
                if (json.has("TextValueID")
                        && !json.path("TextValueID").isNull()) {
                    _textValueID = json.path("TextValueID").getIntValue();
                }

                if (json.has("RouteStructureTaskParameterID")
                        && !json.path("RouteStructureTaskParameterID").isNull()) {
                    _routeStructureTaskParameterID = json.path("RouteStructureTaskParameterID").getIntValue();
                }

                if (json.has("TextData")
                        && !json.path("TextData").isNull()) {
                    _textData = json.path("TextData").getTextValue();
                }

                if (json.has("CollectedOn")
                        && !json.path("CollectedOn").isNull()) {
                    _collectedOn = new Date(json.path("CollectedOn").getLongValue());
                }

                if (json.has("CollectedBy")
                        && !json.path("CollectedBy").isNull()) {
                    _collectedBy = json.path("CollectedBy").getTextValue();
                }

                if (json.has("Comment")
                        && !json.path("Comment").isNull()) {
                    _comment = json.path("Comment").getTextValue();
                }

                if (json.has("RowVer")
                        && !json.path("RowVer").isNull()) {
                    this.setRowVer(json.path("RowVer").getLongValue());
                }
                
                if (json.has("isChanged")
                        && !json.path("isChanged").isNull()) {
                    this.setChanged(json.path("isChanged").getBooleanValue());
                }
                
                if (json.has("isDeleted")
                        && !json.path("isDeleted").isNull()) {
                    this.setDeleted(json.path("isDeleted").getBooleanValue());
                }
                if(json.has("isNew") && !json.path("isNew").isNull()){
                    this.setNew(json.path("isNew").getBooleanValue());
                }
                if (json.has("oldId") && !json.path("oldId").isNull()) {
                    this.setOldId(json.path("oldId").getIntValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * Reuses the caller's cache without clearing it, so the caller can keep it for further rows of
     * the same cursor.
     */
    public TextValueModel(Cursor cursor, ColumnIndexCache mColumnsCache) {
        this.mColumnsCache = mColumnsCache;
        loadFromCursor(cursor);
    }

    /**
     * Builds a cache for this single row and clears it after loading.
     */
    public TextValueModel(Cursor cursor) {
        mColumnsCache = new ColumnIndexCache(cursor);
        loadFromCursor(cursor);

        mColumnsCache.clear();
    }

    /**
     * Has no initializer and is assigned by both cursor constructors before loadFromCursor, which
     * needs it for every column lookup.
     */
    private ColumnIndexCache mColumnsCache;

    /**
     * Reads the row the cursor is positioned on. Besides the Fields columns, the cursor needs
     * isChanged, isDeleted, isNew, RowVer and oldId, which are looked up by those literal names.
     */
    private void loadFromCursor(Cursor cursor) {

        this._textValueID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.TextValueID));
        this._routeStructureTaskParameterID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.RouteStructureTaskParameterID));
        this._textData = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.TextData));

        // CollectedOn is always wrapped in a new Date, so the cursor path never leaves it null.
        // toJSON later omits it if the stored time is 0 or below.
        this._collectedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.CollectedOn)));

        // A NULL column gives a null CollectedBy, matching the JSON constructors, which leave it
        // null when the key is absent or null.
        if (cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.CollectedBy))) {
            this._collectedBy = null;
        } else {
            this._collectedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.CollectedBy));
        }

        this._comment = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Comment));
        // Flags are stored as integers: any value above 0 is true, and 0 or below is false.
        this.setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged")) > 0);
        this.setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0);
        this.setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0); 
        this.setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
        this.setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
    }

    public String getCollectedBy() {
        return _collectedBy;
    }

    public Date getCollectedOn() {
        return _collectedOn;
    }

    public String getComment() {
        return _comment;
    }

    /**
     * Returns the non-empty values of the public String constants visible through Fields,
     * including inherited ones. withoutBaseFields drops those whose field names match a
     * TheModelFields field. A failing constant is logged and skipped. The order follows reflection
     * and is not guaranteed, so callers should address columns by name.
     */
    public String[] getProjection(boolean withoutBaseFields) {
        Fields fields = new Fields();
        List<String> fieldsList = new ArrayList<String>();

        Field[] fieldsAll = Fields.class.getFields();
        Field[] fieldsBaseModel = TheModel.TheModelFields.class.getFields();

        for (Field f : fieldsAll) {
            try {
                if (withoutBaseFields) {
                    boolean _continue = false;
                    for (Field fBase : fieldsBaseModel) {
                        if (fBase.getName().equals(f.getName())) {
                            _continue = true;
                            break;
                        }
                    }
                    if (_continue) {
                        continue;
                    }
                }

                if (f.getType().isAssignableFrom(String.class)) {
                    String fieldVal = ((String) f.get(fields));
                    if (fieldVal != null && !fieldVal.isEmpty()) {
                        fieldsList.add(fieldVal);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        return fieldsList.toArray(new String[fieldsList.size()]);
    }

    public int getRouteStructureTaskParameterID() {
        return _routeStructureTaskParameterID;
    }

    public String getTextData() {
        return _textData;
    }

    public int getTextValueID() {
        return _textValueID;
    }

    public void setCollectedBy(String value) {
        _collectedBy = value;
    }

    public void setCollectedOn(Date value) {
        _collectedOn = value;
    }

    public void setComment(String value) {
        _comment = value;
    }

    public void setRouteStructureTaskParameterID(int value) {
        _routeStructureTaskParameterID = value;
    }

    public void setTextData(String value) {
        _textData = value;
    }

    public void setTextValueID(int value) {
        _textValueID = value;
    }

    /**
     * Int fields are always written. putOpt skips null values, so a null TextData, CollectedBy or
     * Comment leaves its key out. The tracking keys use put and are always present.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("TextValueID", getTextValueID());
            json.putOpt("RouteStructureTaskParameterID", getRouteStructureTaskParameterID());
            json.putOpt("TextData", getTextData());
            // CollectedOn is written only for a positive time. For example, a Date of 0 ms, as a
            // cursor row holding 0 yields, gives null, so the key is omitted and the JSON
            // constructors leave _collectedOn null. A Date of 1500 ms is written as 1500.
            json.putOpt("CollectedOn", (getCollectedOn() != null && getCollectedOn().getTime() > 0) ? getCollectedOn().getTime() : null);
            json.putOpt("CollectedBy", getCollectedBy());
            json.putOpt("Comment", getComment());

            json.put("isChanged", isChanged());
            json.put("isNew", isNew());
            json.put("isDeleted", isDeleted());

            json.put("RowVer", getRowVer());

            json.put("oldId", getOldId());

        } catch (JSONException e) {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Carries only TextValueID and RowVer; every other field is left out.
     */
    public JSONObject toJSONOnlyIDs() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("TextValueID", getTextValueID());

            json.put("RowVer", getRowVer());

        } catch (JSONException e) {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return json;
    }
}
