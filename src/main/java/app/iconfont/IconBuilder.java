package app.iconfont;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;

/**
 * A font icon: its text (the glyphs of the icon font), typeface, colour and size in pixels.
 */
public class IconBuilder {
    public final CharSequence iconText;
    public final Typeface iconFont;
    public final ColorStateList iconColor;
    public final int iconSize;

    public IconBuilder(CharSequence iconText, Typeface iconFont, ColorStateList iconColor, int iconSize) {
        this.iconText = iconText;
        this.iconFont = iconFont;
        this.iconColor = iconColor;
        this.iconSize = iconSize;
    }

    public static class Builder {
        private final Context context;
        private CharSequence iconText;
        private Typeface iconFont;
        private ColorStateList iconColor;
        private int iconSize;
        private boolean useFixedTypeface;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconText(String iconText) {
            this.iconText = iconText;
            return this;
        }

        //The code is the glyph's code point in the icon font
        public Builder setIconCode(int iconCode) {
            this.iconText = new String(Character.toChars(iconCode));
            return this;
        }

        public Builder setIconFont(Typeface iconFont) {
            this.iconFont = iconFont;
            return this;
        }

        public Builder setIconColor(ColorStateList iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        //unit is a TypedValue.COMPLEX_UNIT_* value; 0 means pixels
        public Builder setIconSize(int unit, int size) {
            this.iconSize = Math.round(TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics()));
            return this;
        }

        public Builder setUseFixedTypeface(boolean useFixedTypeface) {
            this.useFixedTypeface = useFixedTypeface;
            return this;
        }

        //With useFixedTypeface, the shared typeface of TypefaceHolder is used when one is set
        public IconBuilder build() {
            Typeface typeface = iconFont;
            if (useFixedTypeface && TypefaceHolder.getInstance().isTypefaceSet()) {
                typeface = TypefaceHolder.getInstance().getTypeface();
            }
            return new IconBuilder(iconText, typeface, iconColor, iconSize);
        }
    }
}
