/*
 * Base fragment for editing one parameter of a route item. It holds the item, the user, the list
 * position and the user data, and inflates a shared frame with a type icon, a description, a
 * collected-on label, a comment box and action buttons. The container is left for subclasses to
 * fill. State comes from the arguments bundle on first creation and from the saved bundle after
 * recreation. Comment edits travel from the watcher to the handler, which stores the trimmed text
 * in the comment field for the parameter type and calls the listener's onValueEdited, while the
 * updating flag blocks that path during bindParameter.
 */
package app.parameter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import app.helpers.ActivityHelper;
import app.util.DateUtils;
import app.util.SafeTextFilter;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

import java.util.Date;

public class ParameterFragment extends Fragment {

	/**
	 * Keys are prefixed with the class name; onSaveInstanceState writes the same keys, so onCreate
	 * reads either bundle the same way.
	 */
	public static final String ARG_PARAM_ITEM = ParameterFragment.class.getName() + ".args.param_list_item";
	public static final String ARG_CURRENT_USER = ParameterFragment.class.getName() + ".args.current_user";
	public static final String ARG_POSITION = ParameterFragment.class.getName() + ".args.position";

	public static final String EXTRA_USER_DATA = ParameterFragment.class.getName() + ".extra.user_data";

	public UserDataModel userData;
	public AccountsModel currentUser;
	public RouteStructureParamListItem paramItem;

	public int position;

	public ImageView typeIcon;
	public TextView descriptionView;
	public TextView dateView;
	public boolean updating = false; //while true, the comment changes are not listened to

	public TextView commentLabel;
	public EditText commentEdit;
	public ParameterListener listener;
	/**
	 * Last comment text sent to the handler; afterTextChanged skips callbacks whose text equals
	 * it, so repeated callbacks with unchanged text send nothing.
	 */
	public StringBuffer lastText = new StringBuffer();

	public ImageButton captureButton;
	public ImageButton galleryButton;
	public ImageButton clearButton;
	public ImageButton multimediaButton;
	public FrameLayout container;
	public ActivityHelper helper;

	public static ParameterFragment newInstance(RouteStructureParamListItem paramItem,
												AccountsModel currentUser, int position, UserDataModel userData) {
		ParameterFragment fragment = new ParameterFragment();

		Bundle args = new Bundle();
		args.putParcelable(ARG_PARAM_ITEM, paramItem);
		args.putParcelable(ARG_CURRENT_USER, currentUser);
		args.putInt(ARG_POSITION, position);
		args.putParcelable(EXTRA_USER_DATA, userData);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The watcher is attached only between onResume and onPause, so text set outside that
		// span, including the first bind in onViewCreated, sends no message.
		commentEdit.removeTextChangedListener(watcher);
	}

	@Override
	public void onResume() {
		super.onResume();
		commentEdit.addTextChangedListener(watcher);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the item's current state, so after recreation onCreate uses these values over the
		// original arguments; e.g. a response chosen after creation survives.
		outState.putParcelable(ARG_PARAM_ITEM, paramItem);
		outState.putParcelable(ARG_CURRENT_USER, currentUser);
		outState.putInt(ARG_POSITION, position);
		outState.putParcelable(EXTRA_USER_DATA, userData);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set before the bind; bindParameter sets it again and clears it through a posted
		// runnable.
		updating = true;

		// The clear button only forwards this item and position to the listener.
		clearButton.setOnClickListener(v -> listener.onClear(paramItem, position));

		bindParameter();
	}

	/**
	 * Built as a field initializer, so it uses the looper of the thread that constructs the
	 * fragment.
	 */
	public Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message msg) { //responsible for handling the comment user action
			if (getActivity() != null) {
				getActivity().runOnUiThread(() -> {
					String newText = (String) msg.obj; //gets new added text
					// Checked when the message is handled, not when it is sent, so a message
					// queued during bindParameter runs before the posted reset and is dropped.
					if (updating) {
						return;
					}
					// The text is trimmed before storing, so the stored comment loses leading and
					// trailing spaces while the box keeps them; typing "ok " stores "ok".
					newText = newText.trim();
					//checking the type of parameter
					switch (paramItem.getParameterType()) {
						// Each type writes its own comment field; a type outside this list stores
						// nothing but still reaches the listener call below.
						case 1:
							paramItem.setTextComment(newText);
							break;
						case 2:
							paramItem.setNumericComment(newText);
							break;
						case 3:
							paramItem.setDateTimeComment(newText);
							break;
						case 4:
							paramItem.setGpsComment(newText);
							break;
						case 5:
							paramItem.setVibComment(newText);
							break;
						case 6:
							paramItem.setImageComment(newText);
							break;
						case 7:
							paramItem.setResponseComment(newText);
							break;
						case 8:
							paramItem.setSignatureComment(newText);
							break;
						default:
							break;
					}
					listener.onValueEdited(paramItem, position); //updates
				});
			}

			// Returning false lets Handler.handleMessage run as well, and the base Handler's
			// version does nothing.
			return false;
		}
	});

	public TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			//we do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//we do nothing

		}

		@Override
		public void afterTextChanged(Editable s) { //called when letter is pressed, remove, etc...
			// Sends only when the text differs from the last one sent; lastText is then replaced,
			// so the next change is compared against this text.
			if (!lastText.toString().equals(s.toString())) {  //compares the lastText with new s
				if (getActivity() != null) {
					getActivity().runOnUiThread(() -> {
						// The message carries a String copy, because the Editable keeps changing
						// as the user types.
						Message msg = new Message();
						msg.obj = s.toString();
						handler.sendMessage(msg); //handles the actual value to the handler
						lastText = new StringBuffer(s.toString()); //updates the lastText with the current s
					});
				}
			}
		}
	};

	//used to refresh the ParameterFragment date
	// parameter types: 1 text, 2 numeric, 3 date-time, 4 GPS, 5 vibration, 6 image, 7 response, 8 signature
	public void refreshDate() {
		// Picks the icon and the collected-on time for the item's type; an unknown type leaves the
		// icon as it is and shows N.A.
		Date collectedOn = null;
		switch (paramItem.getParameterType()) {
			case 1:
				typeIcon.setImageResource(R.drawable.ic_param_text);
				collectedOn = paramItem.getTextCollectedOn();
				break;
			case 2:
				typeIcon.setImageResource(R.drawable.ic_param_numeric);
				collectedOn = paramItem.getNumericCollectedOn();
				break;
			case 3:
				typeIcon.setImageResource(R.drawable.ic_param_datetime);
				collectedOn = paramItem.getDateTimeCollectedOn();
				break;
			case 4:
				typeIcon.setImageResource(R.drawable.ic_param_gps);
				collectedOn = paramItem.getGpsCollectedOn();
				break;
			case 5:
				typeIcon.setImageResource(R.drawable.ic_param_vibration);
				collectedOn = paramItem.getVibCollectedOn();
				break;
			case 6:
				typeIcon.setImageResource(R.drawable.ic_param_image);
				collectedOn = paramItem.getImageCollectedOn();
				break;
			case 7:
				typeIcon.setImageResource(R.drawable.ic_param_response);
				collectedOn = paramItem.getResponseCollectedOn();
				break;
			case 8:
				typeIcon.setImageResource(R.drawable.ic_param_signature);
				collectedOn = paramItem.getSignatureCollectedOn();
				break;
			default:
				break;
		}

		if (collectedOn != null) {
			// Without user data the format falls back to code 1 on a 24-hour clock.
			dateView.setText(DateUtils.formatDateTime(collectedOn, userData != null ? userData.getDateFormating() : 1, userData == null || userData.isHour24()));
			// The tint is green when a value was collected and grey otherwise, and it is skipped
			// when the fragment has no activity.
			if (getActivity() != null)
				DrawableCompat.setTint(typeIcon.getDrawable(), ContextCompat.getColor(getActivity(), R.color.green_A700));
		} else {
			dateView.setText("N.A.");
			if (getActivity() != null)
				DrawableCompat.setTint(typeIcon.getDrawable(), ContextCompat.getColor(getActivity(), R.color.grey_900));
		}
	}

	public ImageButton getCaptureButton() {
		return captureButton;
	}

	public ImageButton getClearButton() {
		return clearButton;
	}

	public ImageButton getGalleryButton() {
		return galleryButton;
	}

	public FrameLayout getContainer() {
		return container;
	}

	public AccountsModel getCurrentUser() {
		return currentUser;
	}

	public RouteStructureParamListItem getParamItem() {
		return paramItem;
	}

	public int getPosition() {
		return position;
	}

	public ParameterListener getListener() {
		return listener;
	}

	public ActivityHelper getHelper() {
		return helper;
	}

	public UserDataModel getUserData() {
		return userData;
	}

	/**
	 * Needs the views from onCreateView. updating stays true until the handler has handled the
	 * bind's own text, so that text is not taken for an edit.
	 */
	public final void bindParameter() {
		// Set again here because setParamItem can call this after the watcher is attached.
		updating = true;
		descriptionView.setText(paramItem.getDescription());

		// Stays empty for a type outside 1 to 8.
		String comment = "";
		// get the comment saved for the parameter type
		switch (paramItem.getParameterType()) {
			case 1:
				typeIcon.setImageResource(R.drawable.ic_param_text);
				comment = paramItem.getTextComment();
				break;
			case 2:
				typeIcon.setImageResource(R.drawable.ic_param_numeric);
				comment = paramItem.getNumericComment();
				break;
			case 3:
				typeIcon.setImageResource(R.drawable.ic_param_datetime);
				comment = paramItem.getDateTimeComment();
				break;
			case 4:
				typeIcon.setImageResource(R.drawable.ic_param_gps);
				comment = paramItem.getGpsComment();
				break;
			case 5:
				typeIcon.setImageResource(R.drawable.ic_param_vibration);
				comment = paramItem.getVibComment();
				break;
			case 6:
				typeIcon.setImageResource(R.drawable.ic_param_image);
				comment = paramItem.getImageComment();
				break;
			case 7:
				typeIcon.setImageResource(R.drawable.ic_param_response);
				comment = paramItem.getResponseComment();
				break;
			case 8:
				typeIcon.setImageResource(R.drawable.ic_param_signature);
				comment = paramItem.getSignatureComment();
				break;
			default:
				break;
		}

		// When the watcher is attached, this call also sets lastText to the bound comment, so the
		// same text is not sent again later.
		commentEdit.setText(comment);

		refreshDate();
		// Posted behind the message that setText queued while the watcher is registered
		handler.post(() -> updating = false);
	}

	/**
	 * Rebinds only the shared frame (description, icon, comment and collected-on label); content a
	 * subclass added to the container is not redrawn here.
	 */
	public void setParamItem(RouteStructureParamListItem paramItem) {
		this.paramItem = paramItem;
		bindParameter();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The host context must implement ParameterListener, or this cast throws
		// ClassCastException.
		listener = (ParameterListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new ActivityHelper(getActivity());

		// restores the state from the saved bundle or from the arguments
		Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();

		if (args != null) {
			paramItem = args.getParcelable(ARG_PARAM_ITEM);
			currentUser = args.getParcelable(ARG_CURRENT_USER);
			position = args.getInt(ARG_POSITION);
			userData = args.getParcelable(EXTRA_USER_DATA);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_parameter_container, container, false);
		this.container = view.findViewById(R.id.container);
		typeIcon = view.findViewById(R.id.imgParamType);
		descriptionView = view.findViewById(R.id.tvParameterDescription);
		dateView = view.findViewById(R.id.tvDateCollected);

		commentLabel = view.findViewById(R.id.tvLabelComment);
		commentEdit = view.findViewById(R.id.etComment);
		// All comment input goes through SafeTextFilter.safeFilter; setFilters replaces any
		// filters set in the layout.
		commentEdit.setFilters(new InputFilter[]{SafeTextFilter.safeFilter});

		captureButton = view.findViewById(R.id.btnCaptureImage);
		galleryButton = view.findViewById(R.id.btnLoadFromGallery);
		clearButton = view.findViewById(R.id.btnClearData);
		multimediaButton = view.findViewById(R.id.btnAdditionalMultimedia);

		// Image parameters (type 6) get the capture and gallery buttons; every other type hides
		// them with GONE, so they take no space.
		if (paramItem.getParameterType() == 6) {
			captureButton.setVisibility(View.VISIBLE);
			galleryButton.setVisibility(View.VISIBLE);
		} else {
			captureButton.setVisibility(View.GONE);
			galleryButton.setVisibility(View.GONE);
		}

		// Vibration parameters (type 5) hide the comment box and its label.
		if (paramItem.getParameterType() == 5) {
			commentEdit.setVisibility(View.GONE);
			commentLabel.setVisibility(View.GONE);
		} else {
			commentEdit.setVisibility(View.VISIBLE);
			commentLabel.setVisibility(View.VISIBLE);
		}

		return view;
	}
}
