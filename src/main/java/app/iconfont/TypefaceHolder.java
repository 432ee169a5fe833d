/*
 * Holds an optional Typeface and records whether one was given. getInstance lazily creates a
 * shared holder that has no typeface.
 */
package app.iconfont;

import android.graphics.Typeface;

/**
 * Typeface 캐싱용 클래스
 */
public class TypefaceHolder {
    public final Typeface typeface;
    public final boolean typefaceSet;
    public static TypefaceHolder instance;

    public TypefaceHolder() {
        this(null);
    }

    public TypefaceHolder(Typeface typeface) {
        this.typeface = typeface;
        // Fixed at construction: true only for a non-null typeface.
        this.typefaceSet = typeface != null;
    }

    public static TypefaceHolder getInstance() {
        if (instance == null) {
            instance = new TypefaceHolder();
        }
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public boolean isTypefaceSet() {
        return this.typefaceSet;
    }
}
