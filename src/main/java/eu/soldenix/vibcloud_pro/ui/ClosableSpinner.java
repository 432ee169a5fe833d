/*
 * Spinner subclass that adds a public context field and otherwise defers to AppCompatSpinner
 * behaviour.
 */
package eu.soldenix.vibcloud_pro.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class ClosableSpinner extends AppCompatSpinner {

    /**
     * Only the single-argument constructor sets this field. Views built from XML through the other
     * two constructors leave it null.
     */
    public Context context;

    public ClosableSpinner(Context context) {
        super(context);
        this.context = context;
    }

    public ClosableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClosableSpinner(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
