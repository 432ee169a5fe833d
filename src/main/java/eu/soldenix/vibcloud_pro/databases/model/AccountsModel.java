/*
 * Represents one stored account row and carries it between three forms: a database Cursor row, an
 * Android Parcel and a JSONObject. The names in Fields serve as cursor columns and JSON keys, and
 * through getProjection they also form the list of columns to query. Password, PIN and access
 * token stay raw bytes in the model and are Base64-encoded only in JSON. accountInfo is decrypted
 * into an AccountInfo when loaded and encrypted again by writeToParcel and toJSON. writeToParcel
 * and the Parcel constructor must handle the same values in the same order.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import app.util.Base64Codec;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import app.util.ColumnIndexCache;
import app.util.AppTools;

public class AccountsModel implements Parcelable {

    /**
     * These constants are both column names and JSON keys. getProjection collects every String
     * field declared here, so adding a constant also adds a column to the projection.
     */
    public static class Fields {

        public static final String Id 				    =  "_id"            ;
        public static final String InstancesID 			=  "instancesID"    ;
        public static final String Username 			=  "username"       ;
        public static final String Password 			=  "password"       ;
        public static final String PIN 			        =  "PIN"            ;
        public static final String LastSyncDate 	    =  "lastSyncDate"   ;
        public static final String AccessToken          =  "accessToken"    ;
        public static final String TokenType            =  "tokenType"      ;
        public static final String AccountInfo          =  "accountInfo"    ;
        public static final String ExpiresIn            =  "expiresIn"      ;
        public static final String IssuedOn             =  "issuedOn"       ;
        public static final String ExpiresOn            =  "expiresOn"      ;

    }

    private int         id;
    private int         instancesID;
    private String      username;
    private byte[]      password;
    private byte[]      PIN;
    private Date        lastSyncDate;
    private byte[]      accessToken;
    private String      tokenType;
    private AccountInfo accountInfo;
    private Integer     expiresIn;
    private Date        issuedOn;
    private Date        expiresOn;
    /**
     * Column indexes are looked up through this cache with getColumnIndex(cursor, name). It stays
     * null for objects built from a Parcel or with the no-argument constructor, since only cursor
     * loading uses it.
     */
    private ColumnIndexCache mColumnsCache;



    /**
     * Leaves password null, so setPassword must be called before writeToParcel, which reads
     * password.length.
     */
    public AccountsModel () {
        super();

        accountInfo     = null;
        password        = null;
    }

    public AccountsModel(Cursor cursor) {
        super();

        mColumnsCache = new ColumnIndexCache(cursor);

        loadFromCursor(cursor);
    }

    /**
     * Lets a caller pass one cache for many rows. A null cache is replaced by an empty
     * ColumnIndexCache, not by one built from this cursor.
     */
    public AccountsModel (Cursor cursor, ColumnIndexCache columnsCache) {
        super();
        if (columnsCache == null)
            mColumnsCache = new ColumnIndexCache();
        else
            mColumnsCache = columnsCache;

        loadFromCursor(cursor);
    }

    /**
     * Reads the row the cursor currently points at, so the cursor must already be on a valid row.
     * Nullable columns are tested with isNull first because getInt and getLong cannot return null,
     * so a null column would otherwise become a number.
     */
    private void loadFromCursor(Cursor cursor) {
        if (mColumnsCache == null)
            mColumnsCache = new ColumnIndexCache(cursor);

        id              = cursor.getInt         (mColumnsCache.getColumnIndex(cursor, Fields.Id                 ));
        instancesID     = cursor.getInt         (mColumnsCache.getColumnIndex(cursor, Fields.InstancesID        ));
        username        = cursor.getString      (mColumnsCache.getColumnIndex(cursor, Fields.Username           ));
        password        = cursor.getBlob        (mColumnsCache.getColumnIndex(cursor, Fields.Password           ));
        PIN             = cursor.getBlob        (mColumnsCache.getColumnIndex(cursor, Fields.PIN                ));

        // Example: a null column gives a null lastSyncDate, while a stored 1000 gives a Date one
        // second after the epoch.
        if (cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.LastSyncDate)))
            lastSyncDate = null;
        else
            lastSyncDate    = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.LastSyncDate)));


        if (cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.AccessToken)))
            accessToken = null;
        else
            accessToken     = cursor.getBlob        (mColumnsCache.getColumnIndex(cursor, Fields.AccessToken        ));


        // Unlike the other nullable columns, a null token type becomes the empty string, so a row
        // loaded from a cursor has a non-null tokenType.
        if (cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.TokenType       )))
            tokenType           = "";
        else
            tokenType           = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.TokenType       ));

        if (cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.ExpiresIn         )))
            expiresIn           = null;
        else
            expiresIn           =  cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.ExpiresIn         ));


        if (cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.IssuedOn          )))
            issuedOn           = null;
        else   
            issuedOn            =  new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.IssuedOn          )));

        if (cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.ExpiresOn         )))
            expiresOn           = null;
        else   
            expiresOn           =  new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.ExpiresOn         )));


        // A blob that fails to decrypt or parse is logged and leaves accountInfo null, so one bad
        // blob does not fail the whole row.
        if (cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.AccountInfo)))
            accountInfo = null;
        else
        {
            try
            {
                accountInfo     = new AccountInfo(cursor.getBlob(mColumnsCache.getColumnIndex(cursor, Fields.AccountInfo)));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                AppTools.logError(ex);
            }

        }

    }



    /**
     * Reads values in exactly the order writeToParcel writes them. A change on either side must be
     * made on the other too, or every later value is misread.
     */
    public AccountsModel(Parcel source) {

        id                      = source.readInt();
        instancesID             = source.readInt();

        username                = source.readString();

        // Each raw byte array is preceded by its own length int, so the array can be allocated at
        // the right size before readByteArray fills it.
        int lengthOfData        = source.readInt();
        password			    = new byte[lengthOfData];
        source.readByteArray(password);

        lengthOfData        = source.readInt();
        // Length 0 stands for both a null PIN and an empty PIN, so either one comes back as null.
        if (lengthOfData > 0) {
            PIN					= new byte[lengthOfData];
            source.readByteArray(PIN);
        }

        Long lastSyncDate	= AppTools.readNullableLong       (source);
        this.lastSyncDate    = null;
        if (lastSyncDate != null)
        {
            this.lastSyncDate   = new Date(lastSyncDate);
        }

        accessToken          = AppTools.readByteArray          (source);
        tokenType            = AppTools.readNullableString    (source);
        expiresIn            = AppTools.readNullableInt        (source);
        issuedOn            = AppTools.readNullableDate        (source);
        expiresOn            = AppTools.readNullableDate        (source);


        // The encrypted AccountInfo uses the same length-then-bytes layout. Length 0 means no data
        // follows, and accountInfo stays null.
        lengthOfData        = source.readInt();
        if (lengthOfData > 0) {
            byte[] accountInfoData = new byte[lengthOfData];
            source.readByteArray(accountInfoData);
            try
            {
                accountInfo     = new AccountInfo(accountInfoData);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                AppTools.logError(ex);
            }

        }

    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt           ( this.id                                    );
        dest.writeInt           ( this.instancesID                           );

        dest.writeString        ( this.username                              );

        // password must be non-null here, because its length is written in every case.
        dest.writeInt           ( this.password.length                      );
        dest.writeByteArray     ( this.password                             );
        // Example: a 4-byte PIN writes 4 and then the bytes, while a null PIN writes only 0 with
        // no array, which matches the length check in the Parcel constructor.
        int lengthOfData        = 0;
        if (this.PIN != null)
            lengthOfData        = this.PIN.length;

        dest.writeInt           ( lengthOfData                                 );
        if (lengthOfData > 0) {
            dest.writeByteArray     ( this.PIN                                 );
        }

        AppTools.writeNullableLong     ( dest, this.lastSyncDate != null? this.lastSyncDate.getTime(): null);

        AppTools.writeByteArray      ( dest, accessToken                            );
        AppTools.writeNullableString     ( dest, tokenType                              );
        AppTools.writeNullableInt     ( dest, expiresIn                              );
        AppTools.writeNullableDate      ( dest, issuedOn                               );
        AppTools.writeNullableDate      ( dest, expiresOn                                );
        

        // If encrypt throws, the error is logged and length 0 is written with no data. The reading
        // side then ends with accountInfo null, and the values before it still line up.
        byte[] accountInfoData = null;
        lengthOfData        = 0;
        if (accountInfo != null)
        {
            try
            {
                accountInfoData = accountInfo.encrypt();
                lengthOfData = accountInfoData.length;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                AppTools.logError(ex);
            }

        }
        dest.writeInt           ( lengthOfData                                 );
        if (accountInfoData != null) {
            dest.writeByteArray     ( accountInfoData                                 );
        }

    }



    /**
     *
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     *
     * @param id the id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     *
     * @return the instancesID
     */
    public int getInstancesID() {
        return instancesID;
    }

    /**
     *
     * @param instancesID the instancesID
     */
    public void setInstancesID(int instancesID) {
        this.instancesID = instancesID;
    }


    /**
     *
     * @return the username
     */
    public String getUsername() {
        // Returns the stored name lowercased with the default locale, while toJSON and
        // writeToParcel keep the stored case. A null username throws NullPointerException here.
        return username.toLowerCase();
    }

    /**
     *
     * @param username the username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     *
     * @return the password
     */
    public byte[] getPassword()
    {
        // Returns the stored array itself, so changing its contents changes this model.
        return password;
    }

    /**
     *
     * @param password the password to set
     */
    public void setPassword(byte[] password) {
        this.password = password;
    }

    /**
     *
     * @return the PIN
     */
    public byte[] getPIN()
    {
        return PIN;
    }

    /**
     *
     * @param PIN the PIN to set
     */
    public void setPIN(byte[] PIN) {
        this.PIN = PIN;
    }


    /**
     *
     * @return the lastSyncDate
     */
    public Date getLastSyncDate() {
        return lastSyncDate;
    }

    /**
     *
     * @param lastSyncDate the lastSyncDate to set
     */
    public void setLastSyncDate(Date lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    /**
     *
     * @return the accessToken
     */
    public byte[] getAccessToken() {
        return accessToken;
    }

    /**
     *
     * @param accessToken the accessToken to set
     */
    public void setAccessToken(byte[] accessToken) {
        this.accessToken = accessToken;
    }

    /**
     *
     * @return the tokenType
     */
    public String getTokenType() {
        return tokenType;
    }

    /**
     *
     * @param tokenType the tokenType to set
     */
    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }


    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public Date getIssuedOn() {
        return issuedOn;
    }

    public void setIssuedOn(Date issuedOn) {
        this.issuedOn = issuedOn;
    }

    public Date getExpiresOn() {
        return expiresOn;
    }

    public void setExpiresOn(Date expiresOn) {
        this.expiresOn = expiresOn;
    }


    /**
     * Byte fields are turned into strings with Base64Codec. Null or empty optional fields are
     * left out. On any exception the error is logged and the object built so far is returned, so
     * keys after the failing one are missing.
     */
    public JSONObject toJSON()
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put (Fields.Id			                ,this.id                                    );
            jsonObject.put (Fields.InstancesID		            ,this.instancesID                           );

            jsonObject.put (Fields.Username			            ,this.username                              );

            jsonObject.put (Fields.Password			            ,                new String(Base64Codec.encode(this.password)));
            if (this.PIN != null)
                jsonObject.put (Fields.PIN				            ,                new String(Base64Codec.encode(this.PIN)));

            // Stored as epoch milliseconds so that loadFromJSON can read it back with getLong
            if (this.lastSyncDate != null)
                jsonObject.put (Fields.LastSyncDate		            , this.lastSyncDate.getTime());

            // An empty access token or empty tokenType is left out just like a null one, so
            // loadFromJSON never gets it back.
            if (accessToken != null && accessToken.length > 0)
                jsonObject.put (Fields.AccessToken                  , new String(Base64Codec.encode(this.accessToken)));

            if (tokenType != null && !tokenType.isEmpty())
                jsonObject.put (Fields.TokenType                    , this.tokenType);

            if (expiresIn != null)
                jsonObject.put (Fields.ExpiresIn                  , this.expiresIn);

            // issuedOn and expiresOn are stored as epoch milliseconds, matching the getLong reads
            // in loadFromJSON.
            if (issuedOn != null)
                jsonObject.put (Fields.IssuedOn                  , this.issuedOn.getTime());

            if (expiresOn != null)
                jsonObject.put (Fields.ExpiresOn                  , this.expiresOn.getTime());

            if (accountInfo != null)
                jsonObject.put (Fields.AccountInfo                  , String.valueOf(Base64Codec.encode(this.accountInfo.encrypt())));


        } catch (Exception e) {
            e.printStackTrace();
            AppTools.logError(e);

        }
        return jsonObject;
    }

    /**
     * Merges into the current values: only keys that are present are applied. A key that toJSON
     * left out, such as a null date or an empty token, keeps whatever this object already held
     * instead of clearing it. A null object changes nothing. On an exception the error is logged;
     * fields read before the failing key are already updated and later ones are not.
     */
    public void loadFromJSON (JSONObject jsonObject)
    {
        if (jsonObject == null)
            return;
        try {
            if (jsonObject.has(Fields.Id))
                id		= jsonObject.getInt(Fields.Id);

            if (jsonObject.has(Fields.InstancesID))
                instancesID		= jsonObject.getInt(Fields.InstancesID);

            if (jsonObject.has(Fields.Username))
                username		= jsonObject.getString(Fields.Username);

            if (jsonObject.has(Fields.Password))
            {
                password		= Base64Codec.decode(jsonObject.getString(Fields.Password).toCharArray());
            }

            if (jsonObject.has(Fields.PIN))
            {
                PIN		= Base64Codec.decode(jsonObject.getString(Fields.PIN).toCharArray());
            }

            if (jsonObject.has(Fields.LastSyncDate))
                lastSyncDate		= new Date(jsonObject.getLong(Fields.LastSyncDate));

            if (jsonObject.has(Fields.AccessToken))
                accessToken		= Base64Codec.decode(jsonObject.getString(Fields.AccessToken).toCharArray());

            if (jsonObject.has(Fields.TokenType))
                tokenType		= jsonObject.getString(Fields.TokenType);

            if (jsonObject.has(Fields.ExpiresIn))
                expiresIn		= jsonObject.getInt(Fields.ExpiresIn);

            if (jsonObject.has(Fields.IssuedOn))
                issuedOn		= new Date(jsonObject.getLong(Fields.IssuedOn));

            if (jsonObject.has(Fields.ExpiresOn))
                expiresOn		= new Date(jsonObject.getLong(Fields.ExpiresOn));

            // Only this key is also checked for JSON null, so an explicit null leaves accountInfo
            // unchanged.
            if (jsonObject.has(Fields.AccountInfo) && !jsonObject.isNull(Fields.AccountInfo))
                accountInfo		= new AccountInfo(Base64Codec.decode(jsonObject.getString(Fields.AccountInfo).toCharArray()));


        } catch (Exception e) {
            e.printStackTrace();
            AppTools.logError(e);
        }

    }




    /**
     * Builds the column list by reflection over Fields: each declared field of type String is read
     * and kept unless it is null or empty. Fields declares twelve such constants, so all twelve
     * are returned. getDeclaredFields gives no fixed order, so callers should find columns by
     * name, not by position.
     */
    public String[] getProjection ()
    {
        // The fields are static, so field.get ignores this instance; it is only there to pass as
        // the argument.
        Fields dummy = new Fields  ();
        List<String> fieldsList = new ArrayList<>();

        Field[] fields = Fields.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                if (!field.getType().isAssignableFrom(String.class))
                    continue;

                String value = (String)field.get(dummy);
                if (value == null || value.isEmpty())
                    continue;

                fieldsList.add(value);

            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }

        }
        return fieldsList.toArray(new String[fieldsList.size()]);
    }



    /**
     * Android uses this to rebuild instances from a Parcel. createFromParcel hands off to the
     * Parcel constructor, so it depends on the same field order as writeToParcel.
     */
    public static final Creator<AccountsModel> CREATOR = new Creator<AccountsModel>() {

        @Override
        public AccountsModel[] newArray(int size) {
            return new AccountsModel[size];
        }

        @Override
        public AccountsModel createFromParcel(Parcel in) {
            return new AccountsModel(in);
        }

    };

}
