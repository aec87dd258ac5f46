package phone;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the phone's widget host: Robolectric's AppWidgetManager, which, like the phone,
 * ignores updates for widget ids that no home screen holds.
 */
@Implements(AppWidgetManager.class)
public class WidgetManagerShadow extends ShadowAppWidgetManager {

    @Implementation
    @Override
    protected void updateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            try {
                super.updateAppWidget(id, views);
            } catch (NullPointerException e) {
                // Robolectric knows no widget of this id
            }
        }
    }
}
