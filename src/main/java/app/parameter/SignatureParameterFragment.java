/*
 * Shows a signature parameter inside ParameterFragment's container: the stored strokes are parsed
 * from the item's JSON and drawn, and each touch-events callback from the view saves again. Saving
 * writes the strokes as JSON and the drawing as PNG bytes into the item, passes the item and its
 * position to the listener, then refreshes the date. The host activity must implement
 * ScrollToggle, and clearSignature resets only the view.
 */
package app.parameter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.util.AppTools;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;
import eu.soldenix.vibcloud_pro.ui.SignatureDrawingView;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Type 8 parameter: a signature drawn with SignatureDrawingView. Each finished stroke saves the
 * strokes as JSON ([[[x, y], ...], ...] in the view's 350x165 space) and the drawing as a PNG.
 */
public class SignatureParameterFragment extends ParameterFragment {
    public SignatureDrawingView signatureView;

    /**
     * Values go into the arguments bundle so the fragment can be recreated from them.
     */
    public static SignatureParameterFragment newInstance(RouteStructureParamListItem paramItem, AccountsModel currentUser, int position, UserDataModel userData) {
        SignatureParameterFragment fragment = new SignatureParameterFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_ITEM, paramItem);
        args.putParcelable(ARG_CURRENT_USER, currentUser);
        args.putInt(ARG_POSITION, position);
        args.putParcelable(EXTRA_USER_DATA, userData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getContainer().addView(getLayoutInflater().inflate(R.layout.parameter_content_signature, null));
        signatureView = getContainer().findViewById(R.id.signatureView);
        // Throws ClassCastException when the activity does not implement ScrollToggle.
        signatureView.setTouchListener((ScrollToggle) getActivity());
        signatureView.setTouchEventsListener(this::saveSignature);

        // An empty list is drawn when the JSON is null, empty or malformed.
        signatureView.setLines(readLines(getParamItem().getSignatureJson()));
        // The stored strokes are scaled to the view size, so they are drawn again once it is known.
        signatureView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only a change of width or height triggers the redraw; a move at the same size does
            // not.
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
                signatureView.setLines(signatureView.getLines());
        });
    }

    /**
     * Stores the strokes and the image in the item and saves it through the listener.
     */
    public final void saveSignature() {
        // One stroke through two points gives [[[10.0,20.0],[30.0,40.0]]].
        getParamItem().setSignatureJson(new JSONArray(signatureView.getLines()).toString());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the bytes.
        signatureView.getSignatureBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        getParamItem().setSignatureImage(png.toByteArray());

        // The listener is told first, then the date is refreshed.
        getListener().onItemUpdated(getParamItem(), getPosition());
        refreshDate();
    }

    /**
     * Clears the drawing only; the item is cleared by the host.
     */
    public void clearSignature() {
        // The view is null until onViewCreated has run, and the call then does nothing.
        if (signatureView != null)
            signatureView.setLines(new ArrayList<>());
    }

    /**
     * Each point takes its first two numbers; extra numbers are ignored. On malformed JSON the
     * strokes read before the error are kept and returned.
     */
    private static List<List<List<Double>>> readLines(String json) {
        List<List<List<Double>>> lines = new ArrayList<>();
        if (json == null || json.isEmpty())
            return lines;
        try {
            JSONArray strokes = new JSONArray(json);
            for (int i = 0; i < strokes.length(); i++) {
                JSONArray stroke = strokes.getJSONArray(i);
                List<List<Double>> line = new ArrayList<>();
                for (int j = 0; j < stroke.length(); j++)
                    line.add(Arrays.asList(stroke.getJSONArray(j).getDouble(0), stroke.getJSONArray(j).getDouble(1)));
                lines.add(line);
            }
        } catch (JSONException e) {
            AppTools.logError(e);
        }
        return lines;
    }
}
