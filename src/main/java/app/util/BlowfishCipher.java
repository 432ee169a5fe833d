package app.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class BlowfishCipher {

    /**
     * Decrypt encrypted data with a given key.
     * @param key     The key used for decrypting the data.
     * @param encrypt The encrypted data.
     * @return the decrypted content as a String object.
     *
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String decrypt(String key, byte[] encrypt) throws
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        byte[] decryptedValue = cipher.doFinal(encrypt);
        return new String(decryptedValue);
    }

    /**
     * Decryption will be performed with the default encryption key defined
     * @param encrypted the encrypted data
     * @return the decrypted content as a String object
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String decryptWithDefaultKey(byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        return decrypt("BLOWFISH_KEY_PLACEHOLDER", encrypted);
    }

    /**
     * Encryption will be performed with the default encryption key defined
     * @param value the text to encrypt
     * @return the encrypted bytes
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] encryptWithDefaultKey(String value) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        return encrypt("BLOWFISH_KEY_PLACEHOLDER", value);
    }

    /**
     * Encrypt a text using Blowfish.
     * @param   key       Key for doing the encryption
     * @param   encrypt   The text to encrypt.
     * @return              The encrypted bytes.
     *
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] encrypt(String key,String encrypt)
            throws InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(encrypt.getBytes());
    }
}
