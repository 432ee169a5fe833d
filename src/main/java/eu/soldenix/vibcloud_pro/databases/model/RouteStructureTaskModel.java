/*
 * Maps one route-structure-task row between three forms: a database cursor row, incoming JSON (a
 * Jackson 1 JsonNode or an org.json JSONObject) and outgoing org.json objects. This class holds
 * the three integer IDs, while the sync state (RowVer, isChanged, isDeleted, isNew, oldId) lives
 * in the TheModel superclass and is reached through its setters and getters. The nested Fields
 * class supplies the names used as both column names and JSON keys, and getProjection collects
 * them by reflection for queries. Cursor loading needs mColumnsCache assigned before
 * loadFromCursor runs.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppTools;
import app.util.ColumnIndexCache;

public class RouteStructureTaskModel extends TheModel
{
    private int _structureTaskID;
    private int _routeStructureID;
    private int _routeStructureTaskID;
    /**
     * Column-index cache used only while loading from a cursor; it stays null for objects built
     * from JSON or with the no-argument constructor.
     */
    private ColumnIndexCache mColumnsCache;
            
    public RouteStructureTaskModel()
    {
        super();
    }
    /**
     * Uses a cache supplied by the caller and does not clear it, so one cache can serve many rows
     * of the same cursor; the caller owns its lifetime.
     */
    public RouteStructureTaskModel(Cursor cursor, ColumnIndexCache columnsCache)
    {
        this.mColumnsCache=columnsCache;
        loadFromCursor(cursor);
    }
    
    /**
     * Creates a cache for this single object and clears it right after loading, so every object
     * built this way starts with a fresh cache.
     */
    public RouteStructureTaskModel(Cursor cursor)
    {
        mColumnsCache=new ColumnIndexCache(cursor);
        loadFromCursor(cursor);
        mColumnsCache.clear();
    }

    /**
     * has() checks that the key exists and isNull() rejects an explicit JSON null, so a missing or
     * null key leaves the field unchanged (0 for the three IDs). Any exception is logged and
     * swallowed, leaving the fields read before the failure set and the rest at their defaults.
     */
    public RouteStructureTaskModel(JsonNode oCase)
    {
        if (oCase != null)
        {
            try
            {
                if(oCase.has(Fields.RouteStructureTaskID) && !oCase.path(Fields.RouteStructureTaskID).isNull())
                    this._routeStructureTaskID=oCase.path(Fields.RouteStructureTaskID).getIntValue();
                if(oCase.has(Fields.RouteStructureID) && !oCase.path(Fields.RouteStructureID).isNull())
                    this._routeStructureID=oCase.path(Fields.RouteStructureID).getIntValue();
                if(oCase.has(Fields.StructureTaskID) && !oCase.path(Fields.StructureTaskID).isNull())
                    this._structureTaskID=oCase.path(Fields.StructureTaskID).getIntValue();
                if(oCase.has("RowVer") && !oCase.path("RowVer").isNull())
                    this.setRowVer(oCase.path("RowVer").getLongValue());
                if(oCase.has("isChanged") && !oCase.path("isChanged").isNull())
                    this.setChanged(oCase.path("isChanged").getBooleanValue());
                if(oCase.has("isDeleted") && !oCase.path("isDeleted").isNull())
                    this.setDeleted(oCase.path("isDeleted").getBooleanValue());
                if(oCase.has("isNew") && !oCase.path("isNew").isNull())
                    this.setNew(oCase.path("isNew").getBooleanValue());
                if(oCase.has("oldId") && !oCase.path("oldId").isNull())
                    this.setOldId(oCase.path("oldId").getIntValue());

            }
            catch (Exception e)
            {
                AppTools.logError(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Same mapping for org.json. getInt and getBoolean throw JSONException when a present value
     * cannot be converted, for example {"RouteStructureID":"abc"}; values assigned before that key
     * are kept.
     */
    public RouteStructureTaskModel(JSONObject oCase)
    {
        if (oCase != null)
        {
            try
            {
                if(oCase.has(Fields.RouteStructureTaskID) && !oCase.isNull(Fields.RouteStructureTaskID))
                    this._routeStructureTaskID=oCase.getInt(Fields.RouteStructureTaskID);
                if(oCase.has(Fields.RouteStructureID) && !oCase.isNull(Fields.RouteStructureID))
                    this._routeStructureID=oCase.getInt(Fields.RouteStructureID);
                if(oCase.has(Fields.StructureTaskID) && !oCase.isNull(Fields.StructureTaskID))
                    this._structureTaskID=oCase.getInt(Fields.StructureTaskID);
                if(oCase.has("RowVer") && !oCase.isNull("RowVer"))
                    this.setRowVer(oCase.getLong("RowVer"));
                if(oCase.has("isChanged") && !oCase.isNull("isChanged"))
                    this.setChanged(oCase.getBoolean("isChanged"));
                if(oCase.has("isDeleted") && !oCase.isNull("isDeleted"))
                    this.setDeleted(oCase.getBoolean("isDeleted"));
                if(oCase.has("isNew") && !oCase.isNull("isNew"))
                    this.setNew(oCase.getBoolean("isNew"));
                if(oCase.has("oldId") && !oCase.isNull("oldId"))
                    this.setOldId(oCase.getInt("oldId"));
            }
            catch (JSONException e)
            {
                AppTools.logError(e);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reads the cursor's current row, so the caller must already have moved the cursor onto a row.
     * Flags are stored as integers: a value above 0 becomes true, while 0 or a negative value
     * becomes false.
     */
    private void loadFromCursor(Cursor cursor) 
    {
        this._routeStructureTaskID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.RouteStructureTaskID));
        this._routeStructureID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.RouteStructureID));
        this._structureTaskID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.StructureTaskID));
        this.setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor,"isChanged")) > 0);
        this.setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor,"isDeleted")) > 0);
        this.setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor,"isNew")) > 0);
        this.setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor,"RowVer")));
        this.setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor,"oldId")));
    }

    /**
     * Class.getFields returns the public fields of Fields together with those inherited from
     * TheModelFields. When excludeInherited is true, any name also declared publicly in
     * TheModelFields is dropped, leaving RouteStructureID, RouteStructureTaskID and
     * StructureTaskID. They come back in reflection order, which Java does not guarantee.
     */
    public String[] getProjection(boolean excludeInherited)
    {
        final Fields mFields = new Fields();
        List<String> listFields = new ArrayList<String>();

        final Field[] mFieldsFields=Fields.class.getFields();
        final Field[] mTheModelFieldsFields=TheModelFields.class.getFields();
        for(Field mField: mFieldsFields)
        {
            try
            {
                boolean isParent=false;
                if(excludeInherited)
                {
                    for(Field mParentField:mTheModelFieldsFields)
                    {
                        if(mParentField.getName().equals(mField.getName()))
                        {
                            isParent=true;
                            break;
                        }
                    }
                }
                if(!isParent)
                {
                    // Only String-typed constants are read. get(null) reads static fields, and a
                    // failure on one field is logged while the loop goes on with the rest.
                    if(mField.getType().isAssignableFrom(String.class))
                    {

                        String fieldName = (String) mField.get(null);

                        if (fieldName != null && !fieldName.isEmpty())
                        {
                            listFields.add(fieldName);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                AppTools.logError(e);
                e.printStackTrace();
            }
        }
        return listFields.toArray(new String[listFields.size()]);
    }
    
    public int getRouteStructureID() 
    {
        return this._routeStructureID;
    }
    public int getRouteStructureTaskID() 
    {
        return this._routeStructureTaskID;
    }
    public int getStructureTaskID() 
    {
        return this._structureTaskID;
    }
            
    public void setRouteStructureID(int id)
    {
        this._routeStructureID=id;
    }
    public void setRouteStructureTaskID(int id)
    {
        this._routeStructureTaskID=id;
    }
    public void setStructureTaskID(int id)
    {
        this._structureTaskID=id;
    }

    /**
     * putOpt skips only null values, and the autoboxed int IDs are never null, so all three IDs
     * are always written, including 0.
     */
    public JSONObject toJSON()
    {
        JSONObject obj=new JSONObject();
        try
        {
            obj.putOpt(Fields.RouteStructureTaskID, this.getRouteStructureTaskID());
            obj.putOpt(Fields.RouteStructureID, this.getRouteStructureID());
            obj.putOpt(Fields.StructureTaskID, this.getStructureTaskID());
            obj.put("isChanged",this.isChanged());
            obj.put("isNew",this.isNew());
            obj.put("isDeleted",this.isDeleted());
            obj.put("RowVer",this.getRowVer());
            obj.put("oldId",this.getOldId());

        }
        catch (JSONException e)
        {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return obj;
    }
    /**
     * Identity payload only: the primary ID plus RowVer, with no foreign ID and no change flags.
     */
    public JSONObject toJSONOnlyIDs()
    {
        JSONObject obj=new JSONObject();
        try
        {
            obj.putOpt(Fields.RouteStructureTaskID, this.getRouteStructureTaskID());
            obj.put("RowVer",this.getRowVer());
        }
        catch (JSONException e)
        {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return obj;
    }
    /**
     * Extending TheModelFields lets getProjection also see the inherited column names.
     */
    public static class Fields extends TheModelFields
    {
        public static final String RouteStructureID="RouteStructureID";
        public static final String RouteStructureTaskID="RouteStructureTaskID";
        public static final String StructureTaskID="StructureTaskID";
    }
}
