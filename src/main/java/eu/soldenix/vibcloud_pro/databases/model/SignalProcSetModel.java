/*
 * Holds one signal-processing settings record and converts it between four forms: an Android
 * Parcel, a SQLite Cursor row, org.json objects and Jackson 1 JsonNode trees. The Fields constants
 * serve as cursor column names and as JSON keys, so cursor reads, JSON reads and toJSON share one
 * set of names. The sync flags (isNew, isChanged, isDeleted, oldId, RowVer) live in inherited
 * TheModel state and travel with every form. Each reading path narrows incoming numbers to the
 * byte or short field types, so out-of-range values wrap instead of failing. writeToParcel and the
 * Parcel constructor must keep the exact same field order.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppTools;

/**
 * Row model whose plain fields are set either by the setters or by one of the loaders; the
 * no-argument constructor leaves every number at 0, every flag false and every string null until a
 * loader fills them.
 */
public class SignalProcSetModel extends TheModel implements Parcelable {

    public  SignalProcSetModel(){}

    /**
     * Names shared by cursor columns, JSON keys and getProjection. Because this class extends
     * TheModelFields, reflection over Fields.class also sees the base constants, which
     * getProjection can filter out.
     */
    public static class Fields extends TheModelFields {
        public static final String SIGNALPROCSETID = "SignalProcSetID";
        public static final String CLIENTID = "ClientID";
        public static final String TITLE = "Title";
        public static final String DESCRIPTION = "Description";
        public static final String SENSORTYPE = "SensorType";
        public static final String TYPE = "Type";
        public static final String NUMAVERAGES = "NumAverages";
        public static final String PERCENTOVERLAP = "PercentOverlap";
        public static final String AVERAGINGMETHOD = "AveragingMethod";
        public static final String HPFILTER = "HPFilter";
        public static final String DEMODHPFILTER = "DemodHPFilter";
        public static final String DEMODLPFILTER = "DemodLPFilter";
        public static final String FMAX = "Fmax";
        public static final String UNIT = "Unit";
        public static final String LINES = "Lines";
        public static final String SENSORSENSITIVITY = "SensorSensitivity";
        public static final String ATTENUATION = "Attenuation";
        public static final String RECORDINGTIME = "RecordingTime";
    }

    private int _signalProcSetID;
    public int getSignalProcSetID() {
        return _signalProcSetID;
    }
    public void setSignalProcSetID(int value){
        _signalProcSetID = value;
    }

    private int _clientID;
    public int getClientID() {
        return _clientID;
    }
    public void setClientID(int value){
        _clientID = value;
    }

    private String _title;
    public String getTitle() {
        return _title;
    }
    public void setTitle(String value){
        _title = value;
    }

    private String _description;
    public String getDescription() {
        return _description;
    }
    public void setDescription(String value){
        _description = value;
    }

    private byte _sensorType;
    public byte getSensorType() {
        return _sensorType;
    }
    public void setSensorType(byte value){
        _sensorType = value;
    }

    private String _type;
    public String getType() {
        return _type;
    }
    public void setType(String value){
        _type = value;
    }

    /**
     * Stored as a signed byte, so only -128..127 survive; a source value of 200 arrives here as
     * -56 after the (byte) casts in the loaders, and the same wrap applies to every byte field of
     * this model.
     */
    private byte _numAverages;
    public byte getNumAverages() {
        return _numAverages;
    }
    public void setNumAverages(byte value){
        _numAverages = value;
    }

    private byte _percentOverlap;
    public byte getPercentOverlap() {
        return _percentOverlap;
    }
    public void setPercentOverlap(byte value){
        _percentOverlap = value;
    }

    private byte _averagingMethod;
    public byte getAveragingMethod() {
        return _averagingMethod;
    }
    public void setAveragingMethod(byte value){
        _averagingMethod = value;
    }

    private byte _hPFilter;
    public byte getHPFilter() {
        return _hPFilter;
    }
    public void setHPFilter(byte value){
        _hPFilter = value;
    }

    private byte _demodHPFilter;
    public byte getDemodHPFilter() {
        return _demodHPFilter;
    }
    public void setDemodHPFilter(byte value){
        _demodHPFilter = value;
    }
    private byte _demodLPFilter;
    public byte getDemodLPFilter() {
        return _demodLPFilter;
    }
    public void setDemodLPFilter(byte value){
        _demodLPFilter = value;
    }

    /**
     * Short range is -32768..32767; a JSON Fmax of 40000 becomes 40000 - 65536 = -25536 after the
     * (short) cast in loadFromJSON.
     */
    private short _fmax;
    public short getFmax() {
        return _fmax;
    }
    public void setFmax(short value){
        _fmax = value;
    }
    private byte _unit;
    public byte getUnit() {
        return _unit;
    }
    public void setUnit(byte value){
        _unit = value;
    }

    private short _lines;
    public short getLines() {
        return _lines;
    }
    public void setLines(short value){
        _lines = value;
    }

    private double _sensorSensitivity;
    public double getSensorSensitivity() {
        return _sensorSensitivity;
    }
    public void setSensorSensitivity(double value){
        _sensorSensitivity = value;
    }

    /**
     * The cursor loader treats any positive integer as true, and the Parcel form stores it as one
     * byte, 1 for true and 0 for false.
     */
    private boolean _attenuation;
    public boolean getAttenuation() {
        return _attenuation;
    }
    public void setAttenuation(boolean value){
        _attenuation = value;
    }

    private byte _recordingTime;
    public byte getRecordingTime() {
        return _recordingTime;
    }
    public void setRecordingTime(byte value){
        _recordingTime = value;
    }


    /**
     * Reads values in exactly the order writeToParcel writes them. Parcel data carries no names,
     * so adding, removing or reordering a field on one side without the other shifts every later
     * read.
     */
    public SignalProcSetModel(Parcel in) {
        _signalProcSetID = in.readInt();
        _clientID = in.readInt();
        _title = AppTools.readNullableString(in);
        _description = AppTools.readNullableString(in);
        _sensorType = in.readByte();
        _type = AppTools.readNullableString(in);
        _numAverages = in.readByte();
        _percentOverlap = in.readByte();
        _averagingMethod = in.readByte();
        _hPFilter = in.readByte();
        _demodHPFilter = in.readByte();
        _demodLPFilter = in.readByte();
        // Fmax and Lines travel as ints and are cast back to short here; since they were widened
        // from short on write, the round trip is exact.
        _fmax = (short)in.readInt();
        _unit = in.readByte();
        _lines = (short)in.readInt();
        _sensorSensitivity = in.readDouble();
        // Only a byte equal to 1 means true, matching the 1/0 that writeToParcel writes.
        _attenuation = in.readByte() == 1;
        _recordingTime = in.readByte();
        // The sync flags come after the model fields in the order new, changed, deleted, then
        // oldId and RowVer, mirroring the tail of writeToParcel.
        setNew(in.readByte() == 1);
        setChanged(in.readByte() == 1);
        setDeleted(in.readByte() == 1);
        setOldId(in.readInt());
        setRowVer(in.readLong());
    }

    /**
     * Required by the Parcelable contract so the framework can rebuild instances from a Parcel and
     * allocate typed arrays of them.
     */
    public static final Creator<SignalProcSetModel> CREATOR = new Creator<SignalProcSetModel>() {
        @Override
        public SignalProcSetModel createFromParcel(Parcel in) {
            return new SignalProcSetModel(in);
        }

        @Override
        public SignalProcSetModel[] newArray(int size) {
            return new SignalProcSetModel[size];
        }
    };

    /**
     * Byte and short getters widen to int, so the JSON carries plain numbers. A null Title,
     * Description or Type goes through put(String, Object), which in Android's JSONObject removes
     * the key instead of storing null, so those keys are absent rather than null. The sync flags
     * use literal keys that loadFromJSON reads back.
     */
    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        try {

            json.put(Fields.SIGNALPROCSETID, this.getSignalProcSetID());
            json.put(Fields.CLIENTID, this.getClientID());
            json.put(Fields.TITLE, this.getTitle());
            json.put(Fields.DESCRIPTION, this.getDescription());
            json.put(Fields.SENSORTYPE, this.getSensorType());
            json.put(Fields.TYPE, this.getType());
            json.put(Fields.NUMAVERAGES, this.getNumAverages());
            json.put(Fields.PERCENTOVERLAP, this.getPercentOverlap());
            json.put(Fields.AVERAGINGMETHOD, this.getAveragingMethod());
            json.put(Fields.HPFILTER, this.getHPFilter());
            json.put(Fields.DEMODHPFILTER, this.getDemodHPFilter());
            json.put(Fields.DEMODLPFILTER, this.getDemodLPFilter());
            json.put(Fields.FMAX, this.getFmax());
            json.put(Fields.UNIT, this.getUnit());
            json.put(Fields.LINES, this.getLines());
            // put with a double throws JSONException for NaN or infinity; the catch then returns
            // the object holding only the keys put before this one.
            json.put(Fields.SENSORSENSITIVITY, this.getSensorSensitivity());
            json.put(Fields.ATTENUATION, this.getAttenuation());
            json.put(Fields.RECORDINGTIME, this.getRecordingTime());
            json.put("isChanged", this.isChanged());
            json.put("isNew", this.isNew());
            json.put("isDeleted", this.isDeleted());
            json.put("RowVer", this.getRowVer());
            json.put("oldId", this.getOldId());

        } catch (JSONException e) {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Minimal object with only the id and RowVer. The id key here is not Fields.SIGNALPROCSETID,
     * so loadFromJSON would not read the id back from this output.
     */
    public JSONObject toJSONOnlyIDs(){
        JSONObject json = new JSONObject();
        try {
            json.put("AIRVibSignalProcSetID", this.getSignalProcSetID());
            json.put("RowVer", this.getRowVer());
        } catch (JSONException e) {
            AppTools.logError(e);
        }

        return json;
    }


    /**
     * Expects the cursor to be positioned on a row already. Columns are found by name, so the
     * column order of the query, such as the order from getProjection, does not matter.
     */
    public void loadFromCursor(Cursor c){
        this._signalProcSetID = c.getInt(c.getColumnIndex(Fields.SIGNALPROCSETID));
        this._clientID = c.getInt(c.getColumnIndex(Fields.CLIENTID));
        this._title = c.getString(c.getColumnIndex(Fields.TITLE));
        this._description = c.getString(c.getColumnIndex(Fields.DESCRIPTION));
        // Small codes are read as short and narrowed to byte; a stored 130 becomes -126.
        this._sensorType = (byte)c.getShort(c.getColumnIndex(Fields.SENSORTYPE));
        this._type = c.getString(c.getColumnIndex(Fields.TYPE));
        this._numAverages = (byte)c.getShort(c.getColumnIndex(Fields.NUMAVERAGES));
        this._percentOverlap = (byte)c.getShort(c.getColumnIndex(Fields.PERCENTOVERLAP));
        this._averagingMethod = (byte)c.getShort(c.getColumnIndex(Fields.AVERAGINGMETHOD));
        this._hPFilter = (byte)c.getShort(c.getColumnIndex(Fields.HPFILTER));
        this._demodHPFilter = (byte)c.getShort(c.getColumnIndex(Fields.DEMODHPFILTER));
        this._demodLPFilter = (byte)c.getShort(c.getColumnIndex(Fields.DEMODLPFILTER));
        this._fmax = c.getShort(c.getColumnIndex(Fields.FMAX));
        this._unit = (byte)c.getShort(c.getColumnIndex(Fields.UNIT));
        this._lines = c.getShort(c.getColumnIndex(Fields.LINES));
        this._sensorSensitivity = c.getDouble(c.getColumnIndex(Fields.SENSORSENSITIVITY));
        // Any value above zero counts as true, so 0 and negative values read as false.
        this._attenuation = (c.getInt(c.getColumnIndex(Fields.ATTENUATION)) > 0);
        this._recordingTime = (byte)c.getShort(c.getColumnIndex(Fields.RECORDINGTIME));
        // isChanged, isDeleted, isNew and RowVer use getColumnIndexOrThrow, which raises
        // IllegalArgumentException when the query did not select that column, whereas every other
        // column here is looked up with getColumnIndex.
        this.setChanged((c.getInt(c.getColumnIndexOrThrow("isChanged")) > 0));
        this.setDeleted((c.getInt(c.getColumnIndexOrThrow("isDeleted")) > 0));
        this.setNew((c.getInt(c.getColumnIndexOrThrow("isNew")) > 0));
        this.setRowVer((c.getLong(c.getColumnIndexOrThrow("RowVer"))));
        this.setOldId(c.getInt(c.getColumnIndex("oldId")));
    }


    /**
     * Updates only keys that are present and not JSON null; absent or null keys keep the current
     * value, so calling this on an existing instance merges into it rather than replacing it. A
     * null obj leaves the model untouched.
     */
    public void loadFromJSON(JSONObject obj) {
        if(obj != null) {
            try {
                if (obj.has(Fields.SIGNALPROCSETID) && !obj.isNull(Fields.SIGNALPROCSETID)) {
                    this._signalProcSetID = obj.getInt(Fields.SIGNALPROCSETID);
                }

                if (obj.has(Fields.CLIENTID) && !obj.isNull(Fields.CLIENTID)) {
                    this._clientID = obj.getInt(Fields.CLIENTID);
                }

                if (obj.has(Fields.TITLE) && !obj.isNull(Fields.TITLE)) {
                    this._title = obj.getString(Fields.TITLE);
                }

                if (obj.has(Fields.DESCRIPTION) && !obj.isNull(Fields.DESCRIPTION)) {
                    this._description = obj.getString(Fields.DESCRIPTION);
                }

                if (obj.has(Fields.SENSORTYPE) && !obj.isNull(Fields.SENSORTYPE)) {
                    // Android's getInt accepts numbers and numeric strings, then the cast wraps;
                    // an input of 300 becomes 300 - 256 = 44.
                    this._sensorType = (byte)obj.getInt(Fields.SENSORTYPE);
                }

                if (obj.has(Fields.TYPE) && !obj.isNull(Fields.TYPE)) {
                    this._type = obj.getString(Fields.TYPE);
                }

                if (obj.has(Fields.NUMAVERAGES) && !obj.isNull(Fields.NUMAVERAGES)) {
                    this._numAverages = (byte)obj.getInt(Fields.NUMAVERAGES);
                }

                if (obj.has(Fields.PERCENTOVERLAP) && !obj.isNull(Fields.PERCENTOVERLAP)) {
                    this._percentOverlap = (byte)obj.getInt(Fields.PERCENTOVERLAP);
                }

                if (obj.has(Fields.AVERAGINGMETHOD) && !obj.isNull(Fields.AVERAGINGMETHOD)) {
                    this._averagingMethod = (byte)obj.getInt(Fields.AVERAGINGMETHOD);
                }

                if (obj.has(Fields.HPFILTER) && !obj.isNull(Fields.HPFILTER)) {
                    this._hPFilter = (byte)obj.getInt(Fields.HPFILTER);
                }

                if (obj.has(Fields.DEMODHPFILTER) && !obj.isNull(Fields.DEMODHPFILTER)) {
                    this._demodHPFilter = (byte)obj.getInt(Fields.DEMODHPFILTER);
                }

                if (obj.has(Fields.DEMODLPFILTER) && !obj.isNull(Fields.DEMODLPFILTER)) {
                    this._demodLPFilter = (byte)obj.getInt(Fields.DEMODLPFILTER);
                }

                if (obj.has(Fields.FMAX) && !obj.isNull(Fields.FMAX)) {
                    this._fmax = (short)obj.getInt(Fields.FMAX);
                }

                if (obj.has(Fields.UNIT) && !obj.isNull(Fields.UNIT)) {
                    this._unit = (byte)obj.getInt(Fields.UNIT);
                }

                if (obj.has(Fields.LINES) && !obj.isNull(Fields.LINES)) {
                    this._lines = (short)obj.getInt(Fields.LINES);
                }

                if (obj.has(Fields.SENSORSENSITIVITY) && !obj.isNull(Fields.SENSORSENSITIVITY)) {
                    this._sensorSensitivity = obj.getDouble(Fields.SENSORSENSITIVITY);
                }

                if (obj.has(Fields.ATTENUATION) && !obj.isNull(Fields.ATTENUATION)) {
                    // getBoolean accepts true/false and the strings "true"/"false"; any other
                    // value throws and ends the load at this key.
                    this._attenuation = obj.getBoolean(Fields.ATTENUATION);
                }

                if (obj.has(Fields.RECORDINGTIME) && !obj.isNull(Fields.RECORDINGTIME)) {
                    this._recordingTime = (byte)obj.getInt(Fields.RECORDINGTIME);
                }

                // The sync keys are read after all model fields, so a failure in a model field
                // leaves RowVer and the flags unchanged.
                if (obj.has("RowVer") && !obj.isNull("RowVer")) {
                    this.setRowVer(obj.getLong("RowVer"));
                }

                if (obj.has("isChanged") && !obj.isNull("isChanged")) {
                    this.setChanged((obj.getBoolean("isChanged")));
                }

                if (obj.has("isDeleted") && !obj.isNull("isDeleted")) {
                    this.setDeleted((obj.getBoolean("isDeleted")));
                }

                if (obj.has("isNew") && !obj.isNull("isNew")) {
                    this.setNew((obj.getBoolean("isNew")));
                }

                if (obj.has("oldId") && !obj.isNull("oldId")) {
                    this.setOldId(obj.getInt("oldId"));
                }

            } catch (JSONException e) {
                // A value of the wrong kind, such as a non-numeric string for an int field, lands
                // here: keys handled before it stay applied and all later ones are skipped.
                AppTools.logError(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Same merge rules as loadFromJSON, for a Jackson 1 tree: has() tests the key and
     * path().isNull() skips explicit nulls. Jackson's value getters do not throw on a wrong node
     * type: getIntValue, getLongValue and getDoubleValue give 0, getBooleanValue gives false and
     * getTextValue gives null, so a mismatched node overwrites the field silently instead of
     * stopping the load.
     */
    public void loadFromJsonNode(JsonNode obj) {
        if(obj != null) {
            try {
                if (obj.has(Fields.SIGNALPROCSETID) && !obj.path(Fields.SIGNALPROCSETID).isNull()) {
                    this._signalProcSetID = obj.path(Fields.SIGNALPROCSETID).getIntValue();
                }

                if (obj.has(Fields.CLIENTID) && !obj.path(Fields.CLIENTID).isNull()) {
                    this._clientID = obj.path(Fields.CLIENTID).getIntValue();
                }

                if (obj.has(Fields.TITLE) && !obj.path(Fields.TITLE).isNull()) {
                    this._title = obj.path(Fields.TITLE).getTextValue();
                }

                if (obj.has(Fields.DESCRIPTION) && !obj.path(Fields.DESCRIPTION).isNull()) {
                    this._description = obj.path(Fields.DESCRIPTION).getTextValue();
                }

                if (obj.has(Fields.SENSORTYPE) && !obj.path(Fields.SENSORTYPE).isNull()) {
                    // Same narrowing as in loadFromJSON: the int from the node is cast to byte, so
                    // values outside -128..127 wrap.
                    this._sensorType = (byte)obj.path(Fields.SENSORTYPE).getIntValue();
                }

                if (obj.has(Fields.TYPE) && !obj.path(Fields.TYPE).isNull()) {
                    this._type = obj.path(Fields.TYPE).getTextValue();
                }

                if (obj.has(Fields.NUMAVERAGES) && !obj.path(Fields.NUMAVERAGES).isNull()) {
                    this._numAverages = (byte)obj.path(Fields.NUMAVERAGES).getIntValue();
                }

                if (obj.has(Fields.PERCENTOVERLAP) && !obj.path(Fields.PERCENTOVERLAP).isNull()) {
                    this._percentOverlap = (byte)obj.path(Fields.PERCENTOVERLAP).getIntValue();
                }

                if (obj.has(Fields.AVERAGINGMETHOD) && !obj.path(Fields.AVERAGINGMETHOD).isNull()) {
                    this._averagingMethod = (byte)obj.path(Fields.AVERAGINGMETHOD).getIntValue();
                }

                if (obj.has(Fields.HPFILTER) && !obj.path(Fields.HPFILTER).isNull()) {
                    this._hPFilter = (byte)obj.path(Fields.HPFILTER).getIntValue();
                }

                if (obj.has(Fields.DEMODHPFILTER) && !obj.path(Fields.DEMODHPFILTER).isNull()) {
                    this._demodHPFilter = (byte)obj.path(Fields.DEMODHPFILTER).getIntValue();
                }

                if (obj.has(Fields.DEMODLPFILTER) && !obj.path(Fields.DEMODLPFILTER).isNull()) {
                    this._demodLPFilter = (byte)obj.path(Fields.DEMODLPFILTER).getIntValue();
                }

                if (obj.has(Fields.FMAX) && !obj.path(Fields.FMAX).isNull()) {
                    this._fmax = (short)obj.path(Fields.FMAX).getIntValue();
                }

                if (obj.has(Fields.UNIT) && !obj.path(Fields.UNIT).isNull()) {
                    this._unit = (byte)obj.path(Fields.UNIT).getIntValue();
                }

                if (obj.has(Fields.LINES) && !obj.path(Fields.LINES).isNull()) {
                    this._lines = (short)obj.path(Fields.LINES).getIntValue();
                }

                if (obj.has(Fields.SENSORSENSITIVITY) && !obj.path(Fields.SENSORSENSITIVITY).isNull()) {
                    this._sensorSensitivity = obj.path(Fields.SENSORSENSITIVITY).getDoubleValue();
                }

                if (obj.has(Fields.ATTENUATION) && !obj.path(Fields.ATTENUATION).isNull()) {
                    this._attenuation = obj.path(Fields.ATTENUATION).getBooleanValue();
                }

                if (obj.has(Fields.RECORDINGTIME) && !obj.path(Fields.RECORDINGTIME).isNull()) {
                    this._recordingTime = (byte)obj.path(Fields.RECORDINGTIME).getIntValue();
                }

                if (obj.has("RowVer") && !obj.path("RowVer").isNull()) {
                    this.setRowVer(obj.path("RowVer").getLongValue());
                }

                if (obj.has("isChanged") && !obj.path("isChanged").isNull()) {
                    this.setChanged((obj.path("isChanged").getBooleanValue()));
                }

                if (obj.has("isDeleted") && !obj.path("isDeleted").isNull()) {
                    this.setDeleted((obj.path("isDeleted").getBooleanValue()));
                }

                if (obj.has("isNew") && !obj.path("isNew").isNull()) {
                    this.setNew((obj.path("isNew").getBooleanValue()));
                }

                if (obj.has("oldId") && !obj.path("oldId").isNull()) {
                    this.setOldId(obj.path("oldId").getIntValue());
                }

            } catch (Exception e) {
                // Logs the exception; fields set before the failure keep their new values.
                AppTools.logError(e);
            }
        }
    }


    /**
     * Builds the column list for queries by reading the public String constants of Fields through
     * reflection. Class.getFields includes inherited public fields, so the TheModelFields
     * constants appear too unless excludeBaseFields drops each constant whose field name matches
     * one declared on TheModelFields. getFields returns fields in no fixed order, so callers
     * should look up columns by name, as loadFromCursor does.
     */
    public String[] getProjection(boolean excludeBaseFields)
    {
        // Instance handed to Field.get; for static constants the argument is ignored and the class
        // value is returned.
        Fields temp =  new Fields();
        List<String> array = new ArrayList<String>();

        Field[] fields = Fields.class.getFields();


        new TheModelFields();
        // Used only as the list of names to compare against when excluding base fields.
        Field[] baseFieldsArray = TheModelFields.class.getFields();
        for(Field f : fields){
            try
            {
                if(excludeBaseFields) {

                    boolean needToAdd = true;
                    for(Field baseField : baseFieldsArray){
                        if(baseField.getName() == f.getName()) {
                            needToAdd = false;
                            break;
                        }
                    }

                    // A field is added only when no base field with the same name was found in the
                    // inner loop.
                    if(needToAdd)
                        array.add((String)f.get(temp));
                }
                else {
                    // Without exclusion every public constant is added, base ones included.
                    array.add((String)f.get(temp));
                }
            } catch (IllegalArgumentException e) {
                AppTools.logError(e);
            } catch (IllegalAccessException e) {
                AppTools.logError(e);
            }
        }

        // The String[] sized from the list means the result length equals the number of names
        // collected; a field that failed to read is simply missing from it.
        return  array.toArray(new String[array.size()]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_signalProcSetID);
        dest.writeInt(_clientID);
        AppTools.writeNullableString(dest, _title);
        AppTools.writeNullableString(dest, _description);
        dest.writeByte(_sensorType);
        AppTools.writeNullableString(dest, _type);
        dest.writeByte(_numAverages);
        dest.writeByte(_percentOverlap);
        dest.writeByte(_averagingMethod);
        dest.writeByte(_hPFilter);
        dest.writeByte(_demodHPFilter);
        dest.writeByte(_demodLPFilter);
        // Short values are widened to int for the Parcel; the constructor casts them back to
        // short.
        dest.writeInt(_fmax);
        dest.writeByte(_unit);
        dest.writeInt(_lines);
        dest.writeDouble(_sensorSensitivity);
        // Booleans are written as single bytes 1 or 0 because the constructor tests each one with
        // == 1.
        dest.writeByte(_attenuation ? (byte)1 : (byte)0);
        dest.writeByte(_recordingTime);
        // Sync flags and ids go last, in the order the Parcel constructor reads them: new,
        // changed, deleted, oldId, RowVer.
        dest.writeByte((byte)(isNew() ? 1 : 0));
        dest.writeByte((byte)(isChanged() ? 1 : 0));
        dest.writeByte((byte)(isDeleted() ? 1 : 0));
        dest.writeInt(getOldId());
        dest.writeLong(getRowVer());
    }


}
