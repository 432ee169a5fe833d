package app.parameter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.DateUtils;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

import java.util.Calendar;
import java.util.Date;

/**
 * Type 3 parameter. The date and time texts are the source of truth, and saveDateTime combines
 * them into dateTimeData.
 */
public class DateParameterFragment extends ParameterFragment {

	/**
	 * Hides the parent's dateView. Here it is the picked date, while refreshDate writes the
	 * collected-on date into the parent's field.
	 */
	public TextView dateView;
	public TextView timeView;

	public int pickYear;
	/**
	 * Zero-based, as with Calendar.MONTH, which is what DatePickerDialog expects.
	 */
	public int pickMonth;
	public int pickDay;

	public int pickHour;
	public int pickMinute;


	private void refreshDateTime(){
		if(getParamItem().getDateTimeData() != null) {
			// These patterns must match the ones used for parsing below, or the texts cannot be
			// read back.
			dateView.setText(DateUtils.formatDateWithPattern(getParamItem().getDateTimeData(), "dd-MMM-yyyy"));
			timeView.setText(DateUtils.formatDateWithPattern(getParamItem().getDateTimeData(), "HH:mm"));
		}
	}

	public static DateParameterFragment newInstance2(RouteStructureParamListItem paramItem, AccountsModel currentUser, int position, UserDataModel userData) {
		DateParameterFragment fragment = new DateParameterFragment();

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

		// Runs after super.onViewCreated, so the shared views are already bound before this
		// content is added.
		getContainer().addView(getLayoutInflater().inflate(R.layout.parameter_content_date, null));

		dateView = getContainer().findViewById(R.id.tvDate);
		timeView = getContainer().findViewById(R.id.tvTime);

		ImageButton selectDateButton = getContainer().findViewById(R.id.btnSelectDate);
		ImageButton selectTimeButton = getContainer().findViewById(R.id.btnSelectTime);

		selectDateButton.setOnClickListener(v -> {
			Calendar calendar = Calendar.getInstance();
			// An empty field opens the picker on today; otherwise it opens on the shown date.
			if (dateView.getText().toString().isEmpty()) {
				pickYear = calendar.get(Calendar.YEAR);
				pickMonth = calendar.get(Calendar.MONTH);
				pickDay = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				Date dateFormat = DateUtils.parseDate(dateView.getText().toString(), "dd-MMM-yyyy");
				Calendar calendar2 = Calendar.getInstance();
				calendar2.setTime(dateFormat);
				pickYear = calendar2.get(Calendar.YEAR);
				pickMonth = calendar2.get(Calendar.MONTH);
				pickDay = calendar2.get(Calendar.DAY_OF_MONTH);
			}

			if (getContext() != null) {
				new DatePickerDialog(getContext(), (view1, year, month, dayOfMonth) -> {
					Calendar calendar1 = Calendar.getInstance();
					calendar1.set(year, month, dayOfMonth);

					dateView.setText(DateUtils.formatDateWithPattern(calendar1.getTime(), "dd-MMM-yyyy"));

					// Fills the time with the current time when empty, so picking a date always
					// gives both parts.
					if (timeView.getText() == null || timeView.getText().toString().isEmpty()) {
						timeView.setText(DateUtils.formatDateWithPattern(calendar1.getTime(), "HH:mm"));
					}

					saveDateTime();
				}, pickYear, pickMonth, pickDay).show();
			}
		});

		selectTimeButton.setOnClickListener(v -> {

			Calendar calendar = Calendar.getInstance();
			if (timeView.getText().toString().isEmpty()) {
				pickHour = calendar.get(Calendar.HOUR_OF_DAY);
				pickMinute = calendar.get(Calendar.MINUTE);
			} else {
				Date timeFormat = DateUtils.parseDate(timeView.getText().toString(), "HH:mm");
				Calendar calendar2 = Calendar.getInstance();
				calendar2.setTime(timeFormat);
				pickHour = calendar2.get(Calendar.HOUR_OF_DAY);
				pickMinute = calendar2.get(Calendar.MINUTE);
			}

			new TimePickerDialog(getContext(), (view12, hourOfDay, minute) -> {
				Calendar calendar12 = Calendar.getInstance();
				// With no date set, today is written into the date field as well.
				if (dateView.getText() != null && (!dateView.getText().toString().isEmpty())) {
					calendar12.setTime(DateUtils.parseDate(dateView.getText().toString(), "dd-MMM-yyyy"));
				} else {
					dateView.setText(DateUtils.formatDateWithPattern(calendar12.getTime(), "dd-MMM-yyyy"));
				}
				// Seconds and milliseconds keep the current values; only hours and minutes are
				// taken from the picker.
				calendar12.set(calendar12.get(Calendar.YEAR), calendar12.get(Calendar.MONTH), calendar12.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
				timeView.setText(DateUtils.formatDateWithPattern(calendar12.getTime(), "HH:mm"));
				saveDateTime();

			}, pickHour, pickMinute, true).show();
		});

		refreshDateTime();
	}
	/**
	 * Clears only the views; call saveDateTime afterwards to store null.
	 */
	public void clearDateTime() {
		dateView.setText("");
		timeView.setText("");
	}

	/**
	 * Time without a date uses today's date; with neither, dateTimeData becomes null. The
	 * collected-on time is stamped even when clearing.
	 */
	public final void saveDateTime() {
		Calendar calendar = Calendar.getInstance();
		boolean hasDate = false;
		boolean hasTime = false;

		if (dateView.getText() != null && (!dateView.getText().toString().isEmpty())) {
			Date date = DateUtils.parseDate(dateView.getText().toString(), "dd-MMM-yyyy");
			calendar.setTime(date);
			hasDate = true;
		}

		if (timeView.getText() != null && (!timeView.getText().toString().isEmpty())) {
			hasTime = true;
			Date timeF = DateUtils.parseDate(timeView.getText().toString(), "HH:mm");
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(timeF);
			// Date from the date field, hours and minutes from the time field: the 5th plus 14:30
			// gives the 5th at 14:30.
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), cal2.get(Calendar.HOUR_OF_DAY), cal2.get(Calendar.MINUTE));
		}

		getParamItem().setDateTimeData(hasDate || hasTime ? calendar.getTime() : null);
		getListener().onItemUpdated(getParamItem(), getPosition());

		Calendar calendarNow = Calendar.getInstance();
		getParamItem().setDateTimeCollectedOn(calendarNow.getTime());
		refreshDate();
	}
}
