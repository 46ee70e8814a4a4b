/*
 * Robolectric tests of the home-screen widget, using two placed widgets. The HomeScreen shadow
 * puts each freshly inflated widget view into a host view and sends updates by provider to every
 * widget id. It applies partial updates onto the existing views, so adapters, templates and
 * answers behave as on a device. The tests cover the stack's binding and starting position,
 * showing a tapped question's answer in its own widget, returning the stack to that question for
 * one refresh, and counting weeks from a saved start date.
 */
package mx.x10.ampers.ncc;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Registers HomeScreen in place of Robolectric's default AppWidgetManager shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StackWidgetProviderTest.HomeScreen.class)
public class StackWidgetProviderTest {

	/** The home screen: each widget sits in a host view, and an update by provider reaches every widget. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(int appWidgetId, RemoteViews views) {
			super.updateAppWidget(appWidgetId, views);
			View view = getViewFor(appWidgetId);
			// Only a view without a parent, that is one just inflated, is put into a host and has
			// the actions reapplied; a view already hosted is left as it is.
			if (view.getParent() == null) {
				new AppWidgetHostView(view.getContext()).addView(view);
				views.reapply(view.getContext(), view);
			}
		}

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Maps the provider to all of its widget ids, so every placed widget receives the
			// views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}

		/** A partial update changes the shown views; the kept ones, which a rebuild applies, stay. */
		@Implementation
		protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
			// Reapplies onto the existing view without inflating again, so state that the partial
			// update leaves alone survives.
			for (int id : appWidgetIds)
				views.reapply(getViewFor(id).getContext(), getViewFor(id));
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
	/**
	 * Two fresh widgets inflated from widget_layout for each test.
	 */
	private final int[] ids = shadowOf(manager).createWidgets(StackWidgetProvider.class, R.layout.widget_layout, 2);

	private StackView stack(int id) {
		// Looked up on each call, because an update can replace the widget's view.
		return shadowOf(manager).getViewFor(id).findViewById(R.id.stack_view);
	}

	/** The intent that the widget's stack binds StackWidgetService with. */
	private Intent serviceIntent(int id) {
		return ((RemoteViewsAdapter) stack(id).getAdapter()).getRemoteViewsServiceIntent();
	}

	private RemoteViewsService.RemoteViewsFactory factory(int id) {
		// A new service and factory on each call, so the factories share only statics and
		// preferences.
		return Robolectric.setupService(StackWidgetService.class).onGetViewFactory(serviceIntent(id));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void idle() {
		// Runs queued main-looper work, such as broadcasts sent by pending intents and adapter
		// loading.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps question index on a widget through its question template. */
	private void tapQuestion(int id, int index) throws Exception {
		((PendingIntent) stack(id).getTag()).send(context, 0, new Intent().putExtra(StackWidgetProvider.EXTRA_ITEM, index));
		idle();
	}

	@Test
	public void placingWidgetsShowsTheStackOfQuestionsOnThisWeek() {
		for (int id : ids) {
			// Each widget's service intent and question template carry that widget's own id.
			Intent service = serviceIntent(id);
			assertEquals(new ComponentName(context, StackWidgetService.class), service.getComponent());
			assertEquals(id, service.getIntExtra(EXTRA_APPWIDGET_ID, -1));
			Intent question = shadowOf((PendingIntent) stack(id).getTag()).getSavedIntent();
			assertEquals(StackWidgetProvider.QUESTION_ACTION, question.getAction());
			assertEquals(id, question.getIntExtra(EXTRA_APPWIDGET_ID, -1));
		}
		// Lets the adapter load its items from the factory.
		idle();
		Adapter items = stack(ids[0]).getAdapter();
		// One item per week: index 51 is question 52.
		assertEquals(52, items.getCount());
		View item = items.getView(51, null, stack(ids[0]));
		assertEquals("Question 52", text(item, R.id.question_number));
		assertEquals("Question text 52", text(item, R.id.widget_item));
		// The refresh that onUpdate's notifyAppWidgetViewDataChanged asks for.
		factory(ids[0]).onDataSetChanged();
		// A refresh through the first widget's factory also moves the second widget's stack to
		// this week's index.
		assertEquals(StackRemoteViewsFactory.getWeekOfYear() - 1, stack(ids[1]).getDisplayedChild());
		// The home screen rebuilds the widget from the views it keeps.
		shadowOf(manager).reconstructWidgetViewAsIfPhoneWasRotated(ids[1]);
		// After the rebuild, the widget still has its own service intent and template.
		assertEquals(ids[1], serviceIntent(ids[1]).getIntExtra(EXTRA_APPWIDGET_ID, -1));
		assertNotNull(stack(ids[1]).getTag());
	}

	@Test
	public void tappingAQuestionShowsItsAnswerInThatWidget() throws Exception {
		// Index 7 is shown as answer 8.
		tapQuestion(ids[0], 7);
		View answer = shadowOf(manager).getViewFor(ids[0]);
		assertEquals("Answer 8", text(answer, R.id.answer_number));
		// With no pref_widgetVersion saved, the child answer is shown.
		assertEquals("Child answer 8", text(answer, R.id.widget_answer));
		// Child answers use a 13 sp size here, and adult answers 11.
		assertEquals(13f, ((TextView) answer.findViewById(R.id.widget_answer)).getTextSize(), 0);
		// Tapping one widget leaves the other on its stack.
		assertNotNull(stack(ids[1]));

		context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("pref_widgetVersion", "adult").commit();
		tapQuestion(ids[1], 10);
		answer = shadowOf(manager).getViewFor(ids[1]).findViewById(R.id.widget_answer);
		assertEquals("Adult answer 11", ((TextView) answer).getText().toString());
		assertEquals(11f, ((TextView) answer).getTextSize(), 0);

		// Each widget's answer keeps its own question.
		shadowOf(manager).getViewFor(ids[0]).findViewById(R.id.widget_answer).performClick();
		// The two question taps sent the first two broadcasts, so the answer click is the third.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(2);
		assertEquals(StackWidgetProvider.ANSWER_ACTION, sent.getAction());
		// The first widget's answer still carries index 7, although the last tap was index 10 on
		// the other widget.
		assertEquals(7, sent.getIntExtra(StackWidgetProvider.EXTRA_ITEM, -1));
		assertEquals(ids[0], sent.getIntExtra(EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void tappingTheAnswerPutsTheStackBackOnThatQuestionOnce() throws Exception {
		tapQuestion(ids[0], 7);
		shadowOf(manager).getViewFor(ids[0]).findViewById(R.id.widget_answer).performClick();
		idle();
		for (int id : ids)
			assertNull(shadowOf(manager).getViewFor(id).findViewById(R.id.widget_answer));

		factory(ids[0]).onDataSetChanged();
		assertEquals(7, stack(ids[0]).getDisplayedChild());
		// The first refresh puts both stacks on question index 7.
		assertEquals(7, stack(ids[1]).getDisplayedChild());
		factory(ids[0]).onDataSetChanged();
		// The next refresh returns the stacks to this week, so the jump happens only once.
		assertEquals(StackRemoteViewsFactory.getWeekOfYear() - 1, stack(ids[0]).getDisplayedChild());
	}

	/** Saves a start date and reads the week counted from it. */
	private int weekFrom(Calendar start) {
		context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
				.putLong("pref_startDateMillis", start == null ? 0 : start.getTimeInMillis()).commit();
		return StackRemoteViewsFactory.getWeekOfYear();
	}

	@Test
	public void weeksAreCountedFromTheStartDate() {
		// Builds a factory only so that getWeekOfYear has a context.
		factory(ids[0]);
		Calendar now = Calendar.getInstance();
		int week = now.get(Calendar.WEEK_OF_YEAR);
		// With no start date, the calendar's week of the year is used.
		assertEquals(week, weekFrom(null));
		assertEquals(1, weekFrom(now));
		Calendar date = (Calendar) now.clone();
		date.add(Calendar.DAY_OF_YEAR, -7);
		// A start seven days ago gives week 2.
		assertEquals(2, weekFrom(date));
		date.add(Calendar.DAY_OF_YEAR, 14);
		// A start seven days ahead wraps round to week 52.
		assertEquals(52, weekFrom(date));
		date.set(Calendar.DAY_OF_YEAR, 1);
		// A start on the first day of the year gives the calendar's own week.
		assertEquals(week, weekFrom(date));
	}
}
