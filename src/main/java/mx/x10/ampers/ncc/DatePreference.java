/*
 * Stores a start date as persisted "month.day" text and lets the user change it through a
 * DatePicker dialog. When the dialog is bound, the picker opens on theDate if it is set, or else
 * on the saved text as parsed by getDateFor. On OK, the picked month and day are persisted,
 * theDate keeps the full picked date, and the summary shows the date without its year. The static
 * getDateFor needs only the preferences and a key, and it drops any year. Once theDate is set, it
 * takes precedence over the saved text until setTheDate(null) is called.
 */
package mx.x10.ampers.ncc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A preference whose dialog picks the start date from which the widget counts weeks.
 * The date is kept under its key as the text "month.day", e.g. "10.1" for October 1.
 */
public class DatePreference extends DialogPreference {

	/** The date the picker opens on, or null to take it from the saved text */
	private Calendar theDate;

	/** The picker shown in the dialog */
	private DatePicker picker;

	public DatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes the given "month.day" text as the date and persists it.
	 * @param date  The date as "month.day"
	 */
	public void setDate(String date) {
		// Writes under getKey() only; theDate and the summary are not changed, so a theDate set
		// earlier still decides where the picker opens.
		persistString(date);
	}

	/**
	 * Sets the date the picker opens on.
	 * @param date  The date, or null to take it from the saved text again
	 */
	public void setTheDate(Calendar date) {
		theDate = date;
	}

	/**
	 * Reads the "month.day" text saved under a key.
	 * @param prefs  The shared preferences holding the text
	 * @param key    The key of the text
	 * @return That month and day of the current year, or a Calendar at time 0 if
	 *         the text is missing or unreadable
	 */
	public static Calendar getDateFor(SharedPreferences prefs, String key) {
		Calendar date = Calendar.getInstance();
		try {
			// A missing text throws NullPointerException here, and a text without a dot fails on
			// parts[1]; both are caught below. Parts after the second are ignored.
			String[] parts = prefs.getString(key, null).split("\\.");
			// The saved month is 1-based and Calendar's is 0-based: "10.1" gives month 9, day 1,
			// of the current year at midnight.
			date = new GregorianCalendar(date.get(Calendar.YEAR), Integer.parseInt(parts[0]) - 1, Integer.parseInt(parts[1]));
		} catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
			// The assignment above never happened, so this resets the calendar from
			// Calendar.getInstance() to the epoch.
			date.setTimeInMillis(0);
		}
		return date;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is read as text, so it must use the same "month.day" form.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, nothing is loaded here; the persisted text is parsed only when the
		// dialog is bound.
		if (!restorePersistedValue)
			setDate((String) defaultValue);
	}

	@Override
	protected View onCreateDialogView() {
		// A new picker each time the dialog is built; the field always points to the latest one,
		// which bind and close read.
		picker = new DatePicker(getContext());
		return picker;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// Unreadable saved text gives the epoch, so the picker then opens on that date.
		Calendar date = theDate != null ? theDate : getDateFor(getSharedPreferences(), getKey());
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// The year picked is kept only here; the saved text below drops it.
			theDate = new GregorianCalendar(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
			// Adds one back to the 0-based month: picking March 15 gives month 2 and the text
			// "3.15".
			setDate((picker.getMonth() + 1) + "." + picker.getDayOfMonth());
			setSummary(DateUtils.formatDateTime(getContext(), theDate.getTimeInMillis(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR));
		}
	}
}
