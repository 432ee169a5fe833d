/*
 * Turns XML view attributes into an IconBuilder. It reads the PrintView attribute set, copies each
 * value that is present onto an IconBuilder.Builder, and then builds. With null attrs it builds
 * from the context alone.
 */
package app.iconfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * {@link IconBuilder} 팩토리 클래스
 */
public abstract class IconFactory {

    public static IconBuilder buildFromAttributes(Context context, AttributeSet attrs, boolean useFixedTypeface) {
        IconBuilder.Builder builder = new IconBuilder.Builder(context);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, PrintViewStyleable.PrintView);
            if (a.hasValue(PrintViewStyleable.PrintView_iconText)) {
                builder.setIconText(a.getString(PrintViewStyleable.PrintView_iconText));
            }
            if (a.hasValue(PrintViewStyleable.PrintView_iconCode)) {
                builder.setIconCode(a.getInteger(PrintViewStyleable.PrintView_iconCode, 0));
            }
            // When useFixedTypeface is true the iconFont attribute is ignored. Fonts go through
            // TypefaceCache, so views naming the same asset path share one Typeface.
            if (!useFixedTypeface && a.hasValue(PrintViewStyleable.PrintView_iconFont)) {
                String iconFont = a.getString(PrintViewStyleable.PrintView_iconFont);
                builder.setIconFont(TypefaceCache.loadTypeface(context.getAssets(), iconFont));
            }
            if (a.hasValue(PrintViewStyleable.PrintView_iconColor)) {
                builder.setIconColor(a.getColorStateList(PrintViewStyleable.PrintView_iconColor));
            }
            // The size is always set, and a missing iconSize gives 0.
            builder.setIconSize(0, a.getDimensionPixelSize(PrintViewStyleable.PrintView_iconSize, 0));
            builder.setUseFixedTypeface(useFixedTypeface);
            // Recycle only after every read is done, because the TypedArray must not be used
            // afterwards.
            a.recycle();
        }
        return builder.build();
    }

}
