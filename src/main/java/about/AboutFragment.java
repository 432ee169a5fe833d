/*
 * Builds the about screen: a version line from the package manager, then one tappable row per
 * title in ENTRY_TITLES. Tapping row i starts LicenseLongTextActivity with i as ARGS_PACKAGE_ID,
 * so the array order is the index order that activity reads.
 */
package about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppTools;
import eu.soldenix.vibcloud_pro.LicenseLongTextActivity;
import eu.soldenix.vibcloud_pro.R;

/**
 * The app's name and version, and one entry per text that LicenseLongTextActivity shows: the licence
 * agreement (0), the privacy policy (1) and the acknowledgements (2 to 16).
 */
public class AboutFragment extends Fragment {

    //Titles indexed by the package id that LicenseLongTextActivity reads
    private static final int[] ENTRY_TITLES = {
            R.string.ack_title_license_agreement, R.string.li_privacy_policy, R.string.ack_minim_android,
            R.string.ack_iir_java_filter_library, R.string.ack_apache_commons_io, R.string.ack_apache_commons_codec,
            R.string.ack_apache_commons_lang, R.string.ack_codehaus_jackson, R.string.ack_squareup_picasso,
            R.string.ack_circle_progress_view, R.string.ack_google_gson, R.string.ack_jtransforms,
            R.string.ack_mp_android_chart, R.string.ack_android_plot, R.string.ack_bolts, R.string.ack_okhttp,
            R.string.ack_zxing};

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment's host attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Stays "" when the lookup fails, so the line reads as the app name followed by " v.".
        String version = "";
        try {
            version = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppTools.logError(e);
        }
        ((TextView) view.findViewById(R.id.tvVersion)).setText(getString(R.string.app_name) + " v." + version);

        LinearLayout entries = view.findViewById(R.id.llEntries);
        for (int i = 0; i < ENTRY_TITLES.length; i++) {
            // The cast relies on simple_list_item_1's root being a TextView; passing entries gives
            // layout params without attaching.
            TextView entry = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, entries, false);
            entry.setText(ENTRY_TITLES[i]);
            // A per-row copy, because the lambda cannot capture the changing loop counter.
            final int packageId = i;
            entry.setOnClickListener(v -> startActivity(new Intent(requireContext(), LicenseLongTextActivity.class)
                    .putExtra(LicenseLongTextActivity.ARGS_PACKAGE_ID, packageId)));
            entries.addView(entry);
        }
        return view;
    }
}
