/*
 * Shows one long legal or acknowledgement text, chosen by an integer id that comes from the
 * launching intent or from saved state. onCreate reads the id, then a switch fills a title view
 * and a body view from string resources. onSaveInstanceState writes the same id back, so the
 * screen shows the same text after recreation. The action bar's up arrow closes the screen through
 * onOptionsItemSelected. Ids 2 through 16 also set the window title to the acknowledgements
 * heading.
 */
package eu.soldenix.vibcloud_pro;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.AppTools;

public class LicenseLongTextActivity extends BaseAppCompatActivity {
    /**
     * Built from the class's full name so it does not clash with other extras; the same key serves
     * as both the intent extra key and the saved-state key.
     */
    public static final String ARGS_PACKAGE_ID = LicenseLongTextActivity.class.getName() + ".args.package_id";

    /**
     * -1 matches no case in the switch, so when no id arrives both text views keep whatever the
     * layout gives them.
     */
    public int packageId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license_long_text);
        // The cast requires main_layout to be a ViewGroup in the layout, otherwise it throws at
        // startup.
        AppTools.applyEdgeToEdgeInsets(this, (ViewGroup) findViewById(R.id.main_layout));

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Saved state takes priority over intent extras: on recreation the bundle holds the id
        // written by onSaveInstanceState, so the intent is read only on first creation.
        Bundle args = savedInstanceState;
        if(args == null) {
            args = getIntent().getExtras();
        }

        if(args != null) {
            // Without this check getInt would return 0 for a missing key and wrongly show the
            // license agreement; with it the id stays -1.
            if(args.containsKey(ARGS_PACKAGE_ID)) {
                packageId = args.getInt(ARGS_PACKAGE_ID);
            }
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvLongText = findViewById(R.id.tvLongText);

        switch(packageId) {
            case 0:
                String app_version;
                try {
                    // Produces e.g. "v.1.2" from the versionName; if the package lookup fails, the
                    // version part becomes empty and the agreement still shows.
                    app_version = "v." + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch(PackageManager.NameNotFoundException e) {
                    AppTools.logError(e);
                    app_version = "";
                }

                tvTitle.setText(R.string.ack_title_license_agreement);
                // The agreement string is a format string that takes the version text as its first
                // argument and a number as its second.
                tvLongText.setText(getString(R.string.ack_long_license_agreement,
                        app_version,
                        String.valueOf(2019)));
                break;
            case 1:
                tvTitle.setText(R.string.li_privacy_policy);
                tvLongText.setText(getString(R.string.ack_long_privacy_policy));
                break;
            case 2:
                // Ids 4, 5, 6 and 10 reuse the same license body with different titles, so
                // changing that one string changes all four screens.
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_minim_android);
                tvLongText.setText(getString(R.string.ack_gnu));
                break;
            case 3:
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_iir_java_filter_library);
                tvLongText.setText(getString(R.string.ack_iir_java_library));
                break;
            case 4:
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_apache_commons_io);
                tvLongText.setText(getString(R.string.ack_apache_commons_lic));
                break;
            case 5:
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_apache_commons_codec);
                tvLongText.setText(getString(R.string.ack_apache_commons_lic));
                break;
            case 6:
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_apache_commons_lang);
                tvLongText.setText(getString(R.string.ack_apache_commons_lic));
                break;
            case 7:
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_codehaus_jackson);
                tvLongText.setText(getString(R.string.ack_codehaus_jackson_lic));
                break;
            case 8:
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_squareup_picasso);
                tvLongText.setText(getString(R.string.ack_squareup_picasso_lic));
                break;
            case 9:
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_circle_progress_view);
                tvLongText.setText(getString(R.string.ack_circle_progress_view_lic));
                break;
            case 10:
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_google_gson);
                tvLongText.setText(getString(R.string.ack_apache_commons_lic));
                break;
            case 11:
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_jtransforms);
                tvLongText.setText(getString(R.string.ack_jtransforms_lic));
                break;
            case 12:
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_mp_android_chart);
                tvLongText.setText(getString(R.string.ack_mp_android_chart_lic));
                break;
            case 13:
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_android_plot);
                tvLongText.setText(getString(R.string.ack_android_plot_lic));
                break;
            case 14:
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_bolts);
                tvLongText.setText(getString(R.string.ack_bolts_lic));
                break;
            case 15:
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_okhttp);
                tvLongText.setText(getString(R.string.ack_okhttp_lic));
                break;
            case 16:
                setTitle(R.string.acknowledgements);
                tvTitle.setText(R.string.ack_zxing);
                tvLongText.setText(getString(R.string.ack_zxing_lic));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finish() returns to whatever
        // screen launched this one rather than to a declared parent.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current id, including -1, so the saved-state branch in onCreate restores
        // exactly what was shown before.
        outState.putInt(ARGS_PACKAGE_ID, packageId);
        super.onSaveInstanceState(outState);
    }
}
