package mx.x10.ampers.ncc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

/**
 * Settings screen built from R.xml.preferences. Leaving it copies the chosen values into the
 * private "preferences" file, which the widget reads, and restarts MainActivity.
 */
public class SettingsActivity extends PreferenceActivity {

	/** The button that lets users reset their data */
	private Button reset;
	
	/**
	 * This method makes sure a SettingsActivity is created and it adds the
	 * reset button to the layout. In case the user needs to reset the data.
	 * It also adds the listener to the button, so it is able to react when
	 * the button is pressed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		reset = new Button(this);
		reset.setText("Reset to default");
		
		reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the "preferences" file also drops pref_startDateMillis, so the widget
				// counts calendar weeks until onStop saves a start date again.
				SharedPreferences settings = SettingsActivity.this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.remove("pref_startDate");
				editor.clear();
				editor.commit();
				// Setting values through the preference objects updates the on-screen lists, and
				// onStop then copies them into the "preferences" file.
				ListPreference defaultVersion = (ListPreference) findPreference("pref_defaultVersion");
				defaultVersion.setValue("adult");
				
				ListPreference widgetVersion = (ListPreference) findPreference("pref_widgetVersion");
				widgetVersion.setValue("child");
				
				ListPreference defaultLanguage = (ListPreference) findPreference("pref_defaultLanguage");
				ListPreference defaultBible = (ListPreference) findPreference("pref_defaultBible");
				// The default Bible follows the language currently selected: "en" gives ESV, any
				// other value (including null) gives RVR1960.
				if ("en".equals(defaultLanguage.getValue()))
					defaultBible.setValue("ESV");
				else
					defaultBible.setValue("RVR1960");
				
				DatePreference datePref = (DatePreference) findPreference("pref_startDate");
				datePref.setDate("10.1");
				datePref.setSummary(null);
				datePref.setDefaultValue("10.1");
				datePref.setTheDate(null);
			}
		});
		
	    ListView v = getListView();
	    // As a footer, the reset button scrolls below the last preference.
	    v.addFooterView(reset);
	    v.refreshDrawableState();		
	}
	
	/**
	 * This method updates the preferences to the new settings and
	 * intents to the MainActivity.
	 */
    @Override
    protected void onStop() {
    	// onStop also runs when the user presses Home, so this screen always saves, finishes and
    	// reopens MainActivity whenever it stops being visible.
    	super.onStop();
    	
    	SharedPreferences settings = this.getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString("pref_defaultVersion", ((ListPreference) findPreference("pref_defaultVersion")).getValue());
    	editor.putString("pref_widgetVersion",  ((ListPreference) findPreference("pref_widgetVersion")).getValue());
    	editor.putString("pref_defaultLanguage", ((ListPreference) findPreference("pref_defaultLanguage")).getValue());
    	editor.putString("pref_defaultBible", ((ListPreference) findPreference("pref_defaultBible")).getValue());
    	// The start date is stored as epoch millis; getWeekOfYear reads this key, and 0 there
    	// means no start date.
    	long millis = DatePreference.getDateFor(PreferenceManager.getDefaultSharedPreferences(this), "pref_startDate").getTimeInMillis();
    	editor.putLong("pref_startDateMillis", millis);
    	editor.commit();
    	
    	Intent mainIntent = new Intent(this, MainActivity.class);
		this.finish();
		// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK. The old
		// task is cleared, so MainActivity starts fresh with the saved settings.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	this.startActivity(mainIntent);
    }
	  
}
