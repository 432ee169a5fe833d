/*
 * Inflates the splash layout under the app's NoActionBar theme, then reads a view id, a string and
 * a colour back through R, so a broken resource build fails these assertions.
 */
package eu.soldenix.vibcloud_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

//Fails when the aapt resource pipeline breaks: R ids, the packaged layouts, strings and colours
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void layoutStringAndColourResolveThroughR() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_NoActionBar);
        // A null parent means no layout params are attached to the root, which is enough here
        // because the view is only searched by id.
        View root = LayoutInflater.from(context).inflate(R.layout.activity_splash, null);
        assertNotNull(root.findViewById(R.id.llLoading));
        assertEquals("Inspection Rounds", context.getString(R.string.app_name));
        assertEquals(0xFF2E7D32, context.getColor(R.color.colorPrimary));
    }
}
