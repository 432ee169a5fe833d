package app.util;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Operations for managing dates
 */
public abstract class DateUtils {

    public static final char[] base36Chars = new char[36];

    static {
        for (int i = 0; i < 10; i++) base36Chars[i]           = (char) (i + 48);
        for (int i = 10; i < 36; i++) base36Chars[i]          = (char) (i + 87);
    }

    /**
     * This method parses properly formatted date from the given value
     * @param value The date to be parsed
     * @param dateFormat The format of the date to be parsed
     * @return Date object corresponding to the String date
     */
    public static Date parseDate(String value, String dateFormat)
    {
        // parse the date string into Date object
        DateFormat formatter = new SimpleDateFormat(dateFormat,  Locale.getDefault()); //Date format
        try {
            return formatter.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This method converts the string to the Integer value.
     * @param value The String value to be converted to Integer
     * @return Integer value of the String defined
     */
    public static int parseInt(String value){
        if(value != null && !value.trim().isEmpty()){
            try {
                return Integer.parseInt(value);
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * This method is used to format the date of a specific format defined by the style
     * @param date The date object that contains the date to be formatted
     * @param style The style of the format to be applied as defined in the different formatting styles defined below
     * @return String formatted from the date objects
     */
    public static String formatDate(Date date, byte style)
    {
        try {

            //DateFormat
            DateFormat formatter;
            if (date == null)	return "";			//DateFormat throws NPE if given date object is null, aint nobody got time fo dat!

            String formatting_style = null;

            formatting_style = patternFor(style);

            //Date Format
            formatter = new SimpleDateFormat(formatting_style, Locale.getDefault());
            return formatter.format(date);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String patternFor(byte style) {
        String formatting_style;
        switch (style)
        {
            case DATE_STYLE_YYYYMMDD:
                formatting_style = "yyyy-MM-dd";
                break;
            case DATE_STYLE_DDMMYYYY:
                formatting_style = "dd/MM/yyyy";
                break;
            case DATE_STYLE_MMDDYYYY:
                formatting_style = "MM/dd/yyyy";
                break;
            case DATE_STYLE_SHORT_1:
                formatting_style = "dd-MMM-yyyy";
                break;
            default:
                formatting_style = "yyyy-MM-dd";
                break;
        }
        return formatting_style;
    }

    /**
     * This method is used to format the date and time of a specific format defined by the style
     * @param date The date object that contains the date to be formatted
     * @param style The style of the format to be applied as defined in the different formatting styles defined below
     * @return String formatted from the date objects
     */
    public static String formatDateTime(Date date, byte style, boolean hour24)
    {
        try {

            //DateFormat
            DateFormat formatter;
            if (date == null)	return "";			//DateFormat throws NPE if given date object is null, aint nobody got time fo dat!

            String formatting_style = patternFor(style);
            formatting_style += hour24 ? " HH" : " hh";
            formatting_style += ":mm:ss";
            formatting_style += hour24 ? "" : " aa";

            //Date Format
            formatter = new SimpleDateFormat(formatting_style, Locale.getDefault());
            return formatter.format(date);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This method is used to format the date time of a specific format
     * @param date The date object that contains the date to be formatted
     * @param format The format to apply to the date
     * @return The formatted date object
     */
    public static String formatDateWithPattern(Date date, String format)
    {
        try {

            //DateFormat
            DateFormat formatter;
            if (date == null)	return "";			//DateFormat throws NPE if given date object is null, aint nobody got time fo dat!

            //Date Format
            formatter = new SimpleDateFormat(format, Locale.getDefault());
            return formatter.format(date);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
    private static final byte DATE_STYLE_YYYYMMDD		= 1;
    private static final byte DATE_STYLE_DDMMYYYY		= 2;
    private static final byte DATE_STYLE_MMDDYYYY		= 3;
    private static final byte DATE_STYLE_SHORT_1		= 4;

    /**
     * Generates a random string with the given length
     * @param length length of the random string to be generated
     * @return the generated random string
     */
    public static String randomString(int length){
        Random random = new SecureRandom(SecureRandom.getSeed(2048));
        String generatedRandom = "";
        for(int i=0;i<length;i++){
            generatedRandom += "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(52));
        }
        return generatedRandom;
    }
}
