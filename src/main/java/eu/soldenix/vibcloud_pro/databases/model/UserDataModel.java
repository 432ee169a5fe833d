/*
 * Holds one user-data record and converts it between an Android Parcel, an org.json JSONObject, a
 * Jackson JsonNode and a database Cursor row. It can also write the record back out as JSON or
 * into a Parcel. Each input constructor fills the private fields through setters or direct
 * assignment. Keys or columns that are absent or null leave a field at its Java default. The
 * Fields constants give the shared column and key names, and getProjection reads them by
 * reflection to build a column list. The new, changed and deleted flags, the row version and oldId
 * come from TheModel, and are carried by the Parcel, cursor and full JSON forms alongside the
 * user's own fields.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppTools;
import app.util.Base64Codec;
import app.util.ColumnIndexCache;

public class UserDataModel extends TheModel implements android.os.Parcelable {
    /**
     * Leaves every field at its Java default: ints 0, references null, booleans false. Callers
     * fill it through the setters.
     */
    public  UserDataModel() {
    }

        // Constructor to use when re-constructing object from a parcel
    public UserDataModel(Parcel in) {

        setUserDataID(in.readInt());

        setAccountsID(in.readInt());

        setUserID(AppTools.readNullableString(in));

        setName(AppTools.readNullableString(in));

        setRole(AppTools.readNullableString(in));

        setContactPhone(AppTools.readNullableString(in));

        setUserPhoto(AppTools.readByteArray(in));

        setMimeType(AppTools.readNullableString(in));

        setCreatedBy(AppTools.readNullableString(in));

        // CreatedOn arrives as a nullable long, and only a positive value becomes a Date. Null, 0
        // or a negative number all leave createdOn null, so a 0 never turns into the 1970 epoch.
        Long nullableLongTmp = null;
        nullableLongTmp = AppTools.readNullableLong(in);
        if (nullableLongTmp != null && nullableLongTmp > 0)
            setCreatedOn(new Date(nullableLongTmp));
        else
            setCreatedOn(null);

        setLastEditedBy(AppTools.readNullableString(in));

        nullableLongTmp = AppTools.readNullableLong(in);
        if (nullableLongTmp != null && nullableLongTmp > 0)
            setLastEditedOn(new Date(nullableLongTmp));
        else
            setLastEditedOn(null);

        // FreqUnit and DateFormating are single raw bytes. The booleans that follow were written
        // as 1 or 0, and here only exactly 1 reads as true.
        setFreqUnit(in.readByte());

        setDateFormating(in.readByte());

        setHour24(in.readByte() == 1);

        setRowVer(in.readLong());

        setNew(in.readByte() == 1);

        setChanged(in.readByte() == 1);

        setDeleted(in.readByte() == 1);

        // A null skips the setter, so oldId keeps its initial value instead of being overwritten.
        Integer nullableIntegerTmp = null;
        nullableIntegerTmp = AppTools.readNullableInt(in);
        if (nullableIntegerTmp != null)
            setOldId(nullableIntegerTmp);

        // isAdmin keeps a null state across the parcel, unlike IsHour24, which is always true or
        // false.
        setAdmin(AppTools.readNullableBoolean(in));

        setExpiaryDate(AppTools.readNullableDate(in));
    }

    /**
     * Each key is applied only when present and not JSON null; otherwise the field keeps its
     * default. A value of the wrong type, such as a non-numeric string under UserDataID, makes the
     * getter throw JSONException, which leaves the constructor to the caller.
     */
    public UserDataModel(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("UserDataID") && !jsonObject.isNull("UserDataID"))
            setUserDataID(jsonObject.getInt("UserDataID"));

        if (jsonObject.has("AccountsID") && !jsonObject.isNull("AccountsID"))
            setAccountsID(jsonObject.getInt("AccountsID"));

        if (jsonObject.has("UserID") && !jsonObject.isNull("UserID"))
            setUserID(jsonObject.getString("UserID"));

        if (jsonObject.has("Name") && !jsonObject.isNull("Name"))
            setName(jsonObject.getString("Name"));

        if (jsonObject.has("Role") && !jsonObject.isNull("Role"))
            setRole(jsonObject.getString("Role"));

        if (jsonObject.has("ContactPhone") && !jsonObject.isNull("ContactPhone"))
            setContactPhone(jsonObject.getString("ContactPhone"));

        // An empty string is skipped before Base64Codec.decode is reached, so decode never sees
        // empty input and userPhoto stays null.
        if (jsonObject.has("UserPhoto")
                && !jsonObject.isNull("UserPhoto")
                && !jsonObject.getString("UserPhoto").isEmpty())
            setUserPhoto(Base64Codec.decode(jsonObject.getString("UserPhoto")));

        if (jsonObject.has("MimeType") && !jsonObject.isNull("MimeType"))
            setMimeType(jsonObject.getString("MimeType"));

        if (jsonObject.has("CreatedBy") && !jsonObject.isNull("CreatedBy"))
            setCreatedBy(jsonObject.getString("CreatedBy"));

        // Timestamps are epoch milliseconds. A value of 0 or below is ignored, so createdOn stays
        // null rather than holding the epoch.
        if (jsonObject.has("CreatedOn") && !jsonObject.isNull("CreatedOn") && jsonObject.getLong("CreatedOn") > 0)
            setCreatedOn(new Date(jsonObject.getLong("CreatedOn")));

        if (jsonObject.has("LastEditedBy") && !jsonObject.isNull("LastEditedBy"))
            setLastEditedBy(jsonObject.getString("LastEditedBy"));

        if (jsonObject.has("LastEditedOn") && !jsonObject.isNull("LastEditedOn") && jsonObject.getLong("LastEditedOn") > 0)
            setLastEditedOn(new Date(jsonObject.getLong("LastEditedOn")));

        if (jsonObject.has("RowVer") && !jsonObject.isNull("RowVer"))
            setRowVer(jsonObject.getLong("RowVer"));

        if (jsonObject.has("isNew") && !jsonObject.isNull("isNew"))
            setNew(jsonObject.getBoolean("isNew"));

        if (jsonObject.has("isChanged") && !jsonObject.isNull("isChanged"))
            setChanged(jsonObject.getBoolean("isChanged"));

        if (jsonObject.has("isDeleted") && !jsonObject.isNull("isDeleted"))
            setDeleted(jsonObject.getBoolean("isDeleted"));

        if (jsonObject.has("oldId") && !jsonObject.isNull("oldId"))
            setOldId(jsonObject.getInt("oldId"));

        if (jsonObject.has("IsAdmin") && !jsonObject.isNull("IsAdmin"))
            setAdmin(jsonObject.getBoolean("IsAdmin"));

        // Unlike CreatedOn and LastEditedOn, ExpiaryDate has no positive check, so a value of 0
        // yields a Date at the epoch.
        if (jsonObject.has("ExpiaryDate") && !jsonObject.isNull("ExpiaryDate"))
            setExpiaryDate(new Date(jsonObject.getLong("ExpiaryDate")));

        // The int is narrowed to a byte, and only its low 8 bits survive: 5 stays 5, 200 becomes
        // -56 and 300 becomes 44.
        if (jsonObject.has("FreqUnit") && !jsonObject.isNull("FreqUnit"))
            setFreqUnit((byte) jsonObject.getInt("FreqUnit"));

        if (jsonObject.has("DateFormating") && !jsonObject.isNull("DateFormating"))
            setDateFormating((byte) jsonObject.getInt("DateFormating"));

        if (jsonObject.has("IsHour24") && !jsonObject.isNull("IsHour24"))
            setHour24(jsonObject.getBoolean("IsHour24"));
    }

    /**
     * A null node leaves every field at its default. Unlike the JSONObject constructor, AccountsID
     * is not read here, so accountsID stays 0. CreatedOn, LastEditedOn and ExpiaryDate also accept
     * any number here, including 0.
     */
    public UserDataModel(JsonNode jsonNode) {
        if (jsonNode != null) {
            try {
                if (jsonNode.has("UserDataID") && !jsonNode.path("UserDataID").isNull())
                    setUserDataID(jsonNode.path("UserDataID").getIntValue());

                if (jsonNode.has("UserID") && !jsonNode.path("UserID").isNull())
                    setUserID(jsonNode.path("UserID").getTextValue());

                if (jsonNode.has("Name") && !jsonNode.path("Name").isNull())
                    setName(jsonNode.path("Name").getTextValue());

                if (jsonNode.has("Role") && !jsonNode.path("Role").isNull())
                    setRole(jsonNode.path("Role").getTextValue());

                if (jsonNode.has("ContactPhone") && !jsonNode.path("ContactPhone").isNull())
                    setContactPhone(jsonNode.path("ContactPhone").getTextValue());

                if (jsonNode.has("UserPhoto") && !jsonNode.path("UserPhoto").isNull())
                    setUserPhoto(Base64Codec.decode(jsonNode.path("UserPhoto").getTextValue()));

                if (jsonNode.has("MimeType") && !jsonNode.path("MimeType").isNull())
                    setMimeType(jsonNode.path("MimeType").getTextValue());

                if (jsonNode.has("CreatedBy") && !jsonNode.path("CreatedBy").isNull())
                    setCreatedBy(jsonNode.path("CreatedBy").getTextValue());

                if (jsonNode.has("CreatedOn") && !jsonNode.path("CreatedOn").isNull())
                    setCreatedOn(new Date(jsonNode.path("CreatedOn").getLongValue()));

                if (jsonNode.has("LastEditedBy") && !jsonNode.path("LastEditedBy").isNull())
                    setLastEditedBy(jsonNode.path("LastEditedBy").getTextValue());

                if (jsonNode.has("LastEditedOn") && !jsonNode.path("LastEditedOn").isNull())
                    setLastEditedOn(new Date(jsonNode.path("LastEditedOn").getLongValue()));

                // These three assignments bypass the setters. The setters only store the value, so
                // the effect is the same. Each int is narrowed to a byte, keeping the low 8 bits.
                if (jsonNode.has("FreqUnit") && !jsonNode.path("FreqUnit").isNull())
                    FreqUnit = (byte) jsonNode.path("FreqUnit").getIntValue();

                if (jsonNode.has("DateFormating") && !jsonNode.path("DateFormating").isNull())
                    DateFormating = (byte) jsonNode.path("DateFormating").getIntValue();

                if (jsonNode.has("IsHour24") && !jsonNode.path("IsHour24").isNull())
                    IsHour24 = jsonNode.path("IsHour24").getBooleanValue();

                if (jsonNode.has("RowVer") && !jsonNode.path("RowVer").isNull())
                    setRowVer(jsonNode.path("RowVer").getLongValue());

                if (jsonNode.has("isChanged") && !jsonNode.path("isChanged").isNull())
                    setChanged(jsonNode.path("isChanged").getBooleanValue());

                if (jsonNode.has("isDeleted") && !jsonNode.path("isDeleted").isNull())
                    setDeleted(jsonNode.path("isDeleted").getBooleanValue());

                if (jsonNode.has("isNew") && !jsonNode.path("isNew").isNull())
                    setNew(jsonNode.path("isNew").getBooleanValue());

                if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
                    setOldId(jsonNode.path("oldId").getIntValue());

                if (jsonNode.has("IsAdmin") && !jsonNode.path("IsAdmin").isNull())
                    setAdmin(jsonNode.path("IsAdmin").getBooleanValue());

                if (jsonNode.has("ExpiaryDate") && !jsonNode.path("ExpiaryDate").isNull())
                    setExpiaryDate(new Date(jsonNode.path("ExpiaryDate").getLongValue()));
            } catch (Exception ex) {
                ex.printStackTrace();

                AppTools.logError(ex);
            }
        }
    }

    /**
     * Uses a column-index cache supplied by the caller and leaves it as passed, without clearing
     * it. One cache can therefore serve many rows of the same cursor.
     */
    public UserDataModel(Cursor cursor, ColumnIndexCache cache) {
        mColumnsCache = cache;

        loadFromCursor(cursor);
    }

    /**
     * Builds a cache just for this row and clears it once the row is loaded. Reading many rows
     * this way rebuilds the cache for each row.
     */
    public UserDataModel(Cursor cursor) {
        mColumnsCache = new ColumnIndexCache(cursor);

        loadFromCursor(cursor);

        mColumnsCache.clear();
    }

    /**
     * Set by both cursor constructors before loadFromCursor runs, which reads every column index
     * through it. It stays null for objects built any other way.
     */
    private ColumnIndexCache mColumnsCache;

    /**
     * Reads the cursor's current row, so the caller must have positioned the cursor first.
     * UserDataID, AccountsID and UserID are read without a null check. Every other user column is
     * set only when it is not SQL NULL, so a NULL leaves the default value.
     */
    private void loadFromCursor(Cursor c) {
        setUserDataID(c.getInt(mColumnsCache.getColumnIndex(c, Fields.UserDataID)));
        setAccountsID(c.getInt(mColumnsCache.getColumnIndex(c, Fields.AccountsID)));
        setUserID(c.getString(mColumnsCache.getColumnIndex(c, Fields.UserID)));

        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.Name)))
            setName(c.getString(mColumnsCache.getColumnIndex(c, Fields.Name)));

        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.Role)))
            setRole(c.getString(mColumnsCache.getColumnIndex(c, Fields.Role)));

        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.ContactPhone)))
            setContactPhone(c.getString(mColumnsCache.getColumnIndex(c, Fields.ContactPhone)));

        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.UserPhoto)))
            setUserPhoto(c.getBlob(mColumnsCache.getColumnIndex(c, Fields.UserPhoto)));

        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.MimeType)))
            setMimeType(c.getString(mColumnsCache.getColumnIndex(c, Fields.MimeType)));

        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.CreatedBy)))
            setCreatedBy(c.getString(mColumnsCache.getColumnIndex(c, Fields.CreatedBy)));

        // Date columns hold epoch milliseconds as integers and are converted directly, with no
        // positive check, so a stored 0 gives the epoch.
        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.CreatedOn)))
            setCreatedOn((new Date(c.getLong(mColumnsCache.getColumnIndex(c, Fields.CreatedOn)))));

        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.LastEditedBy)))
            setLastEditedBy(c.getString(mColumnsCache.getColumnIndex(c, Fields.LastEditedBy)));

        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.LastEditedOn)))
            setLastEditedOn((new Date(c.getLong(mColumnsCache.getColumnIndex(c, Fields.LastEditedOn)))));

        if (!c.isNull(mColumnsCache.getColumnIndex(c, "RowVer")))
            setRowVer(c.getLong(mColumnsCache.getColumnIndex(c, "RowVer")));

        // Flag columns are integers, and any value above 0 counts as true. So 1 and 2 both read as
        // true, while 0 or a negative value reads as false.
        if (!c.isNull(mColumnsCache.getColumnIndex(c, "isNew")))
            setNew(c.getInt(mColumnsCache.getColumnIndex(c, "isNew")) > 0);

        if (!c.isNull(mColumnsCache.getColumnIndex(c, "isChanged")))
            setChanged(c.getInt(mColumnsCache.getColumnIndex(c, "isChanged")) > 0);

        if (!c.isNull(mColumnsCache.getColumnIndex(c, "isDeleted")))
            setDeleted(c.getInt(mColumnsCache.getColumnIndex(c, "isDeleted")) > 0);

        if (!c.isNull(mColumnsCache.getColumnIndex(c, "oldId")))
            setOldId(c.getInt(mColumnsCache.getColumnIndex(c, "oldId")));

        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.IsAdmin)))
            setAdmin(c.getInt(mColumnsCache.getColumnIndex(c, Fields.IsAdmin)) > 0);

        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.ExpiaryDate)))
            setExpiaryDate((new Date(c.getLong(mColumnsCache.getColumnIndex(c, Fields.ExpiaryDate)))));

        // Narrowed to a byte as in the JSON paths, keeping only the low 8 bits of the stored
        // integer.
        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.FreqUnit)))
            FreqUnit = (byte) c.getInt(mColumnsCache.getColumnIndex(c, Fields.FreqUnit));

        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.DateFormating)))
            DateFormating = (byte) c.getInt(mColumnsCache.getColumnIndex(c, Fields.DateFormating));

        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.IsHour24)))
            IsHour24 = c.getInt(mColumnsCache.getColumnIndex(c, Fields.IsHour24)) > 0;

        // These five reads repeat the state columns without null checks and run after the guarded
        // reads above. Their results are therefore what the object finally holds for the flags,
        // RowVer and oldId.
        setChanged(c.getInt(mColumnsCache.getColumnIndex(c, "isChanged")) > 0);
        setDeleted(c.getInt(mColumnsCache.getColumnIndex(c, "isDeleted")) > 0);
        setNew(c.getInt(mColumnsCache.getColumnIndex(c, "isNew")) > 0);
        setRowVer(c.getLong(mColumnsCache.getColumnIndex(c, "RowVer")));
        setOldId(c.getInt(mColumnsCache.getColumnIndex(c, "oldId")));
    }

    private int userDataID;
    private int accountsID;
    private String userID;
    private String name;
    private String role;
    private String contactPhone;
    /**
     * Raw image bytes, stored as a BLOB in the cursor path and carried as Base64 text in JSON.
     */
    private byte[] userPhoto;
    private String mimeType;
    private String createdBy;
    /**
     * Nullable. Every writer maps a null date to absence: putOpt drops the key, and
     * writeNullableDate handles null in the parcel.
     */
    private Date createdOn;
    private String lastEditedBy;
    private Date lastEditedOn;
    private byte FreqUnit;
    private byte DateFormating;
    /**
     * Primitive, so it defaults to false and can never be null in any format.
     */
    private boolean IsHour24;
    /**
     * Boxed so that null can mean no value arrived from the source. The cursor path sets it only
     * when the column is not NULL.
     */
    private Boolean isAdmin;
    private Date expiaryDate;

    public int getUserDataID() {
        return userDataID;
    }

    public void setUserDataID(int Id) {
        this.userDataID = Id;
    }

    public int getAccountsID() {
        return accountsID;
    }

    public void setAccountsID(int accountsID) {
        this.accountsID = accountsID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public byte[] getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(byte[] userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public String getLastEditedBy() {
        return lastEditedBy;
    }

    public void setLastEditedBy(String lastEditedBy) {
        this.lastEditedBy = lastEditedBy;
    }

    public Date getLastEditedOn() {
        return lastEditedOn;
    }

    public void setLastEditedOn(Date lastEditedOn) {
        this.lastEditedOn = lastEditedOn;
    }

    public byte getFreqUnit() {
        return FreqUnit;
    }

    public void setFreqUnit(byte FreqUnit) {
        this.FreqUnit = FreqUnit;
    }

    public byte getDateFormating() {
        return DateFormating;
    }

    public void setDateFormating(byte dateFormating) {
        this.DateFormating = dateFormating;
    }

    public boolean isHour24() {
        return IsHour24;
    }

    public void setHour24(boolean IsHour24) {
        this.IsHour24 = IsHour24;
    }

    /**
     * May return null. Unboxing the result into a plain boolean would then throw
     * NullPointerException.
     */
    public Boolean getAdmin() {
        return isAdmin;
    }

    public void setAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public Date getExpiaryDate() {
        return expiaryDate;
    }

    public void setExpiaryDate(Date expiaryDate) {
        this.expiaryDate = expiaryDate;
    }

    /**
     * Builds an array of column names by reflecting over the public static String constants
     * visible through Fields. The names are collected in a list, and the list is returned as an
     * array.
     */
    public String[] getProjection(boolean excludeLocalFields) {
        Fields model = new Fields();

        List<String> list = new ArrayList<String>();

        // getFields returns public fields, including those inherited from TheModel.TheModelFields.
        // Java does not fix their order, so the projection order is whatever the runtime returns.
        Field[] modelFields = model.getClass().getFields();

        Field[] baseFields = TheModel.TheModelFields.class.getFields();

        for (Field modelField : modelFields) {
            try {
                // With excludeLocalFields set, any field whose name also appears in TheModelFields
                // is skipped. For example, UserDataID is kept while an inherited state column is
                // dropped, leaving only names declared in Fields itself.
                if (excludeLocalFields) {
                    boolean found = false;

                    for (Field baseField : baseFields)
                        if (baseField.getName().equals(modelField.getName())) {
                            found = true;

                            break;
                        }

                    if (found)
                        continue;
                }

                // Only fields whose declared type can hold a String are read. get(null) works
                // because these constants are static. Null or empty values are dropped. A failure
                // on one field is logged, and the loop moves on to the next.
                if (modelField.getType().isAssignableFrom(String.class)) {
                    String field = (String) modelField.get(null);

                    if (field != null && !field.isEmpty())
                        list.add(field);
                }
            } catch (Exception ex) {
                AppTools.logError(ex);

                ex.printStackTrace();
            }
        }

        return list.toArray(new String[list.size()]);
    }

    /**
     * One place for the column names and JSON keys. The exact strings, including ExpiaryDate and
     * DateFormating as spelled, must match both the database columns and the keys used by the JSON
     * constructors and toJSON. It extends TheModelFields, so getProjection also sees the inherited
     * names.
     */
    public static class Fields extends TheModel.TheModelFields {
        public static final String UserDataID = "UserDataID";
        public static final String AccountsID = "AccountsID";
        public static final String UserID = "UserID";
        public static final String Name = "Name";
        public static final String Role = "Role";
        public static final String ContactPhone = "ContactPhone";
        public static final String UserPhoto = "UserPhoto";
        public static final String MimeType = "MimeType";
        public static final String CreatedBy = "CreatedBy";
        public static final String CreatedOn = "CreatedOn";
        public static final String LastEditedBy = "LastEditedBy";
        public static final String LastEditedOn = "LastEditedOn";
        public static final String IsAdmin = "IsAdmin";
        public static final String ExpiaryDate = "ExpiaryDate";
        public static final String FreqUnit = "FreqUnit";
        public static final String DateFormating = "DateFormating";
        public static final String IsHour24 = "IsHour24";
    }

    /**
     * putOpt omits a key whose value is null. So null strings, a null photo, null dates and a null
     * isAdmin produce no key at all, and the JSON constructors then leave those fields at their
     * defaults. AccountsID is not written, so an object rebuilt from this JSON has accountsID 0.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("UserDataID", getUserDataID());
            jsonObject.putOpt("UserID", getUserID());
            jsonObject.putOpt("Name", getName());
            jsonObject.putOpt("Role", getRole());
            jsonObject.putOpt("ContactPhone", getContactPhone());
            // A null or empty photo becomes null and is therefore omitted. Otherwise the bytes go
            // out as Base64 text, which both JSON constructors decode back.
            jsonObject.putOpt("UserPhoto", getUserPhoto() != null && getUserPhoto().length > 0 ? String.valueOf(Base64Codec.encode(getUserPhoto())) : null);
            jsonObject.putOpt("MimeType", getMimeType());
            jsonObject.putOpt("CreatedBy", getCreatedBy());
            jsonObject.putOpt("CreatedOn", getCreatedOn() != null ? getCreatedOn().getTime() : null);
            jsonObject.putOpt("LastEditedBy", getLastEditedBy());
            jsonObject.putOpt("LastEditedOn", getLastEditedOn() != null ? getLastEditedOn().getTime() : null);
            jsonObject.putOpt("IsAdmin", isAdmin);
            jsonObject.putOpt("ExpiaryDate", expiaryDate != null ? expiaryDate.getTime() : null);
            // The byte widens to int, so a number is stored. A byte of -56 is written as -56, and
            // the constructors' cast back to byte restores the same value.
            jsonObject.put("FreqUnit", FreqUnit);
            jsonObject.put("DateFormating", DateFormating);
            jsonObject.put("IsHour24", IsHour24);
            // The state flags, RowVer and oldId use put and are always written, so a round trip
            // through the JSONObject constructor restores them.
            jsonObject.put("isChanged", isChanged());
            jsonObject.put("isNew", isNew());
            jsonObject.put("isDeleted", isDeleted());
            jsonObject.put("RowVer", getRowVer());
            jsonObject.put("oldId", getOldId());
        } catch (JSONException e) {
            AppTools.logError(e);

            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Carries only the id and the row version, enough to name one row and the version it holds.
     */
    public JSONObject toJSONOnlyIDs() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("UserDataID", getUserDataID());
            jsonObject.put("RowVer", getRowVer());
        } catch (JSONException e) {
            AppTools.logError(e);

            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(getUserDataID());

        parcel.writeInt(getAccountsID());

        AppTools.writeNullableString(parcel, getUserID());

        AppTools.writeNullableString(parcel, getName());

        AppTools.writeNullableString(parcel, getRole());

        AppTools.writeNullableString(parcel, getContactPhone());

        AppTools.writeByteArray(parcel, getUserPhoto());

        AppTools.writeNullableString(parcel, getMimeType());

        AppTools.writeNullableString(parcel, getCreatedBy());

        AppTools.writeNullableDate(parcel, getCreatedOn());

        AppTools.writeNullableString(parcel, getLastEditedBy());

        AppTools.writeNullableDate(parcel, getLastEditedOn());

        parcel.writeByte(getFreqUnit());

        parcel.writeByte(getDateFormating());

        parcel.writeByte((byte) (isHour24() ? 1 : 0));

        parcel.writeLong(getRowVer());

        parcel.writeByte((byte) (isNew() ? 1 : 0));

        parcel.writeByte((byte) (isChanged() ? 1 : 0));

        parcel.writeByte((byte) (isDeleted() ? 1 : 0));

        AppTools.writeNullableInt(parcel, getOldId());

        AppTools.writeNullableBoolean(parcel, getAdmin());

        AppTools.writeNullableDate(parcel, getExpiaryDate());
    }

    /**
     * The static CREATOR that Android's Parcelable contract requires. createFromParcel delegates
     * to the Parcel constructor, and newArray only allocates an array of nulls of the requested
     * size.
     */
    public static final Parcelable.Creator<UserDataModel> CREATOR = new Parcelable.Creator<UserDataModel>() {
        public UserDataModel createFromParcel(Parcel in) {
            return new UserDataModel(in);
        }

        public UserDataModel[] newArray(int size) {
            return new UserDataModel[size];
        }
    };
}
