/*
 * Gives each widget's stack a new StackRemoteViewsFactory built from the application context and
 * the binding intent.
 */
package mx.x10.ampers.ncc;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * The service that gives the widget's stack its views, through a StackRemoteViewsFactory.
 */
public class StackWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
	}
}
