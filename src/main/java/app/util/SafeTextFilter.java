package app.util;

import android.text.InputFilter;
import android.text.Spanned;

public abstract class SafeTextFilter {
    public static InputFilter safeFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE
                        || type == Character.NON_SPACING_MARK
                        || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }

    };

    /**
     * This method removes all the characters that are rejected by the safeFilter
     * (surrogates, non-spacing marks and other symbols)
     * @param value The string to be treated and from which those characters will be removed
     * @return A string value with those characters removed
     */
    public static String stripControlChars(String value){
        for(char c : value.toCharArray()){
            int type = Character.getType(c);
            if (type == Character.SURROGATE
                    || type == Character.NON_SPACING_MARK
                    || type == Character.OTHER_SYMBOL) {
                value = value.replace(String.valueOf(c),"");
            }
        }
        return value;
    }
}
