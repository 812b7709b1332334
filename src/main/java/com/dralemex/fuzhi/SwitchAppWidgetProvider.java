/*
 * Home-screen widget that shows and toggles the copy service: onUpdate draws an on or off icon
 * from the service_active preference, and each icon sends a toggle broadcast back to this
 * provider. onReceive flips that preference when the accessibility service is running, redraws all
 * widgets through refreshWidgets and broadcasts UNIVERSAL_COPY_ACTIVATE or UNIVERSAL_COPY_DISABLE
 * for the service's receiver; otherwise it opens the accessibility settings. The service writes
 * the same preferences, so both sides stay in step through shared preferences.
 */
package com.dralemex.fuzhi;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

public class SwitchAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each widget id gets the same icon, description and click intent, because the state is
        // global and not per widget.
        for (final int appWidgetId : appWidgetIds) {

            // Get the layout for the App Widget and attach an on-click
            // listener to the image
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.appwidget);

            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing value counts as off, so a new widget shows the off icon until the service
            // sets it.
            final boolean isServiceActive = sp.getBoolean("service_active", false);

            views.setImageViewResource(R.id.image_view, isServiceActive ? R.drawable.widget_on : R.drawable.widget_off);
            views.setContentDescription(R.id.image_view, "Universal Copy " + (isServiceActive ? context.getText(R.string.active) : context.getText(R.string.disabled)));

            // The intent is explicit, so the toggle broadcast reaches only this provider.
            Intent intent = new Intent(context, SwitchAppWidgetProvider.class);
            intent.setAction("universalcopy.ACTION_TOGGLE_WIDGET");

            // Add an on-click listener to the icon
            views.setOnClickPendingIntent(R.id.image_view, PendingIntent.getBroadcast(
                        context, 0, intent, 0));

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Sends the standard update broadcast, listing every id of this provider, so super.onReceive
     * dispatches it to onUpdate and all icons are redrawn.
     */
    public static void refreshWidgets(Context context) {
        Intent intent = new Intent(context, SwitchAppWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] widgetIds = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, SwitchAppWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles the standard widget actions such as updates; only the custom toggle action
        // is handled below.
        super.onReceive(context, intent);
        if ("universalcopy.ACTION_TOGGLE_WIDGET".equals(intent.getAction())) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isAccessibilityActive = sp.getBoolean("accessibility_active", false);
            boolean isServiceActive = sp.getBoolean("service_active", false);

            // If accessibility service is off, just open accessibility settings
            // otherwise disable/enable the service
            if (isAccessibilityActive) {
                // commit writes synchronously, so the onUpdate triggered by refreshWidgets reads
                // the new value.
                sp.edit().putBoolean("service_active", !isServiceActive).commit();
                refreshWidgets(context);

                // The broadcast is chosen from the old value: a service that was active (true)
                // gets DISABLE, and one that was inactive gets ACTIVATE.
                context.sendBroadcast(new Intent(isServiceActive ? "UNIVERSAL_COPY_DISABLE"
                        : "UNIVERSAL_COPY_ACTIVATE"));
            } else {

                Intent openSettingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                // NEW_TASK is needed because a broadcast receiver's context is not an activity.
                openSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    context.startActivity(openSettingsIntent);
                    Toast.makeText(context, context.getText(R.string.widget_toast_accessibility),
                            Toast.LENGTH_LONG).show();
                } catch (ActivityNotFoundException ex) {
                    // Reached when the device has no accessibility settings screen to open.
                    Toast.makeText(context, context.getText(R.string.error_no_package_found),
                            Toast.LENGTH_SHORT).show();
                    Crashlytics.logException(ex);
                }
            }
        }
    }
}
