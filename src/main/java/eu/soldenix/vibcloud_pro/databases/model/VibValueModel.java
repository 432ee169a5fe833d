/*
 * Holds one record made of two int IDs, one optional Integer ID, many optional Double readings, a
 * comment, a collection time and collector, three peak-frequency groups with description and color
 * text, and the sync state kept by TheModel. The record moves between four forms: a Cursor row, an
 * org.json JSONObject, a Jackson 1.x JsonNode and an Android Parcel. Each form has its own
 * constructor, and toJSON and writeToParcel produce the JSONObject and Parcel forms again. Boxed
 * fields use null to mean absent. The Fields constants name the cursor columns read by
 * loadFromCursor and listed by getProjection. The Parcel constructor and writeToParcel must stay
 * in the same field order.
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
import app.util.ColumnIndexCache;

public class VibValueModel extends TheModel implements Parcelable {

    /**
     * Maps column names to indices for the cursor this model was built from. loadFromCursor reads
     * every column through it, so it must be set before that call. The two-argument cursor
     * constructor keeps a reference to the caller's cache, while the one-argument constructor
     * makes its own cache and clears it after loading.
     */
    private ColumnIndexCache mColumnsCache;
    /**
     * The two primitive int IDs always hold a number, 0 until something sets them. Every boxed
     * Integer, Double, String and Date field below uses null to mean the value is absent.
     */
    private int _vibValueID;
    /**
     * The only nullable ID. The parcel and cursor code read and write it with null-aware calls,
     * unlike the two int IDs around it.
     */
    private Integer _parameterValueInstanceID;
    private int _routeStructureTaskParameterID;
    private Double _dCOffset;
    private Double _iSO;
    private Double _rSx1;
    private Double _rSx2;
    private Double _rSx4;
    private Double _rSx5;
    private Double _rSx6;
    private Double _rSxH2;
    private Double _rSxH1;
    private Double _carpet;
    private Double _nSE;
    private Double _iRDx1;
    private Double _iRDx2;
    private Double _gHF;
    private Double _rMSAcceleration;
    private Double _rMSVelocity;
    private Double _rMSDemodulation;
    private String _comment;
    /**
     * Stored in cursor columns and in both JSON forms as epoch milliseconds. Only the parcel path
     * uses the AppTools date helpers instead.
     */
    private Date _collectedOn;
    private String _collectedBy;
    /**
     * The A, V and D groups each pair an optional peak frequency with a description string and a
     * color string. The three groups are handled the same way in every loader and writer.
     */
    private Double _aPeakFrequency;
    private String _aClasificationDesc;
    private String _aClasificationColor;
    private Double _vPeakFrequency;
    private String _vClasificationDesc;
    private String _vClasificationColor;
    private Double _dPeakFrequency;
    private String _dClasificationDesc;
    private String _dClasificationColor;

    /* Column name constants */
    public static class Fields extends TheModelFields {
        /**
         * Each value doubles as a cursor column name and a JSON key. The JSON constructors and
         * toJSON spell their keys as literals, though, so changing a value here changes
         * projections and cursor reads but not JSON handling. getProjection finds these constants
         * by reflection, so a new public static String added to Fields joins the projection
         * automatically.
         */
        public static final String VibValueID = "VibValueID";
        public static final String ParameterValueInstanceID = "ParameterValueInstanceID";
        public static final String RouteStructureTaskParameterID = "RouteStructureTaskParameterID";
        public static final String DCOffset = "DCOffset";
        public static final String ISO = "ISO";
        public static final String RSx1 = "RSx1";
        public static final String RSx2 = "RSx2";
        public static final String RSx4 = "RSx4";
        public static final String RSx5 = "RSx5";
        public static final String RSx6 = "RSx6";
        public static final String RSxH1 = "RSxH1";
        public static final String RSxH2 = "RSxH2";
        public static final String Carpet = "Carpet";
        public static final String NSE = "NSE";
        public static final String IRDx1 = "IRDx1";
        public static final String IRDx2 = "IRDx2";
        public static final String gHF = "gHF";
        public static final String RMSAcceleration = "RMSAcceleration";
        public static final String RMSVelocity = "RMSVelocity";
        public static final String RMSDemodulation = "RMSDemodulation";
        public static final String Comment = "Comment";
        public static final String CollectedOn = "CollectedOn";
        public static final String CollectedBy = "CollectedBy";
        public static final String APeakFrequency = "APeakFrequency";
        public static final String AClasificationDesc = "AClasificationDesc";
        public static final String AClasificationColor = "AClasificationColor";
        public static final String VPeakFrequency = "VPeakFrequency";
        public static final String VClasificationDesc = "VClasificationDesc";
        public static final String VClasificationColor = "VClasificationColor";
        public static final String DPeakFrequency = "DPeakFrequency";
        public static final String DClasificationDesc = "DClasificationDesc";
        public static final String DClasificationColor = "DClasificationColor";
    }

    /* Column names of Fields; when the flag is set, names inherited from TheModelFields are skipped */
    public String[] getProjection(boolean pSkipTheModelFields) {
        new Fields();
        List<String> _ret = new ArrayList<>();
        // Class.getFields returns the public fields of Fields and of its superclasses, so
        // TheModelFields constants are visited too. The reflection API returns them in no
        // guaranteed order, so callers must find a column by name, never by its position in the
        // returned array.
        for (Field f : Fields.class.getFields()) {
            try {
                if (pSkipTheModelFields) {
                    // The superclass field list is fetched again for each candidate. Matching is
                    // by Java field name, not by string value, so with the flag set only constants
                    // whose names do not occur in TheModelFields survive.
                    Field[] _theModelFields = TheModelFields.class.getFields();
                    boolean _baseField = false;
                    for (Field theModelField : _theModelFields) {
                        if (theModelField.getName().equals(f.getName())) {
                            _baseField = true;
                            break;
                        }
                    }
                    if (_baseField) continue;
                }
                // The type test accepts fields declared as String or Object. f.get(null) reads a
                // static value; a non-static field would throw there, and the catch logs it and
                // moves on to the next field.
                if (f.getType().isAssignableFrom(String.class)) {
                    String fp = (String) f.get(null);
                    // Null or empty values are left out, so the result can be shorter than the
                    // number of String constants visited.
                    if (fp != null && !fp.isEmpty()) {
                        _ret.add(fp);
                    }
                }
            } catch (Exception ex) {
                AppTools.logError(ex);
                ex.printStackTrace();
            }
        }
        // Gives an empty array, not null, when no field qualifies.
        return _ret.toArray(new String[_ret.size()]);
    }

    /**
     * Android calls this to rebuild instances, and arrays of them, from a Parcel. It delegates to
     * the Parcel constructor, whose reads must mirror writeToParcel.
     */
    public static final Creator<VibValueModel> CREATOR = new Creator<VibValueModel>() {
        public VibValueModel createFromParcel(Parcel in) {
            return new VibValueModel(in);
        }

        public VibValueModel[] newArray(int size) {
            return new VibValueModel[size];
        }
    };

    /**
     * The getters return the stored value as it is, with no copying or defaults. Boxed results may
     * be null, so a caller unboxing into double or int must check first.
     */
    public String getAClasificationColor() {
        return _aClasificationColor;
    }

    public String getAClasificationDesc() {
        return _aClasificationDesc;
    }

    public Double getAPeakFrequency() {
        return _aPeakFrequency;
    }

    public Double getCarpet() {
        return _carpet;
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

    public Double getDCOffset() {
        return _dCOffset;
    }

    public String getDClasificationColor() {
        return _dClasificationColor;
    }

    public String getDClasificationDesc() {
        return _dClasificationDesc;
    }

    public Double getDPeakFrequency() {
        return _dPeakFrequency;
    }

    public Double getIRDx1() {
        return _iRDx1;
    }

    public Double getIRDx2() {
        return _iRDx2;
    }

    public Double getISO() {
        return _iSO;
    }

    public Double getNSE() {
        return _nSE;
    }

    /**
     * May return null, unlike getVibValueID and getRouteStructureTaskParameterID, which give 0
     * when never set.
     */
    public Integer getParameterValueInstanceID() {
        return _parameterValueInstanceID;
    }

    public Double getRMSAcceleration() {
        return _rMSAcceleration;
    }

    public Double getRMSDemodulation() {
        return _rMSDemodulation;
    }

    public Double getRMSVelocity() {
        return _rMSVelocity;
    }

    public Double getRSx1() {
        return _rSx1;
    }

    public Double getRSx2() {
        return _rSx2;
    }

    public Double getRSx4() {
        return _rSx4;
    }

    public Double getRSx5() {
        return _rSx5;
    }

    public Double getRSx6() {
        return _rSx6;
    }

    public Double getRSxH1() {
        return _rSxH1;
    }

    public Double getRSxH2() {
        return _rSxH2;
    }

    public int getRouteStructureTaskParameterID() {
        return _routeStructureTaskParameterID;
    }

    public String getVClasificationColor() {
        return _vClasificationColor;
    }

    public String getVClasificationDesc() {
        return _vClasificationDesc;
    }

    public Double getVPeakFrequency() {
        return _vPeakFrequency;
    }

    public int getVibValueID() {
        return _vibValueID;
    }

    /**
     * The lowercase g matches the gHF column and key, and toJSON calls the getter by this exact
     * spelling.
     */
    public Double getgHF() {
        return _gHF;
    }

    /**
     * Leaves every boxed field null, both int IDs at 0 and the inherited state as TheModel
     * initializes it. A null argument to either JSON constructor produces this same state.
     */
    public VibValueModel() {
    }

    /**
     * Applies a key only when it is present and not JSON null, so a missing key keeps the default
     * from the no-argument constructor. The org.json getters coerce numeric strings, so "12.5"
     * under DCOffset becomes 12.5. All reads share one try block. The first value that cannot be
     * converted throws JSONException, which is logged, and every key after it stays unset. For
     * example, a non-numeric ISO keeps VibValueID and DCOffset but leaves RSx1 through oldId
     * unread.
     */
    public VibValueModel(JSONObject jobj) {
        if (jobj != null) {
            try {
                if (jobj.has("VibValueID") && !jobj.isNull("VibValueID")) {
                    // getInt truncates a fractional number, so 7.9 becomes 7.
                    _vibValueID = jobj.getInt("VibValueID");
                }
                if (jobj.has("ParameterValueInstanceID") && !jobj.isNull("ParameterValueInstanceID")) {
                    _parameterValueInstanceID = jobj.getInt("ParameterValueInstanceID");
                }
                if (jobj.has("RouteStructureTaskParameterID") && !jobj.isNull("RouteStructureTaskParameterID")) {
                    _routeStructureTaskParameterID = jobj.getInt("RouteStructureTaskParameterID");
                }
                // getDouble accepts integers too, so a JSON 3 is stored as 3.0 in the boxed
                // Double.
                if (jobj.has("DCOffset") && !jobj.isNull("DCOffset")) {
                    _dCOffset = jobj.getDouble("DCOffset");
                }
                if (jobj.has("ISO") && !jobj.isNull("ISO")) {
                    _iSO = jobj.getDouble("ISO");
                }
                if (jobj.has("RSx1") && !jobj.isNull("RSx1")) {
                    _rSx1 = jobj.getDouble("RSx1");
                }
                if (jobj.has("RSx2") && !jobj.isNull("RSx2")) {
                    _rSx2 = jobj.getDouble("RSx2");
                }
                if (jobj.has("RSx4") && !jobj.isNull("RSx4")) {
                    _rSx4 = jobj.getDouble("RSx4");
                }
                if (jobj.has("RSx5") && !jobj.isNull("RSx5")) {
                    _rSx5 = jobj.getDouble("RSx5");
                }
                if (jobj.has("RSx6") && !jobj.isNull("RSx6")) {
                    _rSx6 = jobj.getDouble("RSx6");
                }
                if (jobj.has("RSxH1") && !jobj.isNull("RSxH1")) {
                    _rSxH1 = jobj.getDouble("RSxH1");
                }
                if (jobj.has("RSxH2") && !jobj.isNull("RSxH2")) {
                    _rSxH2 = jobj.getDouble("RSxH2");
                }
                if (jobj.has("Carpet") && !jobj.isNull("Carpet")) {
                    _carpet = jobj.getDouble("Carpet");
                }
                if (jobj.has("NSE") && !jobj.isNull("NSE")) {
                    _nSE = jobj.getDouble("NSE");
                }
                if (jobj.has("IRDx1") && !jobj.isNull("IRDx1")) {
                    _iRDx1 = jobj.getDouble("IRDx1");
                }
                if (jobj.has("IRDx2") && !jobj.isNull("IRDx2")) {
                    _iRDx2 = jobj.getDouble("IRDx2");
                }
                if (jobj.has("gHF") && !jobj.isNull("gHF")) {
                    _gHF = jobj.getDouble("gHF");
                }
                if (jobj.has("RMSAcceleration") && !jobj.isNull("RMSAcceleration")) {
                    _rMSAcceleration = jobj.getDouble("RMSAcceleration");
                }
                if (jobj.has("RMSVelocity") && !jobj.isNull("RMSVelocity")) {
                    _rMSVelocity = jobj.getDouble("RMSVelocity");
                }
                if (jobj.has("RMSDemodulation") && !jobj.isNull("RMSDemodulation")) {
                    _rMSDemodulation = jobj.getDouble("RMSDemodulation");
                }
                if (jobj.has("Comment") && !jobj.isNull("Comment")) {
                    _comment = jobj.getString("Comment");
                }
                if (jobj.has("CollectedOn") && !jobj.isNull("CollectedOn")) {
                    // CollectedOn is read as epoch milliseconds. For example, 1000 yields a Date
                    // one second after the epoch.
                    _collectedOn = new Date(jobj.getLong("CollectedOn"));
                }
                if (jobj.has("CollectedBy") && !jobj.isNull("CollectedBy")) {
                    _collectedBy = jobj.getString("CollectedBy");
                }
                if (jobj.has("APeakFrequency") && !jobj.isNull("APeakFrequency")) {
                    _aPeakFrequency = jobj.getDouble("APeakFrequency");
                }
                if (jobj.has("AClasificationDesc") && !jobj.isNull("AClasificationDesc")) {
                    _aClasificationDesc = jobj.getString("AClasificationDesc");
                }
                if (jobj.has("AClasificationColor") && !jobj.isNull("AClasificationColor")) {
                    _aClasificationColor = jobj.getString("AClasificationColor");
                }
                if (jobj.has("VPeakFrequency") && !jobj.isNull("VPeakFrequency")) {
                    _vPeakFrequency = jobj.getDouble("VPeakFrequency");
                }
                if (jobj.has("VClasificationDesc") && !jobj.isNull("VClasificationDesc")) {
                    _vClasificationDesc = jobj.getString("VClasificationDesc");
                }
                if (jobj.has("VClasificationColor") && !jobj.isNull("VClasificationColor")) {
                    _vClasificationColor = jobj.getString("VClasificationColor");
                }
                if (jobj.has("DPeakFrequency") && !jobj.isNull("DPeakFrequency")) {
                    _dPeakFrequency = jobj.getDouble("DPeakFrequency");
                }
                if (jobj.has("DClasificationDesc") && !jobj.isNull("DClasificationDesc")) {
                    _dClasificationDesc = jobj.getString("DClasificationDesc");
                }
                if (jobj.has("DClasificationColor") && !jobj.isNull("DClasificationColor")) {
                    _dClasificationColor = jobj.getString("DClasificationColor");
                }
                // These trailing keys are not data columns. They restore the inherited sync state
                // through TheModel's setters, and a missing key leaves that state as it was.
                if (jobj.has("RowVer") && !jobj.isNull("RowVer")) {
                    setRowVer(jobj.getLong("RowVer"));
                }
                if (jobj.has("isChanged") && !jobj.isNull("isChanged")) {
                    setChanged(jobj.getBoolean("isChanged"));
                }
                if (jobj.has("isDeleted") && !jobj.isNull("isDeleted")) {
                    setDeleted(jobj.getBoolean("isDeleted"));
                }
                if (jobj.has("isNew") && !jobj.isNull("isNew")) {
                    setNew(jobj.getBoolean("isNew"));
                }
                if (jobj.has("oldId") && !jobj.isNull("oldId")) {
                    setOldId(jobj.getInt("oldId"));
                }
            } catch (JSONException ex) {
                AppTools.logError(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Mirrors the JSONObject constructor using Jackson 1.x nodes. has() checks that the key is
     * present, and path(...).isNull() rejects an explicit JSON null. Jackson's typed getters do
     * not throw on a type mismatch. getIntValue and getDoubleValue return 0 and getTextValue
     * returns null for a node of the wrong kind, so a string under a Double key becomes 0.0 here,
     * where the org.json path would coerce or throw. The catch takes any Exception, so a failure
     * part-way again leaves the later fields unset.
     */
    public VibValueModel(JsonNode jobj) {
        if (jobj != null) {
            try {
                if (jobj.has("VibValueID") && !jobj.path("VibValueID").isNull()) {
                    _vibValueID = jobj.path("VibValueID").getIntValue();
                }
                if (jobj.has("ParameterValueInstanceID") && !jobj.path("ParameterValueInstanceID").isNull()) {
                    _parameterValueInstanceID = jobj.path("ParameterValueInstanceID").getIntValue();
                }
                if (jobj.has("RouteStructureTaskParameterID") && !jobj.path("RouteStructureTaskParameterID").isNull()) {
                    _routeStructureTaskParameterID = jobj.path("RouteStructureTaskParameterID").getIntValue();
                }
                if (jobj.has("DCOffset") && !jobj.path("DCOffset").isNull()) {
                    _dCOffset = jobj.path("DCOffset").getDoubleValue();
                }
                if (jobj.has("ISO") && !jobj.path("ISO").isNull()) {
                    _iSO = jobj.path("ISO").getDoubleValue();
                }
                if (jobj.has("RSx1") && !jobj.path("RSx1").isNull()) {
                    _rSx1 = jobj.path("RSx1").getDoubleValue();
                }
                if (jobj.has("RSx2") && !jobj.path("RSx2").isNull()) {
                    _rSx2 = jobj.path("RSx2").getDoubleValue();
                }
                if (jobj.has("RSx4") && !jobj.path("RSx4").isNull()) {
                    _rSx4 = jobj.path("RSx4").getDoubleValue();
                }
                if (jobj.has("RSx5") && !jobj.path("RSx5").isNull()) {
                    _rSx5 = jobj.path("RSx5").getDoubleValue();
                }
                if (jobj.has("RSx6") && !jobj.path("RSx6").isNull()) {
                    _rSx6 = jobj.path("RSx6").getDoubleValue();
                }
                if (jobj.has("RSxH1") && !jobj.path("RSxH1").isNull()) {
                    _rSxH1 = jobj.path("RSxH1").getDoubleValue();
                }
                if (jobj.has("RSxH2") && !jobj.path("RSxH2").isNull()) {
                    _rSxH2 = jobj.path("RSxH2").getDoubleValue();
                }
                if (jobj.has("Carpet") && !jobj.path("Carpet").isNull()) {
                    _carpet = jobj.path("Carpet").getDoubleValue();
                }
                if (jobj.has("NSE") && !jobj.path("NSE").isNull()) {
                    _nSE = jobj.path("NSE").getDoubleValue();
                }
                if (jobj.has("IRDx1") && !jobj.path("IRDx1").isNull()) {
                    _iRDx1 = jobj.path("IRDx1").getDoubleValue();
                }
                if (jobj.has("IRDx2") && !jobj.path("IRDx2").isNull()) {
                    _iRDx2 = jobj.path("IRDx2").getDoubleValue();
                }
                if (jobj.has("gHF") && !jobj.path("gHF").isNull()) {
                    _gHF = jobj.path("gHF").getDoubleValue();
                }
                if (jobj.has("RMSAcceleration") && !jobj.path("RMSAcceleration").isNull()) {
                    _rMSAcceleration = jobj.path("RMSAcceleration").getDoubleValue();
                }
                if (jobj.has("RMSVelocity") && !jobj.path("RMSVelocity").isNull()) {
                    _rMSVelocity = jobj.path("RMSVelocity").getDoubleValue();
                }
                if (jobj.has("RMSDemodulation") && !jobj.path("RMSDemodulation").isNull()) {
                    _rMSDemodulation = jobj.path("RMSDemodulation").getDoubleValue();
                }
                if (jobj.has("Comment") && !jobj.path("Comment").isNull()) {
                    // getTextValue returns null for a numeric node, so a numeric Comment ends up
                    // as null rather than as its text.
                    _comment = jobj.path("Comment").getTextValue();
                }
                if (jobj.has("CollectedOn") && !jobj.path("CollectedOn").isNull()) {
                    // A numeric node gives epoch milliseconds. A textual value gives 0, which
                    // produces a Date at the epoch rather than null.
                    _collectedOn = new Date(jobj.path("CollectedOn").getLongValue());
                }
                if (jobj.has("CollectedBy") && !jobj.path("CollectedBy").isNull()) {
                    _collectedBy = jobj.path("CollectedBy").getTextValue();
                }
                if (jobj.has("APeakFrequency") && !jobj.path("APeakFrequency").isNull()) {
                    _aPeakFrequency = jobj.path("APeakFrequency").getDoubleValue();
                }
                if (jobj.has("AClasificationDesc") && !jobj.path("AClasificationDesc").isNull()) {
                    _aClasificationDesc = jobj.path("AClasificationDesc").getTextValue();
                }
                if (jobj.has("AClasificationColor") && !jobj.path("AClasificationColor").isNull()) {
                    _aClasificationColor = jobj.path("AClasificationColor").getTextValue();
                }
                if (jobj.has("VPeakFrequency") && !jobj.path("VPeakFrequency").isNull()) {
                    _vPeakFrequency = jobj.path("VPeakFrequency").getDoubleValue();
                }
                if (jobj.has("VClasificationDesc") && !jobj.path("VClasificationDesc").isNull()) {
                    _vClasificationDesc = jobj.path("VClasificationDesc").getTextValue();
                }
                if (jobj.has("VClasificationColor") && !jobj.path("VClasificationColor").isNull()) {
                    _vClasificationColor = jobj.path("VClasificationColor").getTextValue();
                }
                if (jobj.has("DPeakFrequency") && !jobj.path("DPeakFrequency").isNull()) {
                    _dPeakFrequency = jobj.path("DPeakFrequency").getDoubleValue();
                }
                if (jobj.has("DClasificationDesc") && !jobj.path("DClasificationDesc").isNull()) {
                    _dClasificationDesc = jobj.path("DClasificationDesc").getTextValue();
                }
                if (jobj.has("DClasificationColor") && !jobj.path("DClasificationColor").isNull()) {
                    _dClasificationColor = jobj.path("DClasificationColor").getTextValue();
                }
                if (jobj.has("RowVer") && !jobj.path("RowVer").isNull()) {
                    // Same bookkeeping keys as the JSONObject constructor, read with the matching
                    // Jackson getters.
                    setRowVer(jobj.path("RowVer").getLongValue());
                }
                if (jobj.has("isChanged") && !jobj.path("isChanged").isNull()) {
                    setChanged(jobj.path("isChanged").getBooleanValue());
                }
                if (jobj.has("isDeleted") && !jobj.path("isDeleted").isNull()) {
                    setDeleted(jobj.path("isDeleted").getBooleanValue());
                }
                if (jobj.has("isNew") && !jobj.path("isNew").isNull()) {
                    setNew(jobj.path("isNew").getBooleanValue());
                }
                if (jobj.has("oldId") && !jobj.path("oldId").isNull()) {
                    setOldId(jobj.path("oldId").getIntValue());
                }
            } catch (Exception ex) {
                AppTools.logError(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field on only one side shifts every later read and garbles the object. Each AppTools reader
     * (Int, Double, String, Date) must also match the writer used for that field. Only the new,
     * changed and deleted flags travel in the parcel. RowVer and oldId are not read here, and
     * mColumnsCache stays null.
     */
    public VibValueModel(Parcel in) {
        _vibValueID = in.readInt();
        // Uses the nullable reader because this ID is an Integer, while the IDs on either side use
        // plain readInt to match writeInt.
        _parameterValueInstanceID = AppTools.readNullableInt(in);
        _routeStructureTaskParameterID = in.readInt();
        _dCOffset = AppTools.readNullableDouble(in);
        _iSO = AppTools.readNullableDouble(in);
        _rSx1 = AppTools.readNullableDouble(in);
        _rSx2 = AppTools.readNullableDouble(in);
        _rSx4 = AppTools.readNullableDouble(in);
        _rSx5 = AppTools.readNullableDouble(in);
        _rSx6 = AppTools.readNullableDouble(in);
        _rSxH1 = AppTools.readNullableDouble(in);
        _rSxH2 = AppTools.readNullableDouble(in);
        _carpet = AppTools.readNullableDouble(in);
        _nSE = AppTools.readNullableDouble(in);
        _iRDx1 = AppTools.readNullableDouble(in);
        _iRDx2 = AppTools.readNullableDouble(in);
        _gHF = AppTools.readNullableDouble(in);
        _rMSAcceleration = AppTools.readNullableDouble(in);
        _rMSVelocity = AppTools.readNullableDouble(in);
        _rMSDemodulation = AppTools.readNullableDouble(in);
        _comment = AppTools.readNullableString(in);
        _collectedOn = AppTools.readNullableDate(in);
        _collectedBy = AppTools.readNullableString(in);
        _aPeakFrequency = AppTools.readNullableDouble(in);
        _aClasificationDesc = AppTools.readNullableString(in);
        _aClasificationColor = AppTools.readNullableString(in);
        _vPeakFrequency = AppTools.readNullableDouble(in);
        _vClasificationDesc = AppTools.readNullableString(in);
        _vClasificationColor = AppTools.readNullableString(in);
        _dPeakFrequency = AppTools.readNullableDouble(in);
        _dClasificationDesc = AppTools.readNullableString(in);
        _dClasificationColor = AppTools.readNullableString(in);
        // The flags come as three bytes in the order new, changed, deleted. Only a byte equal to 1
        // counts as true.
        setNew(in.readByte() == 1);
        setChanged(in.readByte() == 1);
        setDeleted(in.readByte() == 1);
    }

    /* Cursor Constructor */
    public VibValueModel(Cursor cur, ColumnIndexCache mCache) {
        // Sharing the caller's cache lets a loop over many rows of one cursor reuse the same index
        // lookups. The cache must have been built for the same cursor, and this model keeps a
        // reference to it.
        this.mColumnsCache = mCache;
        loadFromCursor(cur);
    }

    /* Cursor Constructor */
    public VibValueModel(Cursor cur) {
        // Builds a cache for this cursor, uses it for one load, then calls clear() on it. For
        // loops over many rows, the two-argument constructor avoids creating a new cache for each
        // row.
        mColumnsCache = new ColumnIndexCache(cur);
        loadFromCursor(cur);
        mColumnsCache.clear();
    }

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a valid row
     * first. Every Fields column, plus isChanged, isDeleted, isNew, RowVer and oldId, must be in
     * the query's projection, because each is looked up by name through mColumnsCache. Nullable
     * columns are tested with isNull and explicitly set to null when empty, which also overwrites
     * any earlier value. The two int IDs and the bookkeeping columns are read without a null
     * check.
     */
    private void loadFromCursor(Cursor cur) {
        // Android documents getInt on a SQL NULL as implementation-defined, so this column is
        // expected to always hold a value.
        _vibValueID = cur.getInt(mColumnsCache.getColumnIndex(cur, Fields.VibValueID));
        // The index is looked up twice per nullable column, once for the null test and once for
        // the read, which is why the lookups go through the cache.
        if (cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.ParameterValueInstanceID))) {
            _parameterValueInstanceID = null;
        } else {
            _parameterValueInstanceID = cur.getInt(mColumnsCache.getColumnIndex(cur, Fields.ParameterValueInstanceID));
        }
        _routeStructureTaskParameterID = cur.getInt(mColumnsCache.getColumnIndex(cur, Fields.RouteStructureTaskParameterID));
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.DCOffset))) {
            _dCOffset = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.DCOffset));
        } else {
            _dCOffset = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.ISO))) {
            _iSO = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.ISO));
        } else {
            _iSO = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.RSx1))) {
            _rSx1 = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.RSx1));
        } else {
            _rSx1 = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.RSx2))) {
            _rSx2 = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.RSx2));
        } else {
            _rSx2 = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.RSx4))) {
            _rSx4 = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.RSx4));
        } else {
            _rSx4 = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.RSx5))) {
            _rSx5 = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.RSx5));
        } else {
            _rSx5 = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.RSx6))) {
            _rSx6 = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.RSx6));
        } else {
            _rSx6 = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.RSxH1))) {
            _rSxH1 = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.RSxH1));
        } else {
            _rSxH1 = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.RSxH2))) {
            _rSxH2 = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.RSxH2));
        } else {
            _rSxH2 = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.Carpet))) {
            _carpet = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.Carpet));
        } else {
            _carpet = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.NSE))) {
            _nSE = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.NSE));
        } else {
            _nSE = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.IRDx1))) {
            _iRDx1 = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.IRDx1));
        } else {
            _iRDx1 = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.IRDx2))) {
            _iRDx2 = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.IRDx2));
        } else {
            _iRDx2 = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.gHF))) {
            _gHF = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.gHF));
        } else {
            _gHF = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.RMSAcceleration))) {
            _rMSAcceleration = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.RMSAcceleration));
        } else {
            _rMSAcceleration = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.RMSVelocity))) {
            _rMSVelocity = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.RMSVelocity));
        } else {
            _rMSVelocity = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.RMSDemodulation))) {
            _rMSDemodulation = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.RMSDemodulation));
        } else {
            _rMSDemodulation = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.Comment))) {
            _comment = cur.getString(mColumnsCache.getColumnIndex(cur, Fields.Comment));
        } else {
            _comment = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.CollectedOn))) {
            // The column holds epoch milliseconds as an integer. A stored 0 gives a Date at the
            // epoch, not null, and toJSON later omits such a date.
            _collectedOn = new Date(cur.getLong(mColumnsCache.getColumnIndex(cur, Fields.CollectedOn)));
        } else {
            _collectedOn = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.CollectedBy))) {
            _collectedBy = cur.getString(mColumnsCache.getColumnIndex(cur, Fields.CollectedBy));
        } else {
            _collectedBy = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.APeakFrequency))) {
            _aPeakFrequency = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.APeakFrequency));
        } else {
            _aPeakFrequency = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.AClasificationDesc))) {
            _aClasificationDesc = cur.getString(mColumnsCache.getColumnIndex(cur, Fields.AClasificationDesc));
        } else {
            _aClasificationDesc = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.AClasificationColor))) {
            _aClasificationColor = cur.getString(mColumnsCache.getColumnIndex(cur, Fields.AClasificationColor));
        } else {
            _aClasificationColor = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.VPeakFrequency))) {
            _vPeakFrequency = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.VPeakFrequency));
        } else {
            _vPeakFrequency = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.VClasificationDesc))) {
            _vClasificationDesc = cur.getString(mColumnsCache.getColumnIndex(cur, Fields.VClasificationDesc));
        } else {
            _vClasificationDesc = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.VClasificationColor))) {
            _vClasificationColor = cur.getString(mColumnsCache.getColumnIndex(cur, Fields.VClasificationColor));
        } else {
            _vClasificationColor = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.DPeakFrequency))) {
            _dPeakFrequency = cur.getDouble(mColumnsCache.getColumnIndex(cur, Fields.DPeakFrequency));
        } else {
            _dPeakFrequency = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.DClasificationDesc))) {
            _dClasificationDesc = cur.getString(mColumnsCache.getColumnIndex(cur, Fields.DClasificationDesc));
        } else {
            _dClasificationDesc = null;
        }
        if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.DClasificationColor))) {
            _dClasificationColor = cur.getString(mColumnsCache.getColumnIndex(cur, Fields.DClasificationColor));
        } else {
            _dClasificationColor = null;
        }
        // Any integer above zero counts as true: 1 or 2 give true, while 0 or -1 give false.
        setChanged((cur.getInt(mColumnsCache.getColumnIndex(cur, "isChanged")) > 0) ? true : false);
        setDeleted((cur.getInt(mColumnsCache.getColumnIndex(cur, "isDeleted")) > 0) ? true : false);
        setNew((cur.getInt(mColumnsCache.getColumnIndex(cur, "isNew")) > 0) ? true : false);
        // Unlike the parcel, the cursor restores RowVer, as a long, and oldId, as an int.
        setRowVer(cur.getLong(mColumnsCache.getColumnIndex(cur, "RowVer")));
        setOldId(cur.getInt(mColumnsCache.getColumnIndex(cur, "oldId")));
    }

    /**
     * Returning 0 declares that the parcel written by writeToParcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Setters store the argument without checks. Passing null clears an optional value, and toJSON
     * then leaves that key out.
     */
    public void setAClasificationColor(String _AClasificationColor) {
        this._aClasificationColor = _AClasificationColor;
    }

    public void setAClasificationDesc(String _AClasificationDesc) {
        this._aClasificationDesc = _AClasificationDesc;
    }

    public void setAPeakFrequency(Double _APeakFrequency) {
        this._aPeakFrequency = _APeakFrequency;
    }

    public void setCarpet(Double _Carpet) {
        this._carpet = _Carpet;
    }

    public void setCollectedBy(String _CollectedBy) {
        this._collectedBy = _CollectedBy;
    }

    public void setCollectedOn(Date _CollectedOn) {
        this._collectedOn = _CollectedOn;
    }

    public void setComment(String _Comment) {
        this._comment = _Comment;
    }

    public void setDCOffset(Double _DCOffset) {
        this._dCOffset = _DCOffset;
    }

    public void setDClasificationColor(String _DClasificationColor) {
        this._dClasificationColor = _DClasificationColor;
    }

    public void setDClasificationDesc(String _DClasificationDesc) {
        this._dClasificationDesc = _DClasificationDesc;
    }

    public void setDPeakFrequency(Double _DPeakFrequency) {
        this._dPeakFrequency = _DPeakFrequency;
    }

    public void setIRDx1(Double _IRDx1) {
        this._iRDx1 = _IRDx1;
    }

    public void setIRDx2(Double _IRDx2) {
        this._iRDx2 = _IRDx2;
    }

    public void setISO(Double _ISO) {
        this._iSO = _ISO;
    }

    public void setNSE(Double _NSE) {
        this._nSE = _NSE;
    }

    public void setParameterValueInstanceID(Integer _ParameterValueInstanceID) {
        this._parameterValueInstanceID = _ParameterValueInstanceID;
    }

    public void setRMSAcceleration(Double _RMSAcceleration) {
        this._rMSAcceleration = _RMSAcceleration;
    }

    public void setRMSDemodulation(Double _RMSDemodulation) {
        this._rMSDemodulation = _RMSDemodulation;
    }

    public void setRMSVelocity(Double _RMSVelocity) {
        this._rMSVelocity = _RMSVelocity;
    }

    public void setRSx1(Double _RSx1) {
        this._rSx1 = _RSx1;
    }

    public void setRSx2(Double _RSx2) {
        this._rSx2 = _RSx2;
    }

    public void setRSx4(Double _RSx4) {
        this._rSx4 = _RSx4;
    }

    public void setRSx5(Double _RSx5) {
        this._rSx5 = _RSx5;
    }

    public void setRSx6(Double _RSx6) {
        this._rSx6 = _RSx6;
    }

    public void setRSxH1(Double _RSxH1) {
        this._rSxH1 = _RSxH1;
    }

    public void setRSxH2(Double _RSxH2) {
        this._rSxH2 = _RSxH2;
    }

    /**
     * Takes a primitive, so this ID cannot be cleared to null; 0 serves as the unset value, and
     * setVibValueID works the same way.
     */
    public void setRouteStructureTaskParameterID(int _RouteStructureTaskParameterID) {
        this._routeStructureTaskParameterID = _RouteStructureTaskParameterID;
    }

    public void setVClasificationColor(String _VClasificationColor) {
        this._vClasificationColor = _VClasificationColor;
    }

    public void setVClasificationDesc(String _VClasificationDesc) {
        this._vClasificationDesc = _VClasificationDesc;
    }

    public void setVPeakFrequency(Double _VPeakFrequency) {
        this._vPeakFrequency = _VPeakFrequency;
    }

    public void setVibValueID(int _VibValueID) {
        this._vibValueID = _VibValueID;
    }

    public void setgHF(Double _gHF) {
        this._gHF = _gHF;
    }

    /**
     * putOpt skips null values, so an absent optional field is left out entirely instead of being
     * written as JSON null. The JSONObject constructor treats the missing key as absent, so nulls
     * stay null across a round trip. The bookkeeping flags, RowVer and oldId use put and are
     * always written. If any put throws, the error is logged and the object is still returned,
     * holding only the keys added before the failure. For example, org.json rejects NaN and
     * infinite numbers, so a NaN in RMSVelocity leaves out RMSDemodulation and everything after
     * it.
     */
    public JSONObject toJSON() {
        JSONObject jobj = new JSONObject();
        try {
            // VibValueID is a primitive, so putOpt always writes it, as 0 when it was never set.
            jobj.putOpt("VibValueID", getVibValueID());
            // Reads the field directly instead of through the getter. Since it is an Integer, a
            // null drops the key just like the getter-based entries.
            jobj.putOpt("ParameterValueInstanceID", _parameterValueInstanceID);
            jobj.putOpt("RouteStructureTaskParameterID", getRouteStructureTaskParameterID());
            jobj.putOpt("DCOffset", getDCOffset());
            jobj.putOpt("ISO", getISO());
            jobj.putOpt("RSx1", getRSx1());
            jobj.putOpt("RSx2", getRSx2());
            jobj.putOpt("RSx4", getRSx4());
            jobj.putOpt("RSx5", getRSx5());
            jobj.putOpt("RSx6", getRSx6());
            jobj.putOpt("RSxH1", getRSxH1());
            jobj.putOpt("RSxH2", getRSxH2());
            jobj.putOpt("Carpet", getCarpet());
            jobj.putOpt("NSE", getNSE());
            jobj.putOpt("IRDx1", getIRDx1());
            jobj.putOpt("IRDx2", getIRDx2());
            jobj.putOpt("gHF", getgHF());
            jobj.putOpt("RMSAcceleration", getRMSAcceleration());
            jobj.putOpt("RMSVelocity", getRMSVelocity());
            jobj.putOpt("RMSDemodulation", getRMSDemodulation());
            jobj.putOpt("Comment", getComment());
            // Writes a date as epoch milliseconds only when it lies after the epoch. A Date at 0
            // or earlier is left out like null, so it comes back as null after a JSON round trip.
            // For example, getTime() of 1500 writes 1500, while 0 writes nothing.
            jobj.putOpt("CollectedOn", ((getCollectedOn() != null) && (getCollectedOn().getTime() > 0)) ? getCollectedOn().getTime() : null);
            jobj.putOpt("CollectedBy", getCollectedBy());
            jobj.putOpt("APeakFrequency", getAPeakFrequency());
            jobj.putOpt("AClasificationDesc", getAClasificationDesc());
            jobj.putOpt("AClasificationColor", getAClasificationColor());
            jobj.putOpt("VPeakFrequency", getVPeakFrequency());
            jobj.putOpt("VClasificationDesc", getVClasificationDesc());
            jobj.putOpt("VClasificationColor", getVClasificationColor());
            jobj.putOpt("DPeakFrequency", getDPeakFrequency());
            jobj.putOpt("DClasificationDesc", getDClasificationDesc());
            jobj.putOpt("DClasificationColor", getDClasificationColor());
            // put is used here because these primitives are never null, so the four bookkeeping
            // keys and oldId always appear in the output.
            jobj.put("isChanged", isChanged());
            jobj.put("isNew", isNew());
            jobj.put("isDeleted", isDeleted());
            jobj.put("RowVer", getRowVer());
            jobj.put("oldId", getOldId());
        } catch (JSONException ex) {
            AppTools.logError(ex);
            ex.printStackTrace();
        }
        return jobj;
    }

    /**
     * Carries only the primary ID and RowVer. VibValueID is a primitive, so it is always written,
     * as 0 when unset. Feeding this object to the JSONObject constructor gives a model with just
     * these two values and every measurement null.
     */
    public JSONObject toJSONOnlyIDs() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.putOpt("VibValueID", getVibValueID());
            jobj.put("RowVer", getRowVer());
        } catch (JSONException ex) {
            AppTools.logError(ex);
            ex.printStackTrace();
        }
        return jobj;
    }

    /**
     * Writes in the exact sequence the Parcel constructor reads. The two int IDs use plain
     * writeInt, and every other field uses an AppTools nullable writer paired with the matching
     * reader. The flags argument is not consulted, and RowVer, oldId and the column cache are not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_vibValueID);
        AppTools.writeNullableInt(dest, _parameterValueInstanceID);
        dest.writeInt(_routeStructureTaskParameterID);
        AppTools.writeNullableDouble(dest, _dCOffset);
        AppTools.writeNullableDouble(dest, _iSO);
        AppTools.writeNullableDouble(dest, _rSx1);
        AppTools.writeNullableDouble(dest, _rSx2);
        AppTools.writeNullableDouble(dest, _rSx4);
        AppTools.writeNullableDouble(dest, _rSx5);
        AppTools.writeNullableDouble(dest, _rSx6);
        AppTools.writeNullableDouble(dest, _rSxH1);
        AppTools.writeNullableDouble(dest, _rSxH2);
        AppTools.writeNullableDouble(dest, _carpet);
        AppTools.writeNullableDouble(dest, _nSE);
        AppTools.writeNullableDouble(dest, _iRDx1);
        AppTools.writeNullableDouble(dest, _iRDx2);
        AppTools.writeNullableDouble(dest, _gHF);
        AppTools.writeNullableDouble(dest, _rMSAcceleration);
        AppTools.writeNullableDouble(dest, _rMSVelocity);
        AppTools.writeNullableDouble(dest, _rMSDemodulation);
        AppTools.writeNullableString(dest, _comment);
        // The Date goes through its own AppTools writer, matched by readNullableDate at the same
        // position in the Parcel constructor.
        AppTools.writeNullableDate(dest, _collectedOn);
        AppTools.writeNullableString(dest, _collectedBy);
        AppTools.writeNullableDouble(dest, _aPeakFrequency);
        AppTools.writeNullableString(dest, _aClasificationDesc);
        AppTools.writeNullableString(dest, _aClasificationColor);
        AppTools.writeNullableDouble(dest, _vPeakFrequency);
        AppTools.writeNullableString(dest, _vClasificationDesc);
        AppTools.writeNullableString(dest, _vClasificationColor);
        AppTools.writeNullableDouble(dest, _dPeakFrequency);
        AppTools.writeNullableString(dest, _dClasificationDesc);
        AppTools.writeNullableString(dest, _dClasificationColor);
        // The three flags go last as single bytes, 1 for true and 0 for false, in the order new,
        // changed, deleted that the Parcel constructor reads.
        dest.writeByte((byte) (isNew() ? 1 : 0));
        dest.writeByte((byte) (isChanged() ? 1 : 0));
        dest.writeByte((byte) (isDeleted() ? 1 : 0));
    }
}
