package mx.x10.ampers.ncc;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This class controls the logic of the list view of the widget.
 */
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory{
	  
	/** List of the questions */
	private List<WidgetItem> mWidgetItems = new ArrayList<WidgetItem>();

	/** The app context */
	private static Context mContext;
	
	/** The widget id */
	private int mAppWidgetId;
	
	/** The number of weeks in a year */
	private static final int mCount = 52;
	  
	/**
	 * Constructor method
	 * @param context  The app context
	 * @param intent   The intent that started the factory
	 */
	public StackRemoteViewsFactory(Context context, Intent intent) {
		// mContext is static and shared by every factory instance. The static getWeekOfYear
		// depends on a constructor having set it.
		mContext = context;
	    mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
	            AppWidgetManager.INVALID_APPWIDGET_ID);
	}
	
	/**
	 * This method will populate the widget with the correspondent question
	 * for the week.
	 */
	@Override
	public void onCreate() {
		  String[] list = mContext.getResources().getStringArray(R.array.question_array);
		  
		  // question_array must hold at least 52 entries, or this loop throws
		  // ArrayIndexOutOfBoundsException.
		  for(int i = 0; i < mCount; i++) {
			  mWidgetItems.add(new WidgetItem(list[i]));
		  }
		  
		  // Get the corresponding question based on the week of the year.
		  int questionIndex = getWeekOfYear() -1;
		  RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_layout);
		  // Week 1 selects child 0 of the stack, so the widget opens on this week's question.
		  rv.setInt(R.id.stack_view, "setDisplayedChild", questionIndex);
		  ComponentName thisWidget = new ComponentName(mContext, StackWidgetProvider.class);
		  // The partial update applies to every instance of this widget, not only mAppWidgetId,
		  // and keeps the adapter and click template that onUpdate set.
		  AppWidgetManager awm = AppWidgetManager.getInstance(mContext);
		  awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(thisWidget), rv);
	}

	/**
	 * Clears the list of questions.
	 */
	@Override
	public void onDestroy() {
		mWidgetItems.clear();
	}

	@Override
	public int getCount() {
	    return mCount;
	}

	/**
	 * This method lets the view know which question is next.
	 * @param position   The number of question to be displayed
	 */
	@Override
	public RemoteViews getViewAt(int position) {
	    // position will always range from 0 to getCount() - 1.
	  
	    // We construct a remote views item based on our widget item xml file, and set the
	    // text based on the position.
	    RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
	    rv.setTextViewText(R.id.widget_item, mWidgetItems.get(position).text);
	    String questionNumber = mContext.getResources().getString(R.string.question_inital);
	    // Labels are 1-based: position 0 shows the question_inital text followed by "1".
	    questionNumber += String.valueOf(position+1);
	    rv.setTextViewText(R.id.question_number, questionNumber);
	    
	    // Next, we set a fill-intent which will be used to fill-in the pending intent template
	    // that is set on the collection view in StackWidgetProvider.
	    Bundle extras = new Bundle();
	    // This fill-in is merged into the QUESTION_ACTION template set in
	    // StackWidgetProvider.onUpdate, so onReceive learns which question was tapped.
	    extras.putInt(StackWidgetProvider.EXTRA_ITEM, position);
	    Intent fillInIntent = new Intent();
	    fillInIntent.putExtras(extras);
	    rv.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
	    
	    return rv;
	}

	/**
	 * Returns null, so the default loading view is used.
	 */
	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions and stay stable because the list is fixed at 52 items.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * It gets the new data  for the widget
	 */
	@Override
	public void onDataSetChanged() {
		// This is triggered when you call AppWidgetManager notifyAppWidgetViewDataChanged
		// on the collection view corresponding to this factory.
		int questionIndex = StackWidgetProvider.slideIndex;
		// -1 means no answer was just closed, so the stack shows the current week. Otherwise it
		// returns to the question whose answer was tapped.
		if (questionIndex == -1)
			questionIndex = getWeekOfYear() - 1;
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_layout);
		rv.setInt(R.id.stack_view, "setDisplayedChild", questionIndex);
		ComponentName thisWidget = new ComponentName(mContext,	StackWidgetProvider.class);
				
		AppWidgetManager awm = AppWidgetManager.getInstance(mContext);
		awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(thisWidget), rv);
		// Resetting here makes later refreshes go back to the current week.
		StackWidgetProvider.slideIndex = -1;
		
	}
	
	/**
	 * Returns the week number counted from the saved start date, or the
	 * calendar week if no start date is saved.
	 */
	  public static int getWeekOfYear() throws NullPointerException {
			// If mContext is null, the NullPointerException is caught and the plain calendar week
			// is returned.
			Calendar calender = Calendar.getInstance();
		  int weekOfYear = calender.get(Calendar.WEEK_OF_YEAR);
		  try {
			  long millis = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE).getLong("pref_startDateMillis", 0);
			  if (millis != 0) {

				  calender = new GregorianCalendar(); 
				  calender.setTimeInMillis(millis);
				  int startWeek = calender.get(Calendar.WEEK_OF_YEAR);
				  // Weeks are counted with the start week as 1. Start 40, now 45: 45-40+1 = 6.
				  // Start 40, now 5: 5+52-40+1 = 18. A start week of 1 leaves the calendar week
				  // unchanged.
				  if (startWeek != 1) {
					  if(startWeek == weekOfYear)
						  weekOfYear = 1;
					  else if (startWeek < weekOfYear)
						  weekOfYear = weekOfYear - startWeek + 1;
					  else
						  weekOfYear = weekOfYear + mCount - startWeek + 1;
				  }
				}
	
				} catch (NullPointerException e) {}
	    
	    return weekOfYear;
	  }
	
}
