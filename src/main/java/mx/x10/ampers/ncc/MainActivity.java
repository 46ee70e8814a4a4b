/*
 * Shows the current week's question and its answer. The week from
 * StackRemoteViewsFactory.getWeekOfYear is turned into an index into the question and answer
 * arrays. The answer array depends on pref_defaultVersion in the "preferences" file, and the
 * single menu item opens SettingsActivity.
 */
package mx.x10.ampers.ncc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * The app's start: shows this week's question and its answer in the version
 * chosen in the settings.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The factory gives getWeekOfYear the context that it reads the start date through.
		new StackRemoteViewsFactory(getApplicationContext(), getIntent());
		// The week is 1-based and the arrays are 0-based: week 8 gives index 7, shown as number 8.
		// Each array needs an entry for every week that can be returned.
		int index = StackRemoteViewsFactory.getWeekOfYear() - 1;

		// Any value other than "child", including the missing-key default, selects the adult
		// answers.
		String version = getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("pref_defaultVersion", "adult");
		int answers = version.equals("child") ? R.array.answer_child_array : R.array.answer_adult_array;

		((TextView) findViewById(R.id.question_number)).setText(getString(R.string.question_inital) + (index + 1));
		((TextView) findViewById(R.id.widget_item)).setText(getResources().getStringArray(R.array.question_array)[index]);
		((TextView) findViewById(R.id.answer_number)).setText(getString(R.string.answer_inital) + (index + 1));
		((TextView) findViewById(R.id.widget_answer)).setText(getResources().getStringArray(answers)[index]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Settings");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item is not checked, so any menu item opens the settings.
		startActivity(new Intent(this, SettingsActivity.class));
		return true;
	}
}
