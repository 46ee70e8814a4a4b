/*
 * Robolectric check of MainActivity against test resources whose strings end in the item's number.
 * It verifies the current week's question and answer, that the Settings item starts
 * SettingsActivity, and that saving "child" switches the answer on the next launch.
 */
package mx.x10.ampers.ncc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsThisWeeksQuestionAndAnswerAndOpensSettings() {
		Activity activity = Robolectric.setupActivity(MainActivity.class);
		// Read after setup so that getWeekOfYear already has the context that onCreate gave it.
		int week = StackRemoteViewsFactory.getWeekOfYear();
		assertEquals("Question " + week, text(activity, R.id.question_number));
		assertEquals("Question text " + week, text(activity, R.id.widget_item));
		assertEquals("Answer " + week, text(activity, R.id.answer_number));
		assertEquals("Adult answer " + week, text(activity, R.id.widget_answer));

		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem settings = menu.getItem(0);
		assertEquals("Settings", settings.getTitle().toString());
		activity.onOptionsItemSelected(settings);
		// getNextStartedActivity returns the intent recorded by startActivity.
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// commit writes synchronously, so the next launch reads "child".
		activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("pref_defaultVersion", "child").commit();
		// The activity already shown does not refresh; a new one reads the preference in onCreate.
		activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Child answer " + week, text(activity, R.id.widget_answer));
	}
}
