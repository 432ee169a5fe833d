/*
 * Holds one task parameter row together with any value recorded for it, with one group of fields
 * per value kind (date-time, GPS, image, numeric, response, signature, text and vibration), and
 * moves that row between three forms. readFromCursor fills the fields from the current cursor row,
 * finding each column by name through the shared ColumnIndexCache. writeToParcel flattens the item
 * into a Parcel, and the Parcel constructor, reached through CREATOR, rebuilds it by reading the
 * values back in exactly the same order, because a Parcel carries no field names. copyFrom
 * overwrites this item's data fields from another instance. Nearly every field is boxed, so a
 * database NULL stays a Java null on each of these paths.
 */
package eu.soldenix.vibcloud_pro.list_adapters.list_item_objects;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import app.util.AppTools;
import app.util.ColumnIndexCache;

/**
 * Implements Parcelable so an item can be written to a Parcel and rebuilt from one. The fields are
 * public and have getters as well, so code may read or assign them either way. Only a subset of
 * the fields has setters.
 */
public class RouteStructureParamListItem implements Parcelable {

    /**
     * Maps column names to indexes for readFromCursor. Only the cursor constructor sets it, so an
     * item rebuilt from a Parcel or filled through copyFrom keeps it null. Such an item must have
     * this field assigned before readFromCursor is called on it.
     */
    public ColumnIndexCache columnLookup;

    /**
     * These two ids are primitives. They are read from the cursor without an isNull check and
     * occupy the first two slots of the Parcel through plain writeInt and readInt.
     */
    public int structureTaskParameterId;
    public int structureTaskId;
    /**
     * Boxed types let a NULL column stay null. readFromCursor checks isNull before each of these
     * reads, so a missing value becomes null rather than whatever the cursor's typed getter would
     * return.
     */
    public Integer responseSetId;
    public Integer unitId;
    public String unitSymbol;
    public String unitName;

    public String description;
    /**
     * Kept as a primitive int, yet sent through the Parcel with the nullable int helpers. The
     * Parcel constructor maps a null read to 0, so the field always ends up with a value.
     */
    public int parameterType;

    /**
     * Each value kind below has the same shape: a value row id, the recorded data, the time it was
     * collected and a free-text comment. Every member is nullable on its own, so a NULL in one
     * column leaves only that field null.
     */
    public Integer dateTimeValueId;
    /**
     * Dates from the cursor are built as new Date(getLong(...)), so the column is taken as
     * milliseconds since the epoch. For example, a stored 0 becomes the epoch instant, and a NULL
     * column gives null.
     */
    public Date dateTimeData;
    public Date dateTimeCollectedOn;
    public String dateTimeComment;

    public Integer gpsValueId;
    /**
     * Coordinates come from separate getDouble reads on LatitudeData, LongitudeData and
     * AltitudeData. Each has its own isNull check, so one coordinate can be set while another is
     * null.
     */
    public Double latitude;
    public Double longitude;
    public Double altitude;
    public Date gpsCollectedOn;
    public String gpsComment;

    public Integer imageValueId;
    public String imageData;
    public Date imageCollectedOn;
    public String imageComment;

    public Integer numericValueId;
    /**
     * Float, not Double. The cursor read uses getFloat and the Parcel pair uses the float helpers,
     * so a change of type has to be made in all three places together.
     */
    public Float numericData;
    public Date numericCollectedOn;
    public String numericComment;

    public Integer responseValueId;
    public Integer responseId;
    public String responseDescription;
    public String responseValue;
    public String responseComment;
    public Date responseCollectedOn;

    public Integer signatureValueId;
    /**
     * Read from the cursor as a blob and passed through the Parcel with the byte array helper
     * pair. The getter, the setter and copyFrom all hand over this same array rather than a copy.
     */
    public byte[] signatureImage;
    public String signatureJson;
    public String signatureComment;
    public Date signatureCollectedOn;

    public Integer textValueId;
    public String textData;
    public String textComment;
    public Date textCollectedOn;

    /**
     * The vibration group holds many measured values, each read with getDouble from a column of
     * matching name, followed by the setup fields from structureTaskVibParameterId onward. The
     * Parcel read, the Parcel write and copyFrom list them in the same sequence.
     */
    public Integer vibValueId;
    public Integer routeStructureTaskParameterId;
    public Double dcOffset;
    public Double iso;
    public Double rsx1;
    public Double rsx2;
    public Double rsx4;
    public Double rsx5;
    public Double rsx6;
    public Double rsxH1;
    public Double rsxH2;
    public Double carpet;
    public Double nse;
    public Double irdx1;
    public Double irdx2;
    public Double ghf;
    public Double rmsAcceleration;
    public Double rmsVelocity;
    public Double rmsDemodulation;
    public String vibComment;
    public Date vibCollectedOn;
    public Integer structureTaskVibParameterId;
    /**
     * Read with getShort and narrowed by a byte cast, so only the values -128 to 127 survive
     * intact. A stored 200, for instance, wraps to -56.
     */
    public Byte position;
    public String direction;
    /**
     * Tri-state flags. A NULL column gives null. Otherwise the flag is true only when the stored
     * integer is above 0, so 1 gives true while 0 or -1 give false.
     */
    public Boolean collectAcceleration;
    public Boolean collectVelocity;
    public Boolean collectDemodulation;
    public Boolean collectWaveform;
    public Integer aSpectralLimitSetId;
    public Integer vSpectralLimitSetId;
    public Integer dSpectralLimitSetId;

    /**
     * Starts as an empty list so the Parcel constructor has a target for readTypedList.
     * readFromCursor never fills it, so a cursor-built item keeps it empty until setResponseItems
     * or copyFrom replaces the reference.
     */
    public ArrayList<ResponseListItem> responseItems = new ArrayList<>();

    /**
     * Stores the cache before reading, because readFromCursor resolves every column through
     * columnLookup and would fail on a null cache. Only the row the cursor currently points at is
     * read, so the caller positions the cursor first.
     */
    public RouteStructureParamListItem(Cursor cursor, ColumnIndexCache columnIndexCache) {
        columnLookup = columnIndexCache;
        readFromCursor(cursor);
    }

    /**
     * Rebuilds an item written by writeToParcel. Each read takes the next value from the Parcel,
     * so the reads here must keep the same order and the same helper kinds as the writes. A field
     * added to one method but not the other shifts every later field and corrupts the rest of the
     * item.
     */
    public RouteStructureParamListItem(Parcel in) {
        structureTaskParameterId = in.readInt();
        structureTaskId = in.readInt();
        responseSetId = AppTools.readNullableInt(in);
        unitId = AppTools.readNullableInt(in);
        unitSymbol = AppTools.readNullableString(in);
        unitName = AppTools.readNullableString(in);
        description = AppTools.readNullableString(in);

        // writeToParcel sends this primitive through writeNullableInt, so it is read back the same
        // way. A null result falls back to 0.
        Integer nullableParameterType = AppTools.readNullableInt(in);
        parameterType = nullableParameterType != null ? nullableParameterType.intValue() : 0;

        dateTimeValueId = AppTools.readNullableInt(in);
        dateTimeData = AppTools.readNullableDate(in);
        dateTimeCollectedOn = AppTools.readNullableDate(in);
        dateTimeComment = AppTools.readNullableString(in);

        gpsValueId = AppTools.readNullableInt(in);
        latitude = AppTools.readNullableDouble(in);
        longitude = AppTools.readNullableDouble(in);
        altitude = AppTools.readNullableDouble(in);
        gpsCollectedOn = AppTools.readNullableDate(in);
        gpsComment = AppTools.readNullableString(in);

        imageValueId = AppTools.readNullableInt(in);
        imageData  = AppTools.readNullableString(in);
        imageCollectedOn  = AppTools.readNullableDate(in);
        imageComment  = AppTools.readNullableString(in);

        numericValueId = AppTools.readNullableInt(in);
        numericData = AppTools.readNullableFloat(in);
        numericCollectedOn = AppTools.readNullableDate(in);
        numericComment = AppTools.readNullableString(in);

        responseValueId = AppTools.readNullableInt(in);
        responseId = AppTools.readNullableInt(in);
        responseDescription = AppTools.readNullableString(in);
        responseValue = AppTools.readNullableString(in);
        responseComment = AppTools.readNullableString(in);
        responseCollectedOn = AppTools.readNullableDate(in);

        signatureValueId = AppTools.readNullableInt(in);
        // Uses the plain byte array helper, matching the writeByteArray call at the same position
        // in writeToParcel, not a nullable-named one.
        signatureImage = AppTools.readByteArray(in);
        signatureJson = AppTools.readNullableString(in);
        signatureComment = AppTools.readNullableString(in);
        signatureCollectedOn = AppTools.readNullableDate(in);

        textValueId = AppTools.readNullableInt(in);
        textData = AppTools.readNullableString(in);
        textComment = AppTools.readNullableString(in);
        textCollectedOn = AppTools.readNullableDate(in);

        // From here on the vibration fields are read in the order writeToParcel writes them: ids,
        // the measured doubles, comment, time, then the setup fields and the three limit set ids.
        vibValueId = AppTools.readNullableInt(in);
        routeStructureTaskParameterId = AppTools.readNullableInt(in);
        dcOffset = AppTools.readNullableDouble(in);
        iso = AppTools.readNullableDouble(in);
        rsx1 = AppTools.readNullableDouble(in);
        rsx2 = AppTools.readNullableDouble(in);
        rsx4 = AppTools.readNullableDouble(in);
        rsx5 = AppTools.readNullableDouble(in);
        rsx6 = AppTools.readNullableDouble(in);
        rsxH1 = AppTools.readNullableDouble(in);
        rsxH2 = AppTools.readNullableDouble(in);
        carpet = AppTools.readNullableDouble(in);
        nse = AppTools.readNullableDouble(in);
        irdx1 = AppTools.readNullableDouble(in);
        irdx2 = AppTools.readNullableDouble(in);
        ghf = AppTools.readNullableDouble(in);
        rmsAcceleration = AppTools.readNullableDouble(in);
        rmsVelocity = AppTools.readNullableDouble(in);
        rmsDemodulation = AppTools.readNullableDouble(in);
        vibComment = AppTools.readNullableString(in);
        vibCollectedOn = AppTools.readNullableDate(in);
        structureTaskVibParameterId = AppTools.readNullableInt(in);
        position = AppTools.readNullableByte(in);
        direction = AppTools.readNullableString(in);
        collectAcceleration = AppTools.readNullableBoolean(in);
        collectVelocity = AppTools.readNullableBoolean(in);
        collectDemodulation = AppTools.readNullableBoolean(in);
        collectWaveform = AppTools.readNullableBoolean(in);
        aSpectralLimitSetId = AppTools.readNullableInt(in);
        vSpectralLimitSetId = AppTools.readNullableInt(in);
        dSpectralLimitSetId = AppTools.readNullableInt(in);

        // writeToParcel writes the list size first and writes the list itself only when that size
        // is above 0. For example, three responses give a count of 3 followed by the typed list,
        // while a count of 0 leaves the list empty as it was initialised. This read has to be last
        // because the list is the last thing written.
        if (in.readInt() > 0)
            in.readTypedList(responseItems, ResponseListItem.CREATOR);
    }

    /**
     * Copies the current cursor row into every field except responseItems and columnLookup.
     * Columns are found by name, so the query needs to supply these column names but may put them
     * in any order. The method is final, so the cursor constructor always runs this exact code
     * even in a subclass.
     */
    public final void readFromCursor(Cursor cursor) {

        // The two ids here, and Description and ParameterType below, are read without an isNull
        // check, unlike every other column in this method.
        structureTaskParameterId = cursor.getInt(columnLookup.getColumnIndex(cursor, "StructureTaskParameterID"));
        structureTaskId = cursor.getInt(columnLookup.getColumnIndex(cursor, "StructureTaskID"));
        // Every nullable column below follows this pattern. The index is looked up once for isNull
        // and again for the typed read, and a NULL becomes Java null instead of a default value.
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "ResponseSetID"))) {
            responseSetId = null;
        } else {
            responseSetId = cursor.getInt(columnLookup.getColumnIndex(cursor, "ResponseSetID"));
        }
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "UnitID")))
            unitId = null;
        else
            unitId = cursor.getInt(columnLookup.getColumnIndex(cursor, "UnitID"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "UnitSymbol")))
            unitSymbol = null;
        else
            unitSymbol = cursor.getString(columnLookup.getColumnIndex(cursor, "UnitSymbol"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "UnitName")))
            unitName = null;
        else
            unitName = cursor.getString(columnLookup.getColumnIndex(cursor, "UnitName"));

        // description and parameterType are taken directly from the cursor, with no isNull branch.
        description = cursor.getString(columnLookup.getColumnIndex(cursor, "Description"));
        parameterType = cursor.getInt(columnLookup.getColumnIndex(cursor, "ParameterType"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "DateTimeValueID")))
            dateTimeValueId = null;
        else
            dateTimeValueId = cursor.getInt(columnLookup.getColumnIndex(cursor, "DateTimeValueID"));

        // The stored value is read as a long and wrapped in a Date, the same conversion used for
        // every CollectedOn column.
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "DateTimeData")))
            dateTimeData = null;
        else
            dateTimeData = new Date(cursor.getLong(columnLookup.getColumnIndex(cursor, "DateTimeData")));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "DateTimeValueCollectedOn")))
            dateTimeCollectedOn = null;
        else
            dateTimeCollectedOn = new Date(cursor.getLong(columnLookup.getColumnIndex(cursor, "DateTimeValueCollectedOn")));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "DateTimeValueComment")))
            dateTimeComment = null;
        else
            dateTimeComment = cursor.getString(columnLookup.getColumnIndex(cursor, "DateTimeValueComment"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "GPSValueID")))
            gpsValueId = null;
        else
            gpsValueId = cursor.getInt(columnLookup.getColumnIndex(cursor, "GPSValueID"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "LatitudeData")))
            latitude = null;
        else
            latitude = cursor.getDouble(columnLookup.getColumnIndex(cursor, "LatitudeData"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "LongitudeData")))
            longitude = null;
        else
            longitude = cursor.getDouble(columnLookup.getColumnIndex(cursor, "LongitudeData"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "AltitudeData")))
            altitude = null;
        else
            altitude = cursor.getDouble(columnLookup.getColumnIndex(cursor, "AltitudeData"));

        // Here the comment is read before the collected time, while the Parcel order is the
        // reverse. That is harmless because cursor columns are found by name, but the Parcel pair
        // has no such freedom.
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "GPSValueComment")))
            gpsComment = null;
        else
            gpsComment = cursor.getString(columnLookup.getColumnIndex(cursor, "GPSValueComment"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "GPSValueCollectedOn")))
            gpsCollectedOn = null;
        else
            gpsCollectedOn = new Date(cursor.getLong(columnLookup.getColumnIndex(cursor, "GPSValueCollectedOn")));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "ImageValueID")))
            imageValueId = null;
        else
            imageValueId = cursor.getInt(columnLookup.getColumnIndex(cursor, "ImageValueID"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "ImageData"))) {
            imageData = null;
        } else {
            imageData  = cursor.getString(columnLookup.getColumnIndex(cursor, "ImageData"));
        }

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "ImageValueComment"))) {
            imageComment = null;
        } else {
            imageComment  = cursor.getString(columnLookup.getColumnIndex(cursor, "ImageValueComment"));
        }

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "ImageValueCollectedOn")))
            imageCollectedOn = null;
        else
            imageCollectedOn = new Date(cursor.getLong(columnLookup.getColumnIndex(cursor, "ImageValueCollectedOn")));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "NumericValueID")))
            numericValueId = null;
        else
            numericValueId = cursor.getInt(columnLookup.getColumnIndex(cursor, "NumericValueID"));

        // Read with getFloat to match the Float field, so values stored with more precision than a
        // float holds are rounded on the way in.
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "NumericData")))
            numericData = null;
        else
            numericData = cursor.getFloat(columnLookup.getColumnIndex(cursor, "NumericData"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "NumericValueComment")))
            numericComment = null;
        else
            numericComment = cursor.getString(columnLookup.getColumnIndex(cursor, "NumericValueComment"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "NumericValueCollectedOn")))
            numericCollectedOn = null;
        else
            numericCollectedOn = new Date(cursor.getLong(columnLookup.getColumnIndex(cursor, "NumericValueCollectedOn")));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "ResponseValueID")))
            responseValueId = null;
        else
            responseValueId = cursor.getInt(columnLookup.getColumnIndex(cursor, "ResponseValueID"));

        // The response id comes from the column ResponseValueResponseID. The other response
        // columns also carry the ResponseValue prefix, apart from ResponseValue itself.
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "ResponseValueResponseID")))
            responseId = null;
        else
            responseId = cursor.getInt(columnLookup.getColumnIndex(cursor, "ResponseValueResponseID"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "ResponseValueDescription"))) {
            responseDescription = null;
        }
        else {
            responseDescription  = cursor.getString(columnLookup.getColumnIndex(cursor, "ResponseValueDescription"));
        }

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "ResponseValue"))) {
            responseValue = null;
        } else {
            responseValue  = cursor.getString(columnLookup.getColumnIndex(cursor, "ResponseValue"));
        }
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "ResponseValueComment"))) {
            responseComment = null;
        } else {
            responseComment  = cursor.getString(columnLookup.getColumnIndex(cursor, "ResponseValueComment"));
        }

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "ResponseValueCollectedOn")))
            responseCollectedOn = null;
        else
            responseCollectedOn = new Date(cursor.getLong(columnLookup.getColumnIndex(cursor, "ResponseValueCollectedOn")));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "SignatureValueID")))
            signatureValueId = null;
        else
            signatureValueId = cursor.getInt(columnLookup.getColumnIndex(cursor, "SignatureValueID"));

        // The signature image is taken as a raw blob, while the other signature columns are text
        // or a date.
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "SignatureImage")))
            signatureImage = null;
        else
            signatureImage  = cursor.getBlob(columnLookup.getColumnIndex(cursor, "SignatureImage"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "SignatureJSON")))
            signatureJson = null;
        else
            signatureJson  = cursor.getString(columnLookup.getColumnIndex(cursor, "SignatureJSON"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "SignatureValueComment")))
            signatureComment = null;
        else
            signatureComment  = cursor.getString(columnLookup.getColumnIndex(cursor, "SignatureValueComment"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "SignatureValueCollectedOn")))
            signatureCollectedOn = null;
        else
            signatureCollectedOn = new Date(cursor.getLong(columnLookup.getColumnIndex(cursor, "SignatureValueCollectedOn")));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "TextValueID")))
            textValueId = null;
        else
            textValueId = cursor.getInt(columnLookup.getColumnIndex(cursor, "TextValueID"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "TextData"))) {
            textData = null;
        } else {
            textData  = cursor.getString(columnLookup.getColumnIndex(cursor, "TextData"));
        }
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "TextValueComment"))) {
            textComment = null;
        } else {
            textComment  = cursor.getString(columnLookup.getColumnIndex(cursor, "TextValueComment"));
        }

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "TextValueCollectedOn")))
            textCollectedOn = null;
        else
            textCollectedOn = new Date(cursor.getLong(columnLookup.getColumnIndex(cursor, "TextValueCollectedOn")));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "VibValueID")))
            vibValueId = null;
        else
            vibValueId = cursor.getInt(columnLookup.getColumnIndex(cursor, "VibValueID"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "RouteStructureTaskParameterID")))
            routeStructureTaskParameterId = null;
        else
            routeStructureTaskParameterId = cursor.getInt(columnLookup.getColumnIndex(cursor, "RouteStructureTaskParameterID"));

        // Each measured vibration value below is an independent nullable double. A row may have
        // some of them and not others, and each NULL stays null.
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "DCOffset")))
            dcOffset = null;
        else
            dcOffset = cursor.getDouble(columnLookup.getColumnIndex(cursor, "DCOffset"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "ISO")))
            iso = null;
        else
            iso = cursor.getDouble(columnLookup.getColumnIndex(cursor, "ISO"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "RSx1")))
            rsx1 = null;
        else
            rsx1 = cursor.getDouble(columnLookup.getColumnIndex(cursor, "RSx1"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "RSx2")))
            rsx2 = null;
        else
            rsx2 = cursor.getDouble(columnLookup.getColumnIndex(cursor, "RSx2"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "RSx4")))
            rsx4 = null;
        else
            rsx4 = cursor.getDouble(columnLookup.getColumnIndex(cursor, "RSx4"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "RSx5")))
            rsx5 = null;
        else
            rsx5 = cursor.getDouble(columnLookup.getColumnIndex(cursor, "RSx5"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "RSx6")))
            rsx6 = null;
        else
            rsx6 = cursor.getDouble(columnLookup.getColumnIndex(cursor, "RSx6"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "RSxH1")))
            rsxH1 = null;
        else
            rsxH1 = cursor.getDouble(columnLookup.getColumnIndex(cursor, "RSxH1"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "RSxH2")))
            rsxH2 = null;
        else
            rsxH2 = cursor.getDouble(columnLookup.getColumnIndex(cursor, "RSxH2"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "Carpet")))
            carpet = null;
        else
            carpet = cursor.getDouble(columnLookup.getColumnIndex(cursor, "Carpet"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "NSE")))
            nse = null;
        else
            nse = cursor.getDouble(columnLookup.getColumnIndex(cursor, "NSE"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "IRDx1")))
            irdx1 = null;
        else
            irdx1 = cursor.getDouble(columnLookup.getColumnIndex(cursor, "IRDx1"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "IRDx2")))
            irdx2 = null;
        else
            irdx2 = cursor.getDouble(columnLookup.getColumnIndex(cursor, "IRDx2"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "gHF")))
            ghf = null;
        else
            ghf = cursor.getDouble(columnLookup.getColumnIndex(cursor, "gHF"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "RMSAcceleration")))
            rmsAcceleration = null;
        else
            rmsAcceleration = cursor.getDouble(columnLookup.getColumnIndex(cursor, "RMSAcceleration"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "RMSVelocity")))
            rmsVelocity = null;
        else
            rmsVelocity = cursor.getDouble(columnLookup.getColumnIndex(cursor, "RMSVelocity"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "RMSDemodulation")))
            rmsDemodulation = null;
        else
            rmsDemodulation = cursor.getDouble(columnLookup.getColumnIndex(cursor, "RMSDemodulation"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "VibValueComment")))
            vibComment = null;
        else
            vibComment = cursor.getString(columnLookup.getColumnIndex(cursor, "VibValueComment"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "VibValueCollectedOn")))
            vibCollectedOn = null;
        else
            vibCollectedOn = new Date(cursor.getLong(columnLookup.getColumnIndex(cursor, "VibValueCollectedOn")));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "StructureTaskVibParameterID")))
            structureTaskVibParameterId = null;
        else
            structureTaskVibParameterId = cursor.getInt(columnLookup.getColumnIndex(cursor, "StructureTaskVibParameterID"));

        // getShort followed by a byte cast. Values outside the byte range wrap; for example, 130
        // becomes -126.
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "Position")))
            position = null;
        else
            position = (byte) cursor.getShort(columnLookup.getColumnIndex(cursor, "Position"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "Direction")))
            direction = null;
        else
            direction = cursor.getString(columnLookup.getColumnIndex(cursor, "Direction"));

        // The four collect flags share one rule: NULL gives null, and any stored integer above 0
        // gives true, otherwise false.
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "CollectAcceleration"))) {
            collectAcceleration = null;
        } else {
            collectAcceleration = cursor.getInt(columnLookup.getColumnIndex(cursor, "CollectAcceleration")) > 0;
        }
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "CollectVelocity"))) {
            collectVelocity = null;
        } else {
            collectVelocity = cursor.getInt(columnLookup.getColumnIndex(cursor, "CollectVelocity")) > 0;
        }
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "CollectDemodulation"))) {
            collectDemodulation = null;
        } else {
            collectDemodulation = cursor.getInt(columnLookup.getColumnIndex(cursor, "CollectDemodulation")) > 0;
        }
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "CollectWaveform"))) {
            collectWaveform = null;
        } else {
            collectWaveform = cursor.getInt(columnLookup.getColumnIndex(cursor, "CollectWaveform")) > 0;
        }

        // The three spectral limit set ids are separate nullable integers, each checked for NULL
        // on its own.
        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "ASpectralLimitSetID")))
            aSpectralLimitSetId = null;
        else
            aSpectralLimitSetId = cursor.getInt(columnLookup.getColumnIndex(cursor, "ASpectralLimitSetID"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "VSpectralLimitSetID")))
            vSpectralLimitSetId = null;
        else
            vSpectralLimitSetId = cursor.getInt(columnLookup.getColumnIndex(cursor, "VSpectralLimitSetID"));

        if (cursor.isNull(columnLookup.getColumnIndex(cursor, "DSpectralLimitSetID")))
            dSpectralLimitSetId = null;
        else
            dSpectralLimitSetId = cursor.getInt(columnLookup.getColumnIndex(cursor, "DSpectralLimitSetID"));
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the only case this Parcelable flag
     * marks.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(structureTaskParameterId);
        dest.writeInt(structureTaskId);

        AppTools.writeNullableInt(dest, responseSetId);
        AppTools.writeNullableInt(dest, unitId);
        AppTools.writeNullableString(dest, unitSymbol);
        AppTools.writeNullableString(dest, unitName);
        AppTools.writeNullableString(dest, description);

        // The primitive parameterType is autoboxed into writeNullableInt, so it is never null
        // here. The reader still checks for null and falls back to 0.
        AppTools.writeNullableInt(dest, parameterType);
        AppTools.writeNullableInt(dest, dateTimeValueId);
        AppTools.writeNullableDate(dest, dateTimeData);
        AppTools.writeNullableDate(dest, dateTimeCollectedOn);
        AppTools.writeNullableString(dest, dateTimeComment);

        AppTools.writeNullableInt(dest, gpsValueId);
        AppTools.writeNullableDouble(dest, latitude);
        AppTools.writeNullableDouble(dest, longitude);
        AppTools.writeNullableDouble(dest, altitude);
        AppTools.writeNullableDate(dest, gpsCollectedOn);
        AppTools.writeNullableString(dest, gpsComment);

        AppTools.writeNullableInt(dest, imageValueId);
        AppTools.writeNullableString(dest, imageData);
        AppTools.writeNullableDate(dest, imageCollectedOn);
        AppTools.writeNullableString(dest, imageComment);

        AppTools.writeNullableInt(dest, numericValueId);
        AppTools.writeNullableFloat(dest, numericData);
        AppTools.writeNullableDate(dest, numericCollectedOn);
        AppTools.writeNullableString(dest, numericComment);

        AppTools.writeNullableInt(dest, responseValueId);
        AppTools.writeNullableInt(dest, responseId);
        AppTools.writeNullableString(dest, responseDescription);
        AppTools.writeNullableString(dest, responseValue);
        AppTools.writeNullableString(dest, responseComment);
        AppTools.writeNullableDate(dest, responseCollectedOn);

        AppTools.writeNullableInt(dest, signatureValueId);
        // Paired with readByteArray in the Parcel constructor. Swapping this helper for another
        // kind would misalign every later read.
        AppTools.writeByteArray(dest, signatureImage);
        AppTools.writeNullableString(dest, signatureJson);
        AppTools.writeNullableString(dest, signatureComment);
        AppTools.writeNullableDate(dest, signatureCollectedOn);

        AppTools.writeNullableInt(dest, textValueId);
        AppTools.writeNullableString(dest, textData);
        AppTools.writeNullableString(dest, textComment);
        AppTools.writeNullableDate(dest, textCollectedOn);

        AppTools.writeNullableInt(dest, vibValueId);
        AppTools.writeNullableInt(dest, routeStructureTaskParameterId);
        AppTools.writeNullableDouble(dest, dcOffset);
        AppTools.writeNullableDouble(dest, iso);
        AppTools.writeNullableDouble(dest, rsx1);
        AppTools.writeNullableDouble(dest, rsx2);
        AppTools.writeNullableDouble(dest, rsx4);
        AppTools.writeNullableDouble(dest, rsx5);
        AppTools.writeNullableDouble(dest, rsx6);
        AppTools.writeNullableDouble(dest, rsxH1);
        AppTools.writeNullableDouble(dest, rsxH2);
        AppTools.writeNullableDouble(dest, carpet);
        AppTools.writeNullableDouble(dest, nse);
        AppTools.writeNullableDouble(dest, irdx1);
        AppTools.writeNullableDouble(dest, irdx2);
        AppTools.writeNullableDouble(dest, ghf);
        AppTools.writeNullableDouble(dest, rmsAcceleration);
        AppTools.writeNullableDouble(dest, rmsVelocity);
        AppTools.writeNullableDouble(dest, rmsDemodulation);
        AppTools.writeNullableString(dest, vibComment);
        AppTools.writeNullableDate(dest, vibCollectedOn);
        AppTools.writeNullableInt(dest, structureTaskVibParameterId);
        AppTools.writeNullableByte(dest, position);
        AppTools.writeNullableString(dest, direction);

        AppTools.writeNullableBoolean(dest, collectAcceleration);
        AppTools.writeNullableBoolean(dest, collectVelocity);
        AppTools.writeNullableBoolean(dest, collectDemodulation);
        AppTools.writeNullableBoolean(dest, collectWaveform);
        AppTools.writeNullableInt(dest, aSpectralLimitSetId);
        AppTools.writeNullableInt(dest, vSpectralLimitSetId);
        AppTools.writeNullableInt(dest, dSpectralLimitSetId);

        // A null list is written as a count of 0, and the typed list follows only when the count
        // is positive. A parcel written from a null or empty list therefore rebuilds as an empty
        // list, not null.
        int numberItems = responseItems != null ? responseItems.size() : 0;
        dest.writeInt(numberItems);
        if (responseItems != null && numberItems > 0)
            dest.writeTypedList(responseItems);
    }

    /**
     * Parcelable requires a public static field named CREATOR. Reading code uses it to rebuild
     * single items and to size arrays of them.
     */
    public static final Creator<RouteStructureParamListItem> CREATOR =
            new Creator<RouteStructureParamListItem>() {

                @Override
                public RouteStructureParamListItem createFromParcel(Parcel in) {
                    // Delegates to the Parcel constructor, which reads the values in write order.
                    return new RouteStructureParamListItem(in);
                }

                @Override
                public RouteStructureParamListItem[] newArray(int size) {
                    // Returns an array of nulls of the requested size, ready to be filled with
                    // items.
                    return new RouteStructureParamListItem[size];
                }
            };

    /**
     * Overwrites every data field of this item with the values of another item, using its getters
     * for all fields except iso, which has no getter and is read directly. The copy is shallow, so
     * the Date objects, the signatureImage array and the responseItems list end up shared by both
     * items. columnLookup is not copied. The lock is held on this item only, and the source is
     * read without holding its lock.
     */
    public void copyFrom(RouteStructureParamListItem structureParamItem) {
        synchronized (this) {
            this.structureTaskParameterId = structureParamItem.getStructureTaskParameterId();
            this.structureTaskId = structureParamItem.getStructureTaskId();
            this.responseSetId = structureParamItem.getResponseSetId();
            this.unitId = structureParamItem.getUnitId();
            this.unitSymbol = structureParamItem.getUnitSymbol();
            this.unitName = structureParamItem.getUnitName();
            this.description = structureParamItem.getDescription();
            this.parameterType = structureParamItem.getParameterType();

            this.dateTimeValueId = structureParamItem.getDateTimeValueId();
            this.dateTimeData = structureParamItem.getDateTimeData();
            this.dateTimeCollectedOn = structureParamItem.getDateTimeCollectedOn();
            this.dateTimeComment = structureParamItem.getDateTimeComment();

            this.gpsValueId = structureParamItem.getGpsValueId();
            this.latitude = structureParamItem.getLatitude();
            this.longitude = structureParamItem.getLongitude();
            this.altitude = structureParamItem.getAltitude();
            this.gpsCollectedOn = structureParamItem.getGpsCollectedOn();
            this.gpsComment = structureParamItem.getGpsComment();

            this.imageValueId = structureParamItem.getImageValueId();
            this.imageData = structureParamItem.getImageData();
            this.imageCollectedOn = structureParamItem.getImageCollectedOn();
            this.imageComment = structureParamItem.getImageComment();

            this.numericValueId = structureParamItem.getNumericValueId();
            this.numericData = structureParamItem.getNumericData();
            this.numericCollectedOn = structureParamItem.getNumericCollectedOn();
            this.numericComment = structureParamItem.getNumericComment();

            this.responseValueId = structureParamItem.getResponseValueId();
            this.responseId = structureParamItem.getResponseId();
            this.responseDescription = structureParamItem.getResponseDescription();
            this.responseValue = structureParamItem.getResponseValue();
            this.responseComment = structureParamItem.getResponseComment();
            this.responseCollectedOn = structureParamItem.getResponseCollectedOn();

            this.signatureValueId = structureParamItem.getSignatureValueId();
            this.signatureImage = structureParamItem.getSignatureImage();
            this.signatureJson = structureParamItem.getSignatureJson();
            this.signatureComment = structureParamItem.getSignatureComment();
            this.signatureCollectedOn = structureParamItem.getSignatureCollectedOn();

            this.textValueId = structureParamItem.getTextValueId();
            this.textData = structureParamItem.getTextData();
            this.textComment = structureParamItem.getTextComment();
            this.textCollectedOn = structureParamItem.getTextCollectedOn();

            this.vibValueId = structureParamItem.getVibValueId();
            this.routeStructureTaskParameterId = structureParamItem.getRouteStructureTaskParameterId();
            this.dcOffset = structureParamItem.getDcOffset();
            // iso has no getter in this class, so the field is read directly.
            this.iso = structureParamItem.iso;
            this.rsx1 = structureParamItem.getRsx1();
            this.rsx2 = structureParamItem.getRsx2();
            this.rsx4 = structureParamItem.getRsx4();
            this.rsx5 = structureParamItem.getRsx5();
            this.rsx6 = structureParamItem.getRsx6();
            this.rsxH1 = structureParamItem.getRsxH1();
            this.rsxH2 = structureParamItem.getRsxH2();
            this.carpet = structureParamItem.getCarpet();
            this.nse = structureParamItem.getNse();
            this.irdx1 = structureParamItem.getIrdx1();
            this.irdx2 = structureParamItem.getIrdx2();
            this.ghf = structureParamItem.getGhf();
            this.rmsAcceleration = structureParamItem.getRmsAcceleration();
            this.rmsVelocity = structureParamItem.getRmsVelocity();
            this.rmsDemodulation = structureParamItem.getRmsDemodulation();
            this.vibComment = structureParamItem.getVibComment();
            this.vibCollectedOn = structureParamItem.getVibCollectedOn();
            this.structureTaskVibParameterId = structureParamItem.getStructureTaskVibParameterId();
            this.position = structureParamItem.getPosition();
            this.direction = structureParamItem.getDirection();

            this.collectAcceleration = structureParamItem.getCollectAcceleration();
            this.collectVelocity = structureParamItem.getCollectVelocity();
            this.collectDemodulation = structureParamItem.getCollectDemodulation();
            this.collectWaveform = structureParamItem.getCollectWaveform();
            this.aSpectralLimitSetId = structureParamItem.getASpectralLimitSetId();
            this.vSpectralLimitSetId = structureParamItem.getVSpectralLimitSetId();
            this.dSpectralLimitSetId = structureParamItem.getDSpectralLimitSetId();

            // The list reference itself is taken, so both items hold the same list afterwards. A
            // null list on the source becomes null here too.
            this.responseItems = structureParamItem.getResponseItems();
        }
    }

    /**
     * Getters return the stored fields as they are, with no copying. Boxed getters return null
     * wherever readFromCursor or the Parcel read found no value.
     */
    public int getStructureTaskParameterId() {
        return structureTaskParameterId;
    }
    public int getStructureTaskId() {
        return structureTaskId;
    }
    public Integer getResponseSetId() {
        return responseSetId;
    }
    public Integer getUnitId() {
        return unitId;
    }
    public String getUnitSymbol() {
        return unitSymbol;
    }
    public String getUnitName() {
        return unitName;
    }
    public String getDescription() {
        return description;
    }
    public int getParameterType() {
        return parameterType;
    }
    public Integer getDateTimeValueId() {
        return dateTimeValueId;
    }
    public Date getDateTimeData() {
        return dateTimeData;
    }
    public Date getDateTimeCollectedOn() {
        return dateTimeCollectedOn;
    }
    public String getDateTimeComment() {
        return dateTimeComment;
    }
    public Integer getGpsValueId() {
        return gpsValueId;
    }
    public Double getLatitude() {
        return latitude;
    }
    public Double getLongitude() {
        return longitude;
    }
    public Double getAltitude() {
        return altitude;
    }
    public Date getGpsCollectedOn() {
        return gpsCollectedOn;
    }
    public String getGpsComment() {
        return gpsComment;
    }
    public Integer getImageValueId() {
        return imageValueId;
    }
    public String getImageData() {
        return imageData;
    }
    public Date getImageCollectedOn() {
        return imageCollectedOn;
    }
    public String getImageComment() {
        return imageComment;
    }
    public Integer getNumericValueId() {
        return numericValueId;
    }
    public Float getNumericData() {
        return numericData;
    }
    public Date getNumericCollectedOn() {
        return numericCollectedOn;
    }
    public String getNumericComment() {
        return numericComment;
    }
    public Integer getResponseValueId() {
        return responseValueId;
    }
    public Integer getResponseId() {
        return responseId;
    }
    public String getResponseDescription() {
        return responseDescription;
    }
    public String getResponseValue() {
        return responseValue;
    }
    public String getResponseComment() {
        return responseComment;
    }
    public Date getResponseCollectedOn() {
        return responseCollectedOn;
    }
    public Integer getSignatureValueId() {
        return signatureValueId;
    }
    /**
     * Returns the array itself, so writing into it changes this item's signature data as well.
     */
    public byte[] getSignatureImage() {
        return signatureImage;
    }
    public String getSignatureJson() {
        return signatureJson;
    }
    public String getSignatureComment() {
        return signatureComment;
    }
    public Date getSignatureCollectedOn() {
        return signatureCollectedOn;
    }
    public Integer getTextValueId() {
        return textValueId;
    }
    public String getTextData() {
        return textData;
    }
    public String getTextComment() {
        return textComment;
    }
    public Date getTextCollectedOn() {
        return textCollectedOn;
    }
    public String getVibComment() {
        return vibComment;
    }
    public Integer getRouteStructureTaskParameterId() {
        return routeStructureTaskParameterId;
    }
    public Double getDcOffset() {
        return dcOffset;
    }
    public Double getRsx1() {
        return rsx1;
    }
    public Date getVibCollectedOn() {
        return vibCollectedOn;
    }
    public Double getRsx2() {
        return rsx2;
    }
    public Double getRsx4() {
        return rsx4;
    }
    public Double getRsx5() {
        return rsx5;
    }
    public Double getRsx6() {
        return rsx6;
    }
    public Double getRsxH1() {
        return rsxH1;
    }
    public Double getRsxH2() {
        return rsxH2;
    }
    public Double getIrdx1() {
        return irdx1;
    }
    public Double getCarpet() {
        return carpet;
    }
    public Double getNse() {
        return nse;
    }
    public Double getIrdx2() {
        return irdx2;
    }
    public Double getGhf() {
        return ghf;
    }
    public Double getRmsAcceleration() {
        return rmsAcceleration;
    }
    public Double getRmsVelocity() {
        return rmsVelocity;
    }
    public Integer getVibValueId() {
        return vibValueId;
    }
    public Double getRmsDemodulation() {
        return rmsDemodulation;
    }

    public Integer getStructureTaskVibParameterId() {
        return structureTaskVibParameterId;
    }

    public Byte getPosition() {
        return position;
    }

    public String getDirection() {
        return direction;
    }

    public Boolean getCollectAcceleration() {
        return collectAcceleration;
    }

    public Boolean getCollectVelocity() {
        return collectVelocity;
    }

    public Boolean getCollectDemodulation() {
        return collectDemodulation;
    }

    public Boolean getCollectWaveform() {
        return collectWaveform;
    }

    public Integer getASpectralLimitSetId() {
        return aSpectralLimitSetId;
    }

    public Integer getVSpectralLimitSetId() {
        return vSpectralLimitSetId;
    }

    public Integer getDSpectralLimitSetId() {
        return dSpectralLimitSetId;
    }

    /**
     * Returns the live list. Adding to it changes what writeToParcel sends, and the result may be
     * null after setResponseItems(null).
     */
    public ArrayList<ResponseListItem> getResponseItems() {
        return responseItems;
    }

    /**
     * Only some fields have setters, mostly recorded data, comments and collection times. Other
     * fields are assigned through the public fields, readFromCursor, the Parcel constructor or
     * copyFrom.
     */
    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public void setResponseComment(String responseComment) {
        this.responseComment = responseComment;
    }

    /**
     * The Date is stored by reference, so a caller that later mutates that Date object changes
     * this item too.
     */
    public void setResponseCollectedOn(Date responseCollectedOn) {
        this.responseCollectedOn = responseCollectedOn;
    }

    public void setVibComment(String vibComment) {
        this.vibComment = vibComment;
    }

    public void setVibCollectedOn(Date vibCollectedOn) {
        this.vibCollectedOn = vibCollectedOn;
    }

    public void setImageComment(String imageComment) {
        this.imageComment = imageComment;
    }

    public void setImageCollectedOn(Date imageCollectedOn) {
        this.imageCollectedOn = imageCollectedOn;
    }

    /**
     * Setting vibValueId alone leaves the other vibration fields as they were. Nothing in these
     * setters keeps a value group consistent.
     */
    public void setVibValueId(Integer vibValueId) {
        this.vibValueId = vibValueId;
    }

    /**
     * Latitude, longitude and altitude are set independently, and null is accepted for each,
     * matching the nullable cursor and Parcel handling.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public void setGpsComment(String gpsComment) {
        this.gpsComment = gpsComment;
    }

    public void setGpsCollectedOn(Date gpsCollectedOn) {
        this.gpsCollectedOn = gpsCollectedOn;
    }

    public void setTextData(String textData) {
        this.textData = textData;
    }

    public void setTextComment(String textComment) {
        this.textComment = textComment;
    }

    public void setTextCollectedOn(Date textCollectedOn) {
        this.textCollectedOn = textCollectedOn;
    }

    public void setSignatureJson(String signatureJson) {
        this.signatureJson = signatureJson;
    }

    public void setSignatureComment(String signatureComment) {
        this.signatureComment = signatureComment;
    }

    public void setSignatureCollectedOn(Date signatureCollectedOn) {
        this.signatureCollectedOn = signatureCollectedOn;
    }

    /**
     * Keeps the caller's array rather than a copy, and a null argument is accepted.
     */
    public void setSignatureImage(byte[] signatureImage) {
        this.signatureImage = signatureImage;
    }

    public void setRmsAcceleration(Double rmsAcceleration) {
        this.rmsAcceleration = rmsAcceleration;
    }

    public void setRmsVelocity(Double rmsVelocity) {
        this.rmsVelocity = rmsVelocity;
    }

    public void setRmsDemodulation(Double rmsDemodulation) {
        this.rmsDemodulation = rmsDemodulation;
    }

    /**
     * Takes a Float to match the field, which the Parcel pair carries with the float helpers.
     */
    public void setNumericData(Float numericData) {
        this.numericData = numericData;
    }

    public void setNumericCollectedOn(Date numericCollectedOn) {
        this.numericCollectedOn = numericCollectedOn;
    }

    public void setNumericComment(String numericComment) {
        this.numericComment = numericComment;
    }

    public void setDateTimeData(Date dateTimeData) {
        this.dateTimeData = dateTimeData;
    }

    public void setDateTimeCollectedOn(Date dateTimeCollectedOn) {
        this.dateTimeCollectedOn = dateTimeCollectedOn;
    }

    public void setDateTimeComment(String dateTimeComment) {
        this.dateTimeComment = dateTimeComment;
    }

    public void setResponseId(Integer responseId) {
        this.responseId = responseId;
    }

    /**
     * Accepts null as a third state alongside true and false. The Parcel pair carries that state
     * through the nullable boolean helpers.
     */
    public void setCollectWaveform(Boolean collectWaveform) {
        this.collectWaveform = collectWaveform;
    }

    /**
     * Takes a raw ArrayList, so the element type is not checked on assignment. writeToParcel later
     * writes the list with writeTypedList, which needs ResponseListItem elements. A null argument
     * is accepted and is written to a Parcel as a count of 0.
     */
    public void setResponseItems(ArrayList responseItems) {
        this.responseItems = responseItems;
    }
}
