/*
 * Converts one route-structure-task-parameter record between a cursor row, inbound JSON (a Jackson
 * 1 JsonNode or an org.json JSONObject) and outbound org.json objects. Its own state is three
 * integer IDs: the record's ID, its parent RouteStructureTaskID and the StructureTaskParameterID
 * it refers to. RowVer, the change flags and oldId are stored by the TheModel superclass through
 * its accessors. The nested Fields constants are shared by every read and write path and are
 * gathered by getProjection into a query column list. A cursor-based constructor must assign
 * mColumnsCache before calling loadFromCursor.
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

public class RouteStructureTaskParameterModel extends TheModel
{
    private int _routeStructureTaskParameterID;
    private int _routeStructureTaskID;
    private int _structureTaskParameterID;
    /**
     * Set only by the cursor constructors and used by loadFromCursor; the JSON and no-argument
     * constructors leave it null.
     */
    private ColumnIndexCache mColumnsCache;
            
    public RouteStructureTaskParameterModel()
    {
        super();
    }
    /**
     * The caller's cache is kept and not cleared here, so it can be reused while iterating many
     * rows and stays the caller's to clear.
     */
    public RouteStructureTaskParameterModel(Cursor cursor, ColumnIndexCache columnsCache)
    {
        this.mColumnsCache=columnsCache;
        loadFromCursor(cursor);
    }
    
    /**
     * A new cache is built, used for this one row and cleared before returning, so nothing from it
     * outlives the constructor.
     */
    public RouteStructureTaskParameterModel(Cursor cursor)
    {
        mColumnsCache=new ColumnIndexCache(cursor);
        loadFromCursor(cursor);
        mColumnsCache.clear();
    }

    /**
     * A key is applied only when it is present and not an explicit JSON null; otherwise the field
     * keeps its prior value, 0 for the IDs. Because the whole block shares one catch, an exception
     * stops the reading at that key and the object stays partly filled.
     */
    public RouteStructureTaskParameterModel(JsonNode oCase)
    {
        if (oCase != null)
        {
            try
            {
                if(oCase.has(Fields.RouteStructureTaskParameterID) && !oCase.path(Fields.RouteStructureTaskParameterID).isNull())
                    this._routeStructureTaskParameterID=oCase.path(Fields.RouteStructureTaskParameterID).getIntValue();
                if(oCase.has(Fields.RouteStructureTaskID) && !oCase.path(Fields.RouteStructureTaskID).isNull())
                    this._routeStructureTaskID=oCase.path(Fields.RouteStructureTaskID).getIntValue();
                if(oCase.has(Fields.StructureTaskParameterID) && !oCase.path(Fields.StructureTaskParameterID).isNull())
                    this._structureTaskParameterID=oCase.path(Fields.StructureTaskParameterID).getIntValue();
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
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * Mirrors the JsonNode constructor with org.json. A value that cannot be converted, such as
     * "isNew":"maybe", raises JSONException, and the assignments made before it remain.
     */
    public RouteStructureTaskParameterModel(JSONObject oCase)
    {
        if (oCase != null)
        {
            try
            {
                if(oCase.has(Fields.RouteStructureTaskParameterID) && !oCase.isNull(Fields.RouteStructureTaskParameterID))
                    this._routeStructureTaskParameterID=oCase.getInt(Fields.RouteStructureTaskParameterID);
                if(oCase.has(Fields.RouteStructureTaskID) && !oCase.isNull(Fields.RouteStructureTaskID))
                    this._routeStructureTaskID=oCase.getInt(Fields.RouteStructureTaskID);
                if(oCase.has(Fields.StructureTaskParameterID) && !oCase.isNull(Fields.StructureTaskParameterID))
                    this._structureTaskParameterID=oCase.getInt(Fields.StructureTaskParameterID);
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
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }
    
    /**
     * Reads the row the cursor currently points at, so the cursor must be positioned by the
     * caller. Integer flag columns map to true only when greater than 0, so a stored 1 is true and
     * 0 is false.
     */
    private void loadFromCursor(Cursor cursor) 
    {
        this._routeStructureTaskParameterID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.RouteStructureTaskParameterID));
        this._routeStructureTaskID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.RouteStructureTaskID));
        this._structureTaskParameterID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.StructureTaskParameterID));
        this.setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor,"isChanged")) > 0);
        this.setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor,"isDeleted")) > 0);
        this.setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor,"isNew")) > 0);
        this.setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor,"RowVer")));
        this.setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor,"oldId")));
    }

    /**
     * Builds the projection from the public String constants of Fields, which by Class.getFields
     * include those inherited from TheModelFields. With excludeInherited true, a name also found
     * among TheModelFields' public fields is skipped, so the list reduces to RouteStructureTaskID,
     * RouteStructureTaskParameterID and StructureTaskParameterID, in whatever order reflection
     * yields.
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
                    // Fields of any non-String type are ignored. Null or empty constants are also
                    // dropped, and a reflection failure on one field is logged without ending the
                    // loop.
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
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return listFields.toArray(new String[listFields.size()]);
    }
    
    public int getRouteStructureTaskID() 
    {
        return this._routeStructureTaskID;
    }
    public int getRouteStructureTaskParameterID() 
    {
        return this._routeStructureTaskParameterID;
    }
    public int getStructureTaskParameterID() 
    {
        return this._structureTaskParameterID;
    }
            
    public void setRouteStructureTaskID(int id)
    {
        this._routeStructureTaskID=id;
    }
    public void setRouteStructureTaskParameterID(int id)
    {
        this._routeStructureTaskParameterID=id;
    }
    public void setStructureTaskParameterID(int id)
    {
        this._structureTaskParameterID=id;
    }

    /**
     * putOpt drops only null values, and autoboxed ints cannot be null, so each ID is written even
     * when it is 0. The flags and RowVer use put and are always present.
     */
    public JSONObject toJSON()
    {
        JSONObject obj=new JSONObject();
        try
        {
            obj.putOpt(Fields.RouteStructureTaskParameterID, this.getRouteStructureTaskParameterID());
            obj.putOpt(Fields.RouteStructureTaskID, this.getRouteStructureTaskID());
            obj.putOpt(Fields.StructureTaskParameterID, this.getStructureTaskParameterID());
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
     * Carries only the record's own ID and RowVer. The parent and referenced parameter IDs and the
     * change flags are left out.
     */
    public JSONObject toJSONOnlyIDs()
    {
        JSONObject obj=new JSONObject();
        try
        {
            obj.putOpt(Fields.RouteStructureTaskParameterID, this.getRouteStructureTaskParameterID());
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
     * These names are used both as database column names and as JSON keys. Extending
     * TheModelFields is what brings the inherited names into getProjection.
     */
    public static class Fields extends TheModelFields
    {
        public static final String RouteStructureTaskID="RouteStructureTaskID";
        public static final String RouteStructureTaskParameterID="RouteStructureTaskParameterID";
        public static final String StructureTaskParameterID="StructureTaskParameterID";
    }
}
