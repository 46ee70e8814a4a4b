/*
 * Robolectric tests for SettingsActivity. Each test gets a fresh, fully set-up activity from the
 * field initialisers. The first test checks that stopping the activity copies the choices into the
 * "preferences" file, stores the start date as this year's millis, and restarts MainActivity in a
 * cleared task. The second test checks that the last list row resets every choice to its default,
 * and that the default Bible follows the chosen language.
 */
package mx.x10.ampers.ncc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.ListView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * setup() runs create, start and resume, so the preferences are inflated before the fields
	 * below look them up.
	 */
	private final ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
	private final SettingsActivity activity = controller.get();
	private final DatePreference date = (DatePreference) activity.findPreference("pref_startDate");
	/**
	 * The file the choices are copied to; DatePreference itself persists to the default shared
	 * preferences.
	 */
	private final SharedPreferences saved = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

	private void choose(String key, String value) {
		((ListPreference) activity.findPreference(key)).setValue(value);
	}

	/** Picks March 15 in the start date's dialog and presses OK. */
	private void pickMarch15() {
		// onClick is protected; calling it shows the dialog, which builds the picker and binds it.
		ReflectionHelpers.callInstanceMethod(date, "onClick");
		// The year is arbitrary because the saved text keeps only month and day.
		ReflectionHelpers.<DatePicker>getField(date, "picker").updateDate(2000, Calendar.MARCH, 15);
		((AlertDialog) date.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the messages that the button click queued, so the dialog's close handling has
		// finished before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pressReset() {
		ListView list = activity.getListView();
		// The reset entry is taken to be the last row of the list, and clicking its view triggers
		// it.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	private String value(String key) {
		return ((ListPreference) activity.findPreference(key)).getValue();
	}

	private static long thisYears(int month, int day) {
		// Midnight on that day of this year, built the same way as getDateFor, so the millis match
		// exactly.
		return new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), month, day).getTimeInMillis();
	}

	@Test
	public void leavingSavesTheChoicesAndRestartsMainActivity() {
		choose("pref_defaultVersion", "child");
		choose("pref_widgetVersion", "adult");
		choose("pref_defaultLanguage", "es");
		choose("pref_defaultBible", "RVR1960");
		pickMarch15();
		assertEquals("3.15", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_startDate", null));

		// Pausing and stopping is what copies the choices and restarts MainActivity.
		controller.pause().stop();
		assertEquals("child", saved.getString("pref_defaultVersion", null));
		assertEquals("adult", saved.getString("pref_widgetVersion", null));
		assertEquals("es", saved.getString("pref_defaultLanguage", null));
		assertEquals("RVR1960", saved.getString("pref_defaultBible", null));
		// March 15 of the current year, even though the picker was set to the year 2000.
		assertEquals(thisYears(Calendar.MARCH, 15), saved.getLong("pref_startDateMillis", 0));
		assertTrue(activity.isFinishing());
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// An exact match, so any extra flag fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
	}

	@Test
	public void resetToDefaultRestoresTheDefaults() {
		choose("pref_defaultVersion", "child");
		choose("pref_widgetVersion", "adult");
		choose("pref_defaultLanguage", "es");
		pickMarch15();
		assertNotNull(date.getSummary());
		// A stale value, put here so the test can check that reset removes it.
		saved.edit().putLong("pref_startDateMillis", 1).commit();

		pressReset();
		assertFalse(saved.contains("pref_startDateMillis"));
		assertEquals("adult", value("pref_defaultVersion"));
		assertEquals("child", value("pref_widgetVersion"));
		// With the language still "es", the default Bible is RVR1960.
		assertEquals("RVR1960", value("pref_defaultBible"));
		assertEquals("10.1", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_startDate", null));
		// Reset also clears the summary that the pick had set.
		assertNull(date.getSummary());
		choose("pref_defaultLanguage", "en");
		pressReset();
		// After switching to "en" and resetting again, the default Bible becomes ESV.
		assertEquals("ESV", value("pref_defaultBible"));

		controller.pause().stop();
		assertEquals("adult", saved.getString("pref_defaultVersion", null));
		assertEquals("ESV", saved.getString("pref_defaultBible", null));
		// The reset text "10.1" is stored on stop as October 1 of this year.
		assertEquals(thisYears(Calendar.OCTOBER, 1), saved.getLong("pref_startDateMillis", 0));
	}
}
