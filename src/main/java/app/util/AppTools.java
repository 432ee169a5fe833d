/*
 * Static helpers used across the app: paired Parcel writers and readers that put a one-byte null
 * mark before each optional value, a conversion of raw readings chosen by device type, image
 * downscaling with EXIF copying and rotation, helpers for temp files, recursive deletion and zip
 * extraction, and small UI helpers for the keyboard, snackbars and edge-to-edge insets. Each
 * writeNullableX must be read back by the matching readNullableX, in the same order, because the
 * mark byte decides whether a value follows it. resizeAndRotateImage writes its output into the
 * directory given by StorageUtils.getMediaDirectory and calls copyExifTags after each write.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Parcel;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.material.snackbar.Snackbar;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.ImageValueModel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;

import androidx.core.view.WindowCompat;

/**
 * Holds only static members, so callers use it through the class name.
 */
public abstract class AppTools {

    /**
     * Equals 2^64, the number of distinct 64-bit patterns; adding it to a negative signed long
     * held as a BigInteger gives that pattern's unsigned value, so -1 becomes 2^64 - 1.
     */
    public static final BigInteger UNSIGNED_LONG_RANGE = BigInteger.ONE.shiftLeft(64);

    /**
     * Writes 1 followed by the byte when a value is present, or a lone 0 when it is null.
     * readNullableByte consumes the same layout, so a null costs one byte and a value costs two.
     */
    public static void writeNullableByte(Parcel parcel, Byte byteNullable) {
        int nullMark = byteNullable != null?1:0;                                  // Write the null mark
        parcel.writeByte((byte) nullMark);
        if(byteNullable != null)
        {
            parcel.writeByte(byteNullable);
        }
    }


    /**
     * Stores the date as epoch milliseconds from getTime. readNullableDate rebuilds it with new
     * Date(long), so the instant comes back without any time zone involved.
     */
    public static void writeNullableDate(Parcel parcel, Date date)
    {
        int nullMark = date != null?1:0;                                          // Write the null mark
        parcel.writeByte((byte) nullMark);                    // Write the null mark.
        if (date != null) {
            parcel.writeLong(date.getTime());
        }

    }

    /**
     * Same mark-then-value layout as the other writers; must be paired with readNullableDouble at
     * the same position.
     */
    public static void writeNullableDouble(Parcel parcel, Double value)
    {
        int nullMark = value != null?1:0;                              // Write the null mark
        parcel.writeByte((byte) nullMark);                    // Write the null mark.
        if (value != null) {
            parcel.writeDouble(value);
        }
    }


    public static void writeNullableFloat(Parcel parcel, Float value)
    {
        int nullMark = value != null?1:0;                              // Write the null mark
        parcel.writeByte((byte) nullMark);                    // Write the null mark.
        if (value != null) {
            parcel.writeFloat(value);
        }
    }


    /**
     * The payload is a 4-byte int after the mark byte; readNullableInt must run at the same
     * position or every later field will be misread.
     */
    public static void writeNullableInt(Parcel parcel, Integer value)
    {
        int nullMark = value != null?1:0;                              // Write the null mark
        parcel.writeByte((byte) nullMark);                    // Write the null mark.
        if (value != null) {
            parcel.writeInt(value);
        }
    }


    public static void writeNullableLong(Parcel parcel, Long value)
    {
        int nullMark = value != null?1:0;                              // Write the null mark
        parcel.writeByte((byte) nullMark);                    // Write the null mark.
        if (value != null) {
            parcel.writeLong(value);
        }
    }


    /**
     * After the mark, the string payload is variable in length; readNullableString relies on
     * Parcel.readString to find where it ends.
     */
    public static void writeNullableString(Parcel parcel, String value)
    {
        int nullMark = value != null?1:0;                              // Write the null mark
        parcel.writeByte((byte) nullMark);
        if(value != null) {
            parcel.writeString(value);
        }
    }


    // Converts a raw reading with the formula of the given device type.
    public static float calibrateValue(float reading, Integer deviceType)
    {
        // Unboxes deviceType, so a null type throws NullPointerException before any case runs.
        switch (deviceType) {
            // Types 1 to 3 use result = 10^((log10(reading) + a) / b). A reading of 0 gives log10
            // -Infinity, and a negative reading gives NaN.
            case 1:
                // Worked case: a reading of 1 gives log10 = 0, so the result is 10^(0.48017 /
                // 2.127612), which is about 10^0.2257, or about 1.68.
                reading = (float) (Math.pow(10, (Math.log10(reading) + 0.48017) / 2.127612));
                break;
            case 2:
                reading = (float) (Math.pow(10, (Math.log10(reading) + 1.871083) / 2.084547));
                break;
            case 3:
                reading = (float) (Math.pow(10, (Math.log10(reading) + 1.042216) / 2.10608));
                break;
            case 4:
                // Power curve: 3.329052 * reading^0.48, so reading = 1 gives 3.329052.
                reading = (float) (3.329052 * (float) Math.pow(reading, 0.48));
                break;
            case 5:
                // Types 5 to 7 scale the reading linearly, so 10 under type 5 gives 12.692.
                reading = (float) (reading * 1.2692);
                break;
            case 6:
                reading = (float) (reading * 1.8975);
                break;
            case 7:
                reading = (float) (reading * 2.8526);
                break;
            case 8:
                // Types 8 to 10 are inversely proportional; 100 under type 8 gives 26.455. A reading
                // of 0 gives Infinity in float division rather than an exception.
                reading = 2645.5f / reading;
                break;
            case 9:
                reading = 3803.8f / reading;
                break;
            case 10:
                reading = 5697.7f / reading;
                break;
            default:
                // Unknown types, including 0 and negatives, return 0 instead of the input, so a 0
                // result does not prove the reading was 0.
                reading = 0f;
        }
        return reading;
    }


    /**
     * Asks ConnectionDetector.isReachable up to tries times and returns true as soon as one check
     * succeeds. With tries = 3 and no connection, it blocks the calling thread for about 3 seconds
     * plus the check time and then returns false.
     */
    public static boolean waitForInternet(Context context, String hostName, int tries) throws InterruptedException
    {
        // Counts of zero or less are raised to 1, so at least one check is always made.
        if (tries <= 0) {
            tries = 1;
        }

        ConnectionDetector connectionDetector = new ConnectionDetector(context);
        boolean retval = false;

        for (int index = 0; index < tries; index++) {

            if (index > 0) {
                Log.i("Tools", "Checking for internet connection, attempt #" + (index + 1) + " of " + tries);
            } else
            {
                Log.i("Tools", "Checking for internet connection...");
            }
            retval = connectionDetector.isReachable(hostName);
            if (retval)
            {
                Log.i("Tools", "Connected!");
                break;
            }

            Log.i("Tools", "Connection detector: NOT CONNECTED, sleeping for 1000 ms");
            // Also sleeps after the last failed try. An interrupt ends the wait by throwing
            // InterruptedException to the caller.
            Thread.sleep(1000);
        }
        return retval;
    }


    /**
     * Copies a fixed set of camera, time, GPS and orientation tags from source to destination,
     * each only when the source has it. It then sets the image length and width to the
     * destination's real pixel size, so a downscaled file does not keep the source's dimensions.
     * saveAttributes rewrites the destination file in place.
     */
    public static void copyExifTags(File source, File destination ) throws IOException
    {
        ExifInterface exifSource = new ExifInterface( source.getAbsolutePath() );
        ExifInterface exifNew = new ExifInterface( destination.getAbsolutePath() );


        // A bounds-only decode reads the destination's size without allocating pixels. If the file
        // can't be decoded, outHeight and outWidth stay at -1, and those are the values written
        // into the size tags.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile( destination.getAbsolutePath(), options );
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        // fnumber, focal Length.
        if( exifSource.getAttribute( ExifInterface.TAG_F_NUMBER) != null ) exifNew.setAttribute( ExifInterface.TAG_F_NUMBER, exifSource.getAttribute( ExifInterface.TAG_F_NUMBER) );
        if( exifSource.getAttribute( ExifInterface.TAG_EXPOSURE_TIME) != null ) exifNew.setAttribute( ExifInterface.TAG_EXPOSURE_TIME, exifSource.getAttribute( ExifInterface.TAG_EXPOSURE_TIME) );
        if( exifSource.getAttribute( ExifInterface.TAG_ISO_SPEED_RATINGS) != null ) exifNew.setAttribute( ExifInterface.TAG_ISO_SPEED_RATINGS, exifSource.getAttribute( ExifInterface.TAG_ISO_SPEED_RATINGS) );
        if( exifSource.getAttribute( ExifInterface.TAG_GPS_ALTITUDE) != null ) exifNew.setAttribute( ExifInterface.TAG_GPS_ALTITUDE, exifSource.getAttribute( ExifInterface.TAG_GPS_ALTITUDE) );
        if( exifSource.getAttribute( ExifInterface.TAG_GPS_ALTITUDE_REF) != null ) exifNew.setAttribute( ExifInterface.TAG_GPS_ALTITUDE_REF, exifSource.getAttribute( ExifInterface.TAG_GPS_ALTITUDE_REF) );
        if( exifSource.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null ) exifNew.setAttribute( ExifInterface.TAG_FOCAL_LENGTH, exifSource.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) );
        if( exifSource.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) != null ) exifNew.setAttribute( ExifInterface.TAG_GPS_DATESTAMP, exifSource.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) );
        if( exifSource.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) != null ) exifNew.setAttribute( ExifInterface.TAG_GPS_PROCESSING_METHOD, exifSource.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) );
        if( exifSource.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) != null ) exifNew.setAttribute( ExifInterface.TAG_GPS_TIMESTAMP, "" + exifSource.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) );
        if( exifSource.getAttribute(ExifInterface.TAG_DATETIME) != null ) exifNew.setAttribute( ExifInterface.TAG_DATETIME, exifSource.getAttribute(ExifInterface.TAG_DATETIME) );
        if( exifSource.getAttribute(ExifInterface.TAG_FLASH) != null ) exifNew.setAttribute( ExifInterface.TAG_FLASH, exifSource.getAttribute(ExifInterface.TAG_FLASH) );
        if( exifSource.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null ) exifNew.setAttribute( ExifInterface.TAG_GPS_LATITUDE, exifSource.getAttribute(ExifInterface.TAG_GPS_LATITUDE) );
        if( exifSource.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null ) exifNew.setAttribute( ExifInterface.TAG_GPS_LATITUDE_REF, exifSource.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) );
        if( exifSource.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null ) exifNew.setAttribute( ExifInterface.TAG_GPS_LONGITUDE, exifSource.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) );
        if( exifSource.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null ) exifNew.setAttribute( ExifInterface.TAG_GPS_LONGITUDE_REF, exifSource.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) );
        exifNew.setAttribute( ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(imageHeight));
        exifNew.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(imageWidth));
        if( exifSource.getAttribute(ExifInterface.TAG_MAKE) != null ) exifNew.setAttribute( ExifInterface.TAG_MAKE, exifSource.getAttribute(ExifInterface.TAG_MAKE) );
        if( exifSource.getAttribute(ExifInterface.TAG_MODEL) != null ) exifNew.setAttribute( ExifInterface.TAG_MODEL, exifSource.getAttribute(ExifInterface.TAG_MODEL) );
        // Orientation is carried over so resizeAndRotateImage can read it back from the scaled
        // file when it chooses the rotation.
        if( exifSource.getAttribute(ExifInterface.TAG_ORIENTATION) != null ) exifNew.setAttribute( ExifInterface.TAG_ORIENTATION, exifSource.getAttribute(ExifInterface.TAG_ORIENTATION) );
        if( exifSource.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null ) exifNew.setAttribute( ExifInterface.TAG_WHITE_BALANCE, exifSource.getAttribute(ExifInterface.TAG_WHITE_BALANCE) );
        exifNew.saveAttributes();

    }


    /**
     * Returns source unchanged when it fits within 1024x768. Otherwise it decodes the source
     * subsampled, writes a JPEG named after the image value ID into the account's media directory
     * and copies the EXIF tags. It then decodes that file again, rotates it according to its EXIF
     * orientation and overwrites it at quality 100. Decoding and I/O exceptions reach the caller.
     */
    public static File resizeAndRotateImage(Context context, AccountsModel accountModel, File source, ImageValueModel imageValue) throws Exception
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;                                                  // First get the bounds to see if we need to scale the image.
        BitmapFactory.decodeFile(source.getPath(), options);
        final int width = options.outWidth;
        final int height = options.outHeight;

        // Quick check
        if (height <= 768 && width <= 1024) {
            return source;
        }

        // For 4000x3000, the sample size is min(3, 3) = 3. BitmapFactory rounds this down to a
        // power of two, so the image decodes at 2000x1500. For 2000x700, min(1, 0) = 0, which
        // BitmapFactory treats as 1, so the image decodes at full size.
        int sampleSize = Math.min(width / 1024, height / 768);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;


        FileInputStream fileInputStream = new FileInputStream(source);
        Bitmap posting = BitmapFactory.decodeStream(fileInputStream, null, options);
        // The stream is closed right after decoding because the bitmap already holds its own
        // pixels.
        fileInputStream.close();

        // The media directory is kept per account. getMediaDirectory already creates it, so the
        // mkdirs below only acts if the directory has disappeared in between.
        File mediaDir = StorageUtils.getMediaDirectory(context, accountModel.getUsername());
        if (!mediaDir.exists()) {
            Log.i("Tools", "Creating media directory: " + mediaDir.getPath());
            if (!mediaDir.mkdirs()) {
                throw new Exception("Error creating media directory: " + mediaDir.getPath());
            }
        }

        // Save the posting with the new file name and in the local cache.
        String newFilePath = String.format("%s%s.%s", mediaDir.getPath(), imageValue.getImageValueID(), FilenameUtils.getExtension(source.getPath()));
        File scaledFile = null;
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream())
        {
            // Encodes to memory at quality 50 first, so the file is then written in a single call.
            posting.compress(Bitmap.CompressFormat.JPEG, 50, bytes);            // Do proportional compression here.

            scaledFile = new File(newFilePath);
            // Delete the previous image file, if it exists.
            if(scaledFile.exists() && scaledFile.delete())
            {
                Log.i("Tools", "Deleting previous version of the file: " + scaledFile.getName());
            }

            try (FileOutputStream fo = new FileOutputStream(scaledFile, false)) {
                fo.write(bytes.toByteArray());
                fo.flush();
                fo.close();
                // The first bitmap is freed once its bytes are on disk; the rotation pass below
                // decodes the written file instead.
                posting.recycle();

                // Runs after the output stream is closed, so ExifInterface works on the finished
                // file; this also records the scaled width and height.
                copyExifTags(source, scaledFile);
            }
        }


        // Now correct the rotation of the saved image.
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {

            // options1 only measures the saved file. Its outWidth and outHeight make the
            // createBitmap call below cover the whole decoded image.
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inJustDecodeBounds = true;                                                                     // Get the bounds of the saved image.
            BitmapFactory.decodeFile(scaledFile.getPath(), options1);

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            Bitmap bmp = BitmapFactory.decodeFile(scaledFile.getPath(), options2);
            ExifInterface exif = new ExifInterface(scaledFile.getPath());
            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            int rotate = 0;
            // A missing orientation tag counts as 1 (normal), which leaves rotate at 0. Mirrored
            // or transposed orientations also leave rotate at 0.
            int or = orientation != null ? Integer.parseInt(orientation) : 1;

            if (or == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (or == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (or == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }

            Matrix matrix = new Matrix();
            // Rotates around the bitmap's centre. createBitmap applies the matrix and sizes the
            // output to the rotated bounds, so a rotation of 90 or 270 swaps width and height.
            matrix.setRotate(rotate, (float) bmp.getWidth() / 2, (float) bmp.getHeight() / 2);
            Bitmap bOut = Bitmap.createBitmap(bmp, 0, 0, options1.outWidth, options1.outHeight, matrix, true);

            scaledFile = new File(newFilePath);                                                          // Get the final scaled file.
            // Delete the previous image file, if it exists.
            if(scaledFile.exists() && scaledFile.delete())
            {
                Log.i("Tools", "Deleting previous version of the file: " + scaledFile.getName());
            }

            // Encodes again at quality 100; the file at the same path is replaced by this output.
            bOut.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            try (FileOutputStream fo = new FileOutputStream(scaledFile, false)) {
                fo.write(bytes.toByteArray());
                fo.flush();
                fo.close();
                posting.recycle();

                // Bitmap.compress writes no EXIF data, so the tags and the new dimensions are
                // copied from source once more.
                copyExifTags(source, scaledFile);
            }
        }

        return scaledFile;
    }


    /**
     * Creates an empty file named prefix-<8 random characters><extension> in destination, creating
     * destination first if it is missing. For example, "img" with ".jpg" gives img-XXXXXXXX.jpg. A
     * new random name is tried while the loop allows, and a RuntimeException is thrown if no file
     * could be created.
     */
    public static File createTempFile(String prefix, String extension, File destination) throws IOException
    {
        if(prefix.isEmpty() || prefix.length() < 3)
        {
            throw new IllegalArgumentException("File prefix must be at least 3 characters long");
        }
        if(extension.length() < 2)
        {
            throw new IllegalArgumentException("The file extension must be at least 2 characters long starting with a '.'");
        }

        if(destination != null && !destination.exists())
        {
            if (!destination.mkdirs())
            {
                throw new IOException(String.format("Error creating directory '%s'", destination.getAbsolutePath()));
            }
        }

        File file = null;
        final int maxTries = 3;
        int tries = 1;
        String filePath = destination != null? destination.getAbsolutePath() : "";
        // Ensures exactly one separator before the name. With a null destination, the path becomes
        // "/" and the file is tried at the filesystem root.
        filePath = filePath.endsWith("/") ? filePath : filePath + "/";

        do {
            String tempFilePath = filePath + prefix + "-" + DateUtils.randomString(8) + extension;

            File attempt = new File(tempFilePath);
            // createNewFile fails on its own, atomically, when the name already exists, so a name
            // collision just moves on to the next try. An IOException thrown by createNewFile
            // leaves the method without a retry.
            if(!attempt.exists() && attempt.createNewFile())
            {
                file = attempt;
            }

            tries ++;
            if(file != null)
            {
                break;                                                                                                      // Exit the loop if the file is created.
            }
        } while (tries<maxTries);

        if(file == null)
        {
            throw new RuntimeException("Unable to create empty file. Maximum number of attempts!");
        }

        return file;
    }


    /**
     * Deletes children depth-first before the directory itself, because File.delete fails on a
     * directory that is not empty. Returns true only when everything was removed. It throws
     * FileNotFoundException when the root is missing, and also when a child disappears during the
     * walk.
     */
    public static boolean deleteRecursively(File rootDirectory) throws FileNotFoundException
    {
        if (!rootDirectory.exists())
        {
            throw new FileNotFoundException(rootDirectory.getAbsolutePath());
        }

        boolean result = true;
        if (rootDirectory.isDirectory())
        {
            // listFiles returns null on an I/O error; in that case the children are not visited,
            // and the directory delete below fails if anything remains inside.
            File[] children = rootDirectory.listFiles();
            if(children != null && children.length > 0)
            {
                // Stops deleting further children after the first failure.
                for (File child : children) {
                    result = result && deleteRecursively(child);
                }
            }
        }
        // The && short-circuits, so after any child failure the directory delete is not attempted
        // and false is returned.
        return result && rootDirectory.delete();
    }


    /**
     * Counts whole 24-hour periods between the two instants, truncated, and abs makes the argument
     * order irrelevant. For example, 23 hours apart gives 0 and 49 hours apart gives 2. A null
     * date throws NullPointerException.
     */
    public static long daysBetween(Date date1, Date date2) {
        return Math.abs(ChronoUnit.DAYS.between(date1.toInstant(), date2.toInstant()));
    }


    public static void hideKeyboard(Activity activity)
    {
        // The input method manager needs the focused view's window token, so with a null activity
        // or no focused view nothing happens.
        if(activity != null && activity.getCurrentFocus() != null)
        {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null)
            {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }

    }


    /**
     * Compares each running service's class name with serviceClass.getName(). On newer platform
     * releases getRunningServices reports only the caller's own services, so the answer covers
     * only this app there.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass)
    {
        final android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (android.app.ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Accepts anything Float.parseFloat accepts, including "NaN", "Infinity", surrounding spaces,
     * exponents and suffixes such as "1f". A null string raises NullPointerException inside the
     * try, so it returns false.
     */
    public static boolean isFloat(String str) {
        try {
            Float.parseFloat(str);
        } catch (Exception error) {
            return false;
        }
        return true;
    }


    /**
     * When the mark is 1, reads one more byte in which 1 means true; any other byte value reads as
     * false. Pairs with writeNullableBoolean.
     */
    public static Boolean readNullableBoolean(Parcel parcel) {
        byte nullMark = parcel.readByte();         // Read the null mark
        if (nullMark == '\1')              // If not null...
        {
            return parcel.readByte() == 1;              // Read the boolean value as an integer and convert it to boolean.
        }
        return null;
    }


    /**
     * Reads the length int and then the data, as written by writeByteArray. A length of 0 or less
     * yields null, so an empty array that was written comes back as null. Parcel.readByteArray
     * checks the buffer's size against the length it stored, which is why the buffer is sized from
     * the leading int.
     */
    public static byte[] readByteArray(Parcel parcel)
    {
        int length = parcel.readInt();         // Read the buffer length
        if (length > 0)                    // If not null...
        {
            byte[] buffer = new byte[length];          // Get the length of the attachment buffer and create the buffer.
            parcel.readByteArray(buffer);              // Read the attachment buffer
            return buffer;
        }
        return null;
    }


    /**
     * Only a mark of 1 means a value follows; any other mark returns null without reading further.
     */
    public static Byte readNullableByte(Parcel parcel) {
        return parcel.readByte() == 1?parcel.readByte():null;
    }


    /**
     * Rebuilds the date from the epoch milliseconds written by writeNullableDate.
     */
    public static Date readNullableDate(Parcel parcel) {
        return parcel.readByte() == 1?new Date(parcel.readLong()):null;
    }


    public static Double readNullableDouble(Parcel parcel) {
        return parcel.readByte() == 1?parcel.readDouble():null;
    }


    public static Float readNullableFloat(Parcel parcel) {
        return parcel.readByte() == 1?parcel.readFloat():null;
    }


    public static Integer readNullableInt(Parcel parcel) {
        return parcel.readByte() == 1?parcel.readInt():null;
    }


    public static Long readNullableLong(Parcel parcel) {
        return parcel.readByte() == 1?parcel.readLong():null;
    }


    public static String readNullableString(Parcel parcel)  {
        return parcel.readByte() == 1?parcel.readString():null;
    }


    /**
     * Acts only on SDK 35 and later. It sets the layout's top margin to the theme's action bar
     * height, or to 0 if the theme does not define one, and asks for dark status-bar icons. ctx
     * must be an Activity and the layout's params must be MarginLayoutParams, or the casts throw
     * ClassCastException.
     */
    public static void applyEdgeToEdgeInsets(Context ctx, ViewGroup layout) {

        if(android.os.Build.VERSION.SDK_INT >= 35) {

            TypedValue tv = new TypedValue();
            int actionBarHeight = 0;
            if (ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                // Converts the complex dimension to whole pixels for the current display density;
                // for example, 56dp at density 3 gives 168 px.
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data,
                        ctx.getResources().getDisplayMetrics());
            }

            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)layout.getLayoutParams();
            p.topMargin = actionBarHeight;
            layout.setLayoutParams(p);

            Window window = ((Activity)ctx).getWindow();
            WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(true);
        }
    }


    /**
     * Applies a grey background and light text, and lets the message wrap to up to 5 lines.
     */
    public static void showSnackbar(Context ctx, View view, String message, int length)
    {
        Snackbar snackbar = Snackbar.make(view, message, length);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(ctx, R.color.grey_700));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(ctx, R.color.grey_50));
        textView.setMaxLines(5);
        snackbar.show();
    }


    /**
     * Uses red for errors and green otherwise; the text colour is left at the Snackbar default.
     */
    public static void showColoredSnackbar(Context ctx, View view, String message, boolean isError, int length)
    {
        Snackbar snackbar = Snackbar.make(view, message, length);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(ctx, isError?R.color.red_600:R.color.green_600));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        snackbar.show();
    }


    public static void logError(Throwable error) {
        // Only Exception instances can be passed; any other Throwable fails this cast with
        // ClassCastException.
        ErrorReporter.report((Exception) error);
    }


    /**
     * Streams each entry of zipFile into targetDirectory, creating directories as needed and
     * overwriting existing files. An entry whose name matches exclude, ignoring case, is extracted
     * normally unless an existing copy can't be deleted. In that case the entry is skipped and the
     * old file is marked for deletion when the VM exits.
     */
    public static void unzip(File zipFile, File targetDirectory, String exclude) throws IOException
    {
        final int DEFAULT_BUFFER_SIZE = 8192;
        try (ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile))))
        {
            ZipEntry entry;
            while((entry = zipIn.getNextEntry()) != null) {
                File file = new File(targetDirectory, entry.getName());

                // Reject entries that would end up outside of the target directory.
                String targetPath = targetDirectory.getCanonicalPath();
                String entryPath = file.getCanonicalPath();
                if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator)) {
                    throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                }

                // If we have a directory, make a <file>, otherwise make the parent <dir> of the <file>...
                //  Note: Directories are always suffixed with a trailing + "/".
                File dir = entry.isDirectory() ? file : file.getParentFile();
                // mkdirs returns false when the directory already exists, so isDirectory is tested
                // first.
                if(!dir.isDirectory() && !dir.mkdirs()) { // EnsureParentDirCreated
                    throw new FileNotFoundException("Failed to create directory: " + dir.getAbsolutePath());
                }

                // Make the file, unless we're making a directory.
                if(!entry.isDirectory()) {
                    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

                    // Skip the excluded file if its existing copy can't be deleted.
                    if (exclude != null && !exclude.isEmpty() && file.getName().toLowerCase().equals(exclude.toLowerCase())) {
                        if (file.exists()) {
                            if (!file.delete()) {
                                Log.e("Tools", " >>>>>>> Error deleting existing file " + file.getPath() + "  SKIPPING...");
                                // Moves on to the next entry; getNextEntry skips the unread data
                                // of the current one.
                                file.deleteOnExit();
                                continue;
                            }
                        }
                    }

                    try (FileOutputStream fo = new FileOutputStream(file)) {
                        // ZipInputStream.read returns -1 at the end of the current entry, not at
                        // the end of the archive, so each entry is copied separately.
                        for (int c = zipIn.read(buffer); c != -1; c = zipIn.read(buffer)) {
                            fo.write(buffer, 0, c);
                        }
                    }
                }
            }
        }
    }


    /**
     * Writes the mark and then 1 or 0 for the value, the two bytes that readNullableBoolean reads.
     */
    public static void writeNullableBoolean(Parcel parcel, Boolean value)
    {
        int nullMark = value != null?1:0;                              // Write the null mark
        parcel.writeByte((byte) nullMark);

        if(value != null)
        {
            parcel.writeByte((byte) (value?1:0));
        }
    }


    public static void writeByteArray(Parcel parcel,byte[] buffer)
    {
        // Always writes the length int, using 0 for both null and empty arrays. The data follows
        // only when the array is not empty, and readByteArray returns null in both of the 0 cases.
        parcel.writeInt(buffer != null?buffer.length:0);
        if (buffer != null && buffer.length > 0)
        {
            parcel.writeByteArray(buffer);
        }
    }
}
