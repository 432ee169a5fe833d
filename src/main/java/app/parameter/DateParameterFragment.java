/*
 * Date-and-time editor for one parameter, added inside the base fragment's container. The date and
 * time text views hold the working state: each picker is seeded from what they show, or from now
 * when they are empty, and writes its result back as text. saveDateTime then parses both texts
 * into one Date on the param item, notifies the listener, stamps the collected-on time and
 * refreshes the base label. refreshDateTime fills the views from the stored value once the views
 * exist.
 */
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

public class DateParameterFragment extends ParameterFragment {

	public TextView dateView;
	public TextView timeView;

	/**
	 * Seed values for the date picker, refilled on each date-button click; pickMonth is zero-based
	 * like Calendar.MONTH, so May is 4.
	 */
	public int pickYear;
	public int pickMonth;
	public int pickDay;

	/**
	 * Seed for the time picker on a 24-hour clock (HOUR_OF_DAY), so 2 pm is 14.
	 */
	public int pickHour;
	public int pickMinute;


	/**
	 * Does nothing when no value is stored, so the views keep whatever text they were inflated
	 * with.
	 */
	private void refreshDateTime(){
		if(getParamItem().getDateTimeData() != null) {
			dateView.setText(DateUtils.formatDateWithPattern(getParamItem().getDateTimeData(), "dd-MMM-yyyy"));
			timeView.setText(DateUtils.formatDateWithPattern(getParamItem().getDateTimeData(), "HH:mm"));
		}
	}

	public static DateParameterFragment newInstance(RouteStructureParamListItem paramItem, AccountsModel currentUser, int position, UserDataModel userData) {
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

		// Runs after super.onViewCreated, so bindParameter has already filled the shared frame
		// before this date content is added to the container.
		getContainer().addView(getLayoutInflater().inflate(R.layout.parameter_content_date, null));

		dateView = getContainer().findViewById(R.id.tvDate);
		timeView = getContainer().findViewById(R.id.tvTime);

		ImageButton selectDateButton = getContainer().findViewById(R.id.btnSelectDate);
		ImageButton selectTimeButton = getContainer().findViewById(R.id.btnSelectTime);

		selectDateButton.setOnClickListener(v -> {
			Calendar calendar = Calendar.getInstance();
			// An empty date view seeds the picker with today; otherwise the shown text is parsed
			// back with the same pattern it was written in.
			if (dateView.getText().toString().isEmpty()) {
				pickYear = calendar.get(Calendar.YEAR);
				pickMonth = calendar.get(Calendar.MONTH);
				pickDay = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				Date shownDate = DateUtils.parseDate(dateView.getText().toString(), "dd-MMM-yyyy");
				Calendar shown = Calendar.getInstance();
				shown.setTime(shownDate);
				pickYear = shown.get(Calendar.YEAR);
				pickMonth = shown.get(Calendar.MONTH);
				pickDay = shown.get(Calendar.DAY_OF_MONTH);
			}

			if (getContext() != null) {
				new DatePickerDialog(getContext(), (picker, year, month, dayOfMonth) -> {
					Calendar picked = Calendar.getInstance();
					// picked starts at now and set(y, m, d) changes only the date, so its time of
					// day is still the current one; e.g. picking a date at 09:15 with an empty
					// time view fills the time view with 09:15.
					picked.set(year, month, dayOfMonth);

					dateView.setText(DateUtils.formatDateWithPattern(picked.getTime(), "dd-MMM-yyyy"));

					if (timeView.getText() == null || timeView.getText().toString().isEmpty()) {
						timeView.setText(DateUtils.formatDateWithPattern(picked.getTime(), "HH:mm"));
					}

					// Saves on every pick, so the param item follows the views.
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
				Date shownTime = DateUtils.parseDate(timeView.getText().toString(), "HH:mm");
				Calendar shown = Calendar.getInstance();
				shown.setTime(shownTime);
				pickHour = shown.get(Calendar.HOUR_OF_DAY);
				pickMinute = shown.get(Calendar.MINUTE);
			}

			new TimePickerDialog(getContext(), (picker, hourOfDay, minute) -> {
				Calendar picked = Calendar.getInstance();
				// With no date shown, the time pick also fills the date view with today, so
				// saveDateTime finds both parts.
				if (dateView.getText() != null && (!dateView.getText().toString().isEmpty())) {
					picked.setTime(DateUtils.parseDate(dateView.getText().toString(), "dd-MMM-yyyy"));
				} else {
					dateView.setText(DateUtils.formatDateWithPattern(picked.getTime(), "dd-MMM-yyyy"));
				}
				picked.set(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
				timeView.setText(DateUtils.formatDateWithPattern(picked.getTime(), "HH:mm"));
				saveDateTime();

			}, pickHour, pickMinute, true).show();
		});

		refreshDateTime();
	}
	/**
	 * Clears only the views; nothing is written to the param item until saveDateTime runs.
	 */
	public void clearDateTime() {
		dateView.setText("");
		timeView.setText("");
	}

	/**
	 * Builds the stored value from the view texts: the date text sets the day, and the time text
	 * sets hour and minute on top of it. A time alone lands on today: time 14:30 with no date
	 * gives today at 14:30, with seconds kept from now. With both views empty the stored value
	 * becomes null.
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
			Date time = DateUtils.parseDate(timeView.getText().toString(), "HH:mm");
			Calendar timeCalendar = Calendar.getInstance();
			timeCalendar.setTime(time);
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE));
		}

		getParamItem().setDateTimeData(hasDate || hasTime ? calendar.getTime() : null);
		// Order matters here: the listener is called first, then the collected-on stamp is set,
		// and refreshDate reads that stamp for the label.
		getListener().onItemUpdated(getParamItem(), getPosition());

		Calendar calendarNow = Calendar.getInstance();
		getParamItem().setDateTimeCollectedOn(calendarNow.getTime());
		// refreshDate reads the collected-on time that matches the item's type, which for the
		// date-time type is the stamp just set.
		refreshDate();
	}
}
