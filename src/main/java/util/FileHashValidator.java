package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks a downloaded file against the hash the server gave for it: SHA-256 of the file's bytes,
 * written as 64 hex digits.
 */
public abstract class FileHashValidator {

    public static boolean validateHash(String hash, File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        }
        return String.format("%064x", new BigInteger(1, digest.digest())).equalsIgnoreCase(hash);
    }
}
