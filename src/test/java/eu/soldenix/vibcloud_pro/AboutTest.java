package eu.soldenix.vibcloud_pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import about.AboutFragment;

//The about page of the drawer (hosted in a plain activity until MainActivity runs)
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsVersionAndOpensEachLicenceText() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, AboutFragment.newInstance()).commitNow();
        assertEquals("Inspection Rounds v.1.0", ((TextView) host.findViewById(R.id.tvVersion)).getText().toString());
        LinearLayout entries = host.findViewById(R.id.llEntries);
        assertEquals(1 + 17, entries.getChildCount());
        for (int id = 0; id < 17; id++) {
            TextView entry = (TextView) entries.getChildAt(1 + id);
            entry.performClick();
            LicenseLongTextActivity text = Robolectric.buildActivity(LicenseLongTextActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            assertEquals(entry.getText().toString(), ((TextView) text.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals(id > 1, "Acknowledgements".contentEquals(text.getTitle()));
            if (id == 0) assertEquals("License agreement", entry.getText().toString());
            if (id == 16) assertEquals("ZXing", entry.getText().toString());
        }
    }
}
