/*
 * Builds and creates per-account storage paths under the app's external files directory, laid out
 * as external/region/username/subfolder/, and looks up MIME types from file extensions. Usernames
 * are reduced to letters, digits and underscores before use. Each get*Directory method calls its
 * matching get*Path and then ensureDirectory, which throws if the directory can't be created.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import app.helpers.ActivityHelper;

public abstract class StorageUtils {

    /**
     * Throws an unchecked RuntimeException when the directory is missing and mkdirs fails. An
     * existing path that is a regular file passes through unchanged.
     */
    public static void ensureDirectory(File directory)
    {
        if (!directory.exists() && !directory.mkdirs()){
            throw new RuntimeException("Can't create directory: '" + directory.getPath() + "'");

        }

    }


    public static File getErrorsDirectory(Context context, String username)
    {
        String path = getErrorsPath(context, username);
        File dir = new File(path);
        ensureDirectory(dir);

        return dir;
    }


    public static File getMediaDirectory(Context context, String username)
    {
        String path = getMediaPath(context, username);
        File dir = new File(path);
        ensureDirectory(dir);

        return dir;
    }


    public static File getTempDirectory(Context context, String username)
    {
        String path = getTempPath(context, username);
        File dir = new File(path);
        ensureDirectory(dir);

        return dir;
    }


    public static File getVibDirectory(Context context, String username)
    {
        String path = getVibPath(context, username);
        final File dir = new File(path);
        ensureDirectory(dir);
        return dir;
    }


    public static String getErrorsPath(Context context, String username)
    {
        // Runs of any other characters collapse into a single underscore, so "a.b@c" becomes
        // "a_b_c". getBasePath repeats the step, which leaves an already cleaned name unchanged.
        username = username.replaceAll("[^a-zA-Z0-9]+","_");
        return (getBasePath(context, username) + "/errors/");
    }


    public static File getExternalDir(Context context)
    {
        // Can return null when shared storage is unavailable, and getBasePath calls getPath on the
        // result.
        return context.getExternalFilesDir(null);
    }


    public static String getMediaPath(Context context, String username)
    {
        username = username.replaceAll("[^a-zA-Z0-9]+","_");
        return (getBasePath(context, username) + "/media/");
    }


    /**
     * Tries the URL-based lookup first and falls back to the text after the last dot of the file
     * name; both return null for an unknown extension.
     */
    public static String getMimeType(File file)
    {
        String url = Uri.fromFile(file).toString();
        String mimeType = getMimeTypeFromUrl(url);

        if(mimeType == null || mimeType.isEmpty())
        {
            return getMimeTypeFromFileName(file);
        }
        return getMimeTypeFromUrl(url);
    }

    public static String getMimeTypeFromUrl(String url)
    {
        url = url.toLowerCase();

        // Gives an empty string rather than null when it finds no extension; the map lookup then
        // returns null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }


    public static String getMimeTypeFromFileName(File file)
    {
        // A name without a dot uses the whole name as the extension, so "README" is looked up as
        // "readme".
        return  MimeTypeMap.getSingleton().
                getMimeTypeFromExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase());
    }

    public static String getBasePath(Context context, String username)
    {
        ActivityHelper helper = new ActivityHelper(context);
        String region = helper.getServerType();

        // Region "AU" shares the PROD directory, while other server types get a directory of their
        // own name. A null server type becomes the text "null" in the path.
        region = "AU".equals(region)?"PROD":region;
        username = username.replaceAll("[^a-zA-Z0-9]+","_");
        File externalFilesDir = getExternalDir(context);
        return  externalFilesDir.getPath() + "/" + region + "/" + username;
    }


    public static String getTempPath(Context context, String username)
    {
        username = username.replaceAll("[^a-zA-Z0-9]+","_");
        return  (getBasePath(context, username) + "/temp/");
    }


    public static String getVibPath(Context context, String username)
    {
        username = username.replaceAll("[^a-zA-Z0-9]+","_");
        return  (getBasePath(context, username) + "/vib/");
    }


    /**
     * Moves the file into targetDirectory under a random UUID name that keeps its extension, and
     * returns the new File. Returns null for a null or empty name or a missing file.
     * FileUtils.moveFile tries a rename, falls back to copy and delete, and throws if the
     * destination already exists.
     */
    public static File moveToDirectory(String fileName, File targetDirectory) throws IOException {
        if (fileName != null && !fileName.isEmpty())
        {
            File file = new File(fileName);
            if (!file.exists())
            {
                return null;
            }

            String extension = FilenameUtils.getExtension(fileName);                                // The extension without the dot.
            // A name without an extension gives a destination name that ends in a bare dot.
            File destination = new File(targetDirectory, UUID.randomUUID().toString() + "." + extension);
            Log.i("StorageUtils", String.format("Moving '%s' to '%s'", file.getPath(), destination.getPath()));

            FileUtils.moveFile(file, destination);

            return destination;
        }
        return null;
    }

}
