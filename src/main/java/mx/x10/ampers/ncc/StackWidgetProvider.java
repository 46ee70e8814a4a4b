package mx.x10.ampers.ncc;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

/**
 * This class provides the implementation of the widget that controls user's
 * interaction with the widget.
 *
 */
public class StackWidgetProvider extends AppWidgetProvider {
	
	/** The index of the question to show next, or -1 for the current week */
	public static int slideIndex = -1;
	
	/** The action of the question click intents */
	public static final String QUESTION_ACTION = "mx.x10.ampers.ncc.stackwidget.QUESTION_ACTION";
	  
	/** The action of the answer click intents */
	public static final String ANSWER_ACTION = "mx.x10.ampers.ncc.stackwidget.ANSWER_ACTION";
	
	/** The extra key holding the question index */
	public static final String EXTRA_ITEM = "mx.x10.ampers.ncc.stackwidget.EXTRA_ITEM";
		  
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}   
	  
	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
	}
	  
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}


	/**
	 * This method is the implementation of the logic that the widget needs
	 * to execute when a user is interactin with it.
	 * 
	 * @param context  The application context
	 * @param intent   The intent that started the widget interaction
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AppWidgetManager awm = AppWidgetManager.getInstance(context);
		String action = intent.getAction();
		
		//If the user interacted with the questions
		if (action.equals(QUESTION_ACTION)) {
			
			//Get the info associated with the widget interaction
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			// viewIndex is the 0-based stack position from the fill-in intent. It defaults to 0 if
			// missing.
			int viewIndex = intent.getIntExtra(EXTRA_ITEM, 0);
			
			//Verify what version of the answer does the user wants to see
			SharedPreferences sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
			// Any saved value other than "adult", including a missing one, selects the child
			// answers.
			String version = sp.getString("pref_widgetVersion", "child");
			
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_answer);
			
			//Get the answer that corresponds to the question the user clicked
			String[] list;
			if (version.equals("adult")) {
				list = context.getResources().getStringArray(R.array.answer_adult_array);
				
				//Adjust the answer text size (needs API 16)
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// Indices are 0-based, so 28 is question 29. Sizes are in sp. Below API 16 the
					// layout's own text size stays.
					if (viewIndex == 28 || viewIndex == 42 || viewIndex == 45  || viewIndex == 47 || viewIndex == 49)
						rv.setTextViewTextSize(R.id.widget_answer, TypedValue.COMPLEX_UNIT_SP, 13);
					else if (viewIndex == 7 || viewIndex == 10 || viewIndex == 30)
						rv.setTextViewTextSize(R.id.widget_answer, TypedValue.COMPLEX_UNIT_SP, 11);	
					else
						rv.setTextViewTextSize(R.id.widget_answer, TypedValue.COMPLEX_UNIT_SP, 15);
				}
				
			}
			else {
				list = context.getResources().getStringArray(R.array.answer_child_array);
				
				//Adjust the answer text size (needs API 16)
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					if (viewIndex == 7) 
						rv.setTextViewTextSize(R.id.widget_answer, TypedValue.COMPLEX_UNIT_SP, 13);
					else if (viewIndex == 30)
						rv.setTextViewTextSize(R.id.widget_answer, TypedValue.COMPLEX_UNIT_SP, 10);	
					else
						rv.setTextViewTextSize(R.id.widget_answer, TypedValue.COMPLEX_UNIT_SP, 15);
				}
			}
			
			// Both answer arrays must be ordered like question_array and hold an entry for every
			// index the stack can produce.
			rv.setTextViewText(R.id.widget_answer, list[viewIndex]);
			
			//Set the answer number
			String answerNumber = context.getResources().getString(R.string.answer_inital);
		    answerNumber += String.valueOf(viewIndex+1);
		    rv.setTextViewText(R.id.answer_number, answerNumber);
		    
		    //Make the answer able to receive a click
			Intent answerIntent = new Intent(context, StackWidgetProvider.class);
			answerIntent.setAction(ANSWER_ACTION);
			answerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			answerIntent.putExtra(EXTRA_ITEM, viewIndex);
			// The extras are embedded into the data, so each widget's answer keeps its own
			// PendingIntent despite request code 0.
			answerIntent.setData(Uri.parse(answerIntent.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent answerPendingIntent = PendingIntent.getBroadcast(context,
			0, answerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.widget_answer, answerPendingIntent);
			
			// This full update replaces the stack layout with the answer layout. Only onUpdate
			// puts the stack back.
			awm.updateAppWidget(appWidgetId, rv);
			
		}
		
		//If the user interacted with the answer
		if (action.equals(ANSWER_ACTION)) {
			
			//Change back to the question view
			slideIndex = intent.getIntExtra(EXTRA_ITEM, 0);
			// slideIndex must be set before onUpdate, because the notify call there triggers
			// onDataSetChanged, which reads it to return to the same question.
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), StackWidgetProvider.class.getName());
			int[] appWidgetIds = awm.getAppWidgetIds(thisAppWidget);
			onUpdate(context, awm, appWidgetIds);
		}
	      
	    // The base class dispatches the standard widget broadcasts, such as APPWIDGET_UPDATE to
	    // onUpdate. It ignores the custom actions handled above.
	    super.onReceive(context, intent);
	}
	  
	 
	/**
	 * This method updates the widget.
	 * 
	 * @param context              The app context
	 * @param appWidgetManager     The widget manager
	 * @param appWidgetIds         The id of the widget
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	 // update each of the widgets with the remote adapter
		for (int i = 0; i < appWidgetIds.length; ++i) {

		// Set up the intent that starts the StackViewService, which will
		// provide the views for this collection.
			Intent intent = new Intent(context, StackWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// When intents are compared, the extras are ignored, so we need to embed the extras
			// into the data so that the extras will not be ignored.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
	      
			rv.setRemoteAdapter(R.id.stack_view, intent);

		// The empty view is displayed when the collection has no items.
		// It should be in the same layout used to instantiate the RemoteViews object above.
			rv.setEmptyView(R.id.stack_view, R.id.empty_view);

		  Intent questionIntent = new Intent(context, StackWidgetProvider.class);
		  questionIntent.setAction(QUESTION_ACTION);
		  questionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
		  questionIntent.setData(Uri.parse(questionIntent.toUri(Intent.URI_INTENT_SCHEME)));
		  // The action differs from ANSWER_ACTION, so this PendingIntent does not share the answer
		  // intents' slot despite request code 0. EXTRA_ITEM comes from each item's fill-in.
		  PendingIntent questionPendingIntent = PendingIntent.getBroadcast(context, 0, questionIntent,
		      PendingIntent.FLAG_UPDATE_CURRENT);
		  rv.setPendingIntentTemplate(R.id.stack_view, questionPendingIntent);

		  appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		  // This makes the factory run onDataSetChanged, which picks the displayed question.
		  appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.stack_view);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	  
}
