/*
 * Accessibility service that, when asked by broadcast, walks the active window's node tree,
 * gathers the on-screen nodes that carry text or a content description, and opens CopyActivity
 * with them as CopyNode parcelables. onCreate records in shared preferences that accessibility is
 * on, refreshes the widgets, schedules the alarm check, registers ActionReceiver and shows an
 * ongoing notification; onDestroy undoes these. Tapping the notification broadcasts
 * UNIVERSAL_COPY_SHOW_OVERLAY, which ActionReceiver turns into a delayed performCopy; performCopy
 * retries itself while no usable root window exists, counting attempts in retryCount.
 */
package com.dralemex.fuzhi;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityOptions;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.util.Log;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import java.util.ArrayList;

public class UniversalCopyService extends AccessibilityService {

    /* retry copy every 100ms up to this limit while no usable window is found */
    private static final int MAX_RETRY = 10;

    /**
     * Created in onCreate on the main thread, so posted tasks run there.
     */
    private Handler handler;
    private ActionReceiver receiver;
    /**
     * Counts retries for the current copy request; it is reset to 0 once a request ends with or
     * without a copy.
     */
    private int retryCount = 0;

    /**
     * Events are ignored; copying starts only from the broadcast receiver.
     */
    @Override
    public void onAccessibilityEvent(final AccessibilityEvent accessibilityEvent) {
    }

    /**
     * Gathers nodes depth-first with children before their parent, so a parent's entry follows its
     * descendants; a null node or a node with no wrapped info yields an empty list.
     */
    private ArrayList<CopyNode> collectCopyNodes(AccessibilityNodeInfoCompat accessibilityNodeInfo,
            int widthPixels, int heightPixels) {
        final ArrayList<CopyNode> textNodes = new ArrayList<>();
        if (accessibilityNodeInfo != null && accessibilityNodeInfo.getInfo() != null) {
            // Refresh pulls the node's current state before its text and bounds are read.
            accessibilityNodeInfo.refresh();

            for (int i = 0; i < accessibilityNodeInfo.getChildCount(); i++) {
                textNodes.addAll(collectCopyNodes(accessibilityNodeInfo.getChild(i),
                        widthPixels, heightPixels));
            }
            // A WebView node adds no entry of its own, though its children were already gathered
            // above.
            if (accessibilityNodeInfo.getClassName() == null
                    || !accessibilityNodeInfo.getClassName().equals("android.webkit.WebView")) {
                String text = null;
                if (accessibilityNodeInfo.getContentDescription() != null && !"".equals(accessibilityNodeInfo.getContentDescription())) {
                    text = accessibilityNodeInfo.getContentDescription().toString();
                }
                // When both are non-empty, the text wins over the content description.
                if (accessibilityNodeInfo.getText() != null && !"".equals(accessibilityNodeInfo.getText())) {
                    text = accessibilityNodeInfo.getText().toString();
                }

                if (text != null) {
                    final Rect out = new Rect();
                    accessibilityNodeInfo.getBoundsInScreen(out);
                    // Nodes lying completely off screen are dropped.
                    if (isOnScreen(out, widthPixels, heightPixels)) {
                        textNodes.add(new CopyNode(out, text));
                    }
                }
            }
        }
        return textNodes;
    }

    /**
     * Edges are inclusive: a rect with top equal to heightPixels or bottom equal to 0 still counts
     * as on screen.
     */
    private boolean isOnScreen(Rect bounds, int widthPixels, int heightPixels) {
        return bounds.bottom >= 0
                && bounds.right >= 0
                && bounds.top <= heightPixels
                && bounds.left <= widthPixels;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        boolean isActive = sp.getBoolean("service_active", false);
        final SharedPreferences.Editor editor = sp.edit();

        // On the first creation since the flag was last cleared, the copy mode is switched on and
        // activation is tracked once.
        if (!sp.getBoolean("accessibility_service_has_been_created", false)) {
            editor.putBoolean("service_active", true);
            editor.putBoolean("accessibility_service_has_been_created", true);

            AppUtils.trackEvent(getApplication(), "SETTINGS", "ACCESSIBILITY_ACTIVATED");

            isActive = true;
        }

        // One commit writes all edits made above on this editor.
        editor.putBoolean("accessibility_active", true).commit();

        SwitchAppWidgetProvider.refreshWidgets(getApplicationContext());
        AlarmServiceChecker.scheduleAlarm(getApplicationContext());

        receiver = new ActionReceiver();
        final IntentFilter filter = new IntentFilter("UNIVERSAL_COPY_SHOW_OVERLAY");
        filter.addAction("UNIVERSAL_COPY_DISABLE");
        filter.addAction("UNIVERSAL_COPY_ACTIVATE");
        filter.addAction("UNIVERSAL_COPY_CHECK");

        // On API 33 and newer the receiver must declare its export state, and here it is
        // registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // Assigned after registration; this still works because broadcasts are delivered on the
        // main thread only after onCreate returns.
        handler = new Handler();

        final NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);

        // The notification is shown only when the copy mode is on.
        if (isActive) {
            showNotification();
        }
    }

    @Override
    public void onDestroy() {
        deactivate(getApplicationContext());
        cancelNotification();
        AlarmServiceChecker.cancelAlarm(getApplicationContext());

        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Static so the state can be cleared from any context; a service that was active loses its
     * created flag, so the next onCreate switches the copy mode on again.
     */
    public static void deactivate(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();

        if (sp.getBoolean("service_active", false)) {
            editor.remove("accessibility_service_has_been_created");
        }

        editor.putBoolean("accessibility_active", false)
                .putBoolean("service_active", false).commit();

        SwitchAppWidgetProvider.refreshWidgets(context);
    }

    /**
     * An ongoing notification at minimum priority, hidden on the lock screen; tapping it
     * broadcasts the request to show the overlay.
     */
    private void showNotification() {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.abc_ic_menu_copy_mtrl_am_alpha)
                .setVibrate(null)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.notification_text))
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setOngoing(true)
                .setShowWhen(false);

        builder.setContentIntent(PendingIntent.getBroadcast(this, 0,
                new Intent("UNIVERSAL_COPY_SHOW_OVERLAY"), 0));

        final NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(0,
                builder.build());
    }

    private void cancelNotification() {
        final NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }

    @Override
    public void onInterrupt() {
    }

    class ActionReceiver extends BroadcastReceiver {

        private ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            // A 100 ms delay comes before the copy.
            if ("UNIVERSAL_COPY_SHOW_OVERLAY".equals(intent.getAction())) {
                handler.postDelayed(new RetryReceiverTask(UniversalCopyService.this), 100);
            } else if ("UNIVERSAL_COPY_CHECK".equals(intent.getAction())) {
                Log.d("universal_copy", "Service check intent - service is going to respond");

                // The check only sets a preference flag, marking that the service has answered.
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                sp.edit().putBoolean("PREF_SERVICE_RESPONDS", true).apply();
            } else if ("UNIVERSAL_COPY_DISABLE".equals(intent.getAction())) {
                cancelNotification();
            } else if ("UNIVERSAL_COPY_ACTIVATE".equals(intent.getAction())) {
                showNotification();
            }
        }
    }

    /**
     * Up to MAX_RETRY (10) attempts are retried 100 ms apart while the root is null or belongs to
     * the system UI; the eleventh call finds retryCount at 10, skips the search, shows the error
     * toast and resets the count.
     */
    final void performCopy() {
        final AccessibilityNodeInfo rootNode = getRootInActiveWindow();
        boolean copied = false;

        if (retryCount < MAX_RETRY) {
            String packageName = null;
            if (rootNode != null) {
                // String.valueOf turns a null package name into "null" instead of throwing.
                packageName = String.valueOf(rootNode.getPackageName());
            }
            // if rootNode is null or we are still on the Android system SystemUI
            // try again in 100ms
            if (rootNode == null || (packageName != null
                    && packageName.contains("com.android.systemui"))) {
                // Returning without resetting retryCount carries the count into the retry.
                retryCount++;

                handler.postDelayed(new RetryCopyTask(this), 100);
                return;
            }

            final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            int screenHeight = AppUtils.getScreenHeight(wm);
            int screenWidth = AppUtils.getScreenWidth(wm);

            final ArrayList<CopyNode> copyNodes = collectCopyNodes(new AccessibilityNodeInfoCompat(rootNode),
                    screenWidth, screenHeight);

            if (copyNodes.size() > 0) {
                final Intent intent = new Intent(this, CopyActivity.class);
                // NEW_TASK is required to start an activity from a service.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Only when the source is another package is the task cleared first; copying from
                // this app keeps its existing task.
                if (!"com.dralemex.fuzhi".equals(packageName)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                intent.putParcelableArrayListExtra("copy_nodes",
                        copyNodes);
                intent.putExtra("source_package", packageName);

                startActivity(intent, ActivityOptions.makeCustomAnimation(getBaseContext(),
                        R.anim.abc_fade_in,
                        R.anim.abc_fade_out).toBundle());

                // The source package is sent as the event label so that successes can be counted
                // per app.
                AppUtils.trackEventWithValue(getApplication(), "APP_DATA", "UC_MODE_SUCCEED",
                        packageName);

                copied = true;
            } else {
                AppUtils.trackEventWithValue(getApplication(), "APP_DATA", "UC_MODE_FAILED",
                        packageName);
            }
        }

        // Reached both when no text nodes were found and when the retry limit was hit.
        if (!copied) {
            Toast.makeText(this, R.string.error_nothing_to_copy,
                    Toast.LENGTH_SHORT).show();
        }

        retryCount = 0;
    }
}
