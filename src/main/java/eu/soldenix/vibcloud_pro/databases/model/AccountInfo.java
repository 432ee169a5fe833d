/*
 * Keeps three optional account values, a first-login date, an expiry date and a usage counter, and
 * converts them to and from an encrypted blob. The blob is a JSON object with the dates stored as
 * epoch milliseconds, encrypted and decrypted with BlowfishCipher's default key. The byte[]
 * constructor reverses encrypt, so encrypt's output can be passed back in to rebuild an object
 * with the same values. Fields holds the JSON key names that both directions share.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.BlowfishCipher;

public class AccountInfo {

    /**
     * Each value stays null until it is set or loaded. Null means the value is absent, not zero or
     * the epoch.
     */
    private Date        initialLoginDate    = null;
    private Date        expiryDate          = null;
    private Long        usageCounter        = null;



    public AccountInfo() {
    }

    /**
     * Throws instead of returning a partial object if the blob does not decrypt or the plain text
     * is not a JSON object. A key that is missing or holds JSON null leaves its field null. A
     * present value must be convertible to a long, or getLong throws JSONException.
     */
    public AccountInfo(byte[] blobValue) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {

        String decryptedValue = BlowfishCipher.decryptWithDefaultKey(blobValue);

        JSONObject jsonObject = new JSONObject(decryptedValue);


        if (jsonObject.has(Fields.InitialLoginDate) && !jsonObject.isNull(Fields.InitialLoginDate))
            this.initialLoginDate   = new Date(jsonObject.getLong(Fields.InitialLoginDate));

        if (jsonObject.has(Fields.ExpiryDate) && !jsonObject.isNull(Fields.ExpiryDate))
            this.expiryDate         = new Date(jsonObject.getLong(Fields.ExpiryDate));

        if (jsonObject.has(Fields.UsageCounter) && !jsonObject.isNull(Fields.UsageCounter))
            this.usageCounter       = jsonObject.getLong(Fields.UsageCounter);

    }

    public byte[] encrypt() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {

        JSONObject jsonObject = new JSONObject();


        // putOpt skips null values, so an unset field produces no key at all. The constructor's
        // has checks then turn the missing key back into null.
        jsonObject.putOpt(Fields.InitialLoginDate,  initialLoginDate != null? initialLoginDate.getTime(): null);
        jsonObject.putOpt(Fields.ExpiryDate,        expiryDate      != null? expiryDate.getTime()      : null);
        jsonObject.putOpt(Fields.UsageCounter,      usageCounter);


        return BlowfishCipher.encryptWithDefaultKey(jsonObject.toString());
    }


    /**
     * The private constants can still be read by AccountInfo because Fields is nested inside it;
     * code outside cannot use these key names.
     */
    public class Fields{
        private static final String InitialLoginDate        = "InitialLoginDate";
        private static final String ExpiryDate              = "ExpiryDate";
        private static final String UsageCounter            = "UsageCounter";

        private Fields() {
        }
    }


    public Date getExpiryDate() {
        return expiryDate;
    }

    public Date getInitialLoginDate() {
        return initialLoginDate;
    }

    public Long getUsageCounter() {
        return usageCounter;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setInitialLoginDate(Date initialLoginDate) {
        this.initialLoginDate = initialLoginDate;
    }

    public void setUsageCounter(Long usageCounter) {
        this.usageCounter = usageCounter;
    }
}
