/*
 * Drives UniversalCopyService through a Robolectric service controller, broadcasts and alarms, and
 * checks the default shared preferences, notifications, scheduled alarms, started activities and
 * toasts. start creates the service and runs the main-looper work that is due. idle moves the
 * paused looper's clock forward, so delayed posts fire only once enough simulated time has passed.
 * node and window build AccessibilityNodeInfo trees that tests install as the active window's
 * root. ask sends the show-overlay broadcast, and copied takes the next started activity and reads
 * the texts it was given.
 */
package com.dralemex.fuzhi;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CopyServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Holds the controller so that destroy() stops the same service that start created; each call
     * to start replaces it.
     */
    private ServiceController<UniversalCopyService> sc;

    private UniversalCopyService start() {
        sc = Robolectric.buildService(UniversalCopyService.class).create();
        idle(0);
        return sc.get();
    }

    private static void idle(long ms) {
        // idleFor runs every task that falls due within ms of simulated time; idle(0) runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static AccessibilityNodeInfo node(String pkg, String text, Rect bounds, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setPackageName(pkg);
        n.setText(text);
        n.setBoundsInScreen(bounds);
        // Children are attached through the shadow because the platform's addChild takes a View.
        // Only package, text and screen bounds are set here, so class name and content description
        // stay unset unless a test sets them.
        for (AccessibilityNodeInfo c : children) shadowOf(n).addChild(c);
        return n;
    }

    private static AccessibilityNodeInfo window(String pkg, String... texts) {
        // The root carries no text, so only the given texts can be copied; window(pkg) with no
        // texts builds a root with nothing to copy.
        AccessibilityNodeInfo root = node(pkg, null, new Rect(0, 0, 100, 100));
        for (String t : texts) shadowOf(root).addChild(node(pkg, t, new Rect(0, 0, 50, 20)));
        return root;
    }

    private void ask() {
        app.sendBroadcast(new Intent("UNIVERSAL_COPY_SHOW_OVERLAY"));
        idle(0);
    }

    private List<String> copied(String pkg) {
        // Each call takes the next started activity, so a second call with no new start gets null
        // and fails. The target class and source package are checked before the texts are returned
        // in intent order.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(CopyActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(pkg, i.getStringExtra("source_package"));
        List<String> texts = new ArrayList<>();
        for (CopyNode n : i.<CopyNode>getParcelableArrayListExtra("copy_nodes")) texts.add(n.getText());
        return texts;
    }

    private void check() {
        // Sends the broadcast straight to AlarmServiceChecker, then moves 5000 ms on so the check
        // that watchdog shows firing at 5 s has run.
        app.sendBroadcast(new Intent(app, AlarmServiceChecker.class));
        idle(0);
        idle(5000);
    }

    /**
     * Going by the tests, id 0 is the copy-mode notification and id 1 the watchdog alert.
     */
    private Notification note(int id) {
        return shadowOf(nm).getNotification(id);
    }

    /** Job 3: service start turns copy mode on, notifies, schedules the watchdog; stop undoes it. */
    @Test
    public void serviceStartsAndStops() {
        // Start must set both preference flags, post notification 0, schedule an alarm aimed at
        // AlarmServiceChecker and send a widget update broadcast first; destroy must undo the
        // flags, the notification and the alarm.
        start();
        assertTrue(sp.getBoolean("service_active", false));
        assertTrue(sp.getBoolean("accessibility_active", false));
        assertNotNull(note(0));
        assertEquals(AlarmServiceChecker.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());

        sc.destroy();
        assertFalse(sp.getBoolean("service_active", true));
        assertFalse(sp.getBoolean("accessibility_active", true));
        assertNull(note(0));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /** Job 4: notification tap and home-screen shortcut open CopyActivity 100 ms later; no text gives a toast. */
    @Test
    public void askForCopy() throws Exception {
        shadowOf(start()).setRootInActiveWindow(window("com.example", "Hello"));
        // The content intent is fired by hand. Nothing has started at 99 ms and the overlay has
        // started at 100 ms, so the start is posted with a 100 ms delay.
        note(0).contentIntent.send();
        idle(99);
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(1);
        assertEquals(asList("Hello"), copied("com.example"));

        // StartCopyModeActivity is already finishing once setup returns, and it leads to the same
        // delayed start.
        assertTrue(Robolectric.buildActivity(StartCopyModeActivity.class).setup().get().isFinishing());
        idle(100);
        assertEquals(asList("Hello"), copied("com.example"));

        // A window with no text nodes starts nothing and shows the nothing-to-copy toast instead.
        shadowOf(sc.get()).setRootInActiveWindow(window("com.example"));
        ask();
        idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_nothing_to_copy), ShadowToast.getTextOfLatestToast());
    }

    /** Job 13: the alarm's check 5 s later; answered clears the flag, unanswered switches off and alerts. */
    @Test
    public void watchdog() throws Exception {
        start();
        PendingIntent alarm = alarms.peekNextScheduledAlarm().operation;
        // The alarm is fired by hand. PREF_SERVICE_RESPONDS must be set at 4999 ms and gone, not
        // just false, at 5000 ms, with copy mode still on and no alert posted.
        alarm.send();
        idle(4999);
        assertTrue(sp.getBoolean("PREF_SERVICE_RESPONDS", false));
        idle(1);
        assertFalse(sp.contains("PREF_SERVICE_RESPONDS"));
        assertTrue(sp.getBoolean("service_active", false));
        assertNull(note(1));

        sc.destroy();
        // After destroy no service is left to answer, so a check with service_active forced to
        // true must turn it off and post an alert that opens the accessibility settings.
        sp.edit().putBoolean("service_active", true).commit();
        check();
        assertFalse(sp.getBoolean("service_active", true));
        PendingIntent open = note(1).contentIntent;
        assertTrue(shadowOf(open).isActivity());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(open).getSavedIntent().getAction());
    }

    /** Unanswered watchdog alerts if copy mode was on, else only if the last alert is over 24 h old. */
    @Test
    public void watchdogAlertsAtMostDaily() {
        // With default preferences the first check alerts and stores PREF_LAST_NOTIF_TIME. Moving
        // that time back 23 hours (23 * 3600000 ms) keeps it within a day, so with copy mode off
        // nothing is posted. With service_active true the same time still alerts. That check turns
        // copy mode off again, as in watchdog, so the final alert at 25 hours comes from age
        // alone.
        check();
        assertNotNull(note(1));
        long last = sp.getLong("PREF_LAST_NOTIF_TIME", 0);
        nm.cancelAll();
        sp.edit().putLong("PREF_LAST_NOTIF_TIME", last - 23 * 3600_000L).commit();
        check();
        assertNull(note(1));
        sp.edit().putBoolean("service_active", true).commit();
        check();
        assertNotNull(note(1));
        nm.cancelAll();
        sp.edit().putLong("PREF_LAST_NOTIF_TIME", last - 25 * 3600_000L).commit();
        check();
        assertNotNull(note(1));
    }

    /** Text wins over description; a WebView's text skipped, its children kept; edge-touching nodes kept. */
    @Test
    public void collectsVisibleTexts() {
        UniversalCopyService s = start();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) s.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // The display size is read so that edge nodes can be placed exactly on, or one pixel past,
        // the screen's bounds.
        int w = dm.widthPixels, h = dm.heightPixels;
        Rect r = new Rect(0, 0, 10, 10);
        AccessibilityNodeInfo both = node("p", "text", r), desc = node("p", null, r),
                web = node("p", "web", r, node("p", "inWeb", r));
        both.setContentDescription("desc");
        desc.setContentDescription("label");
        web.setClassName("android.webkit.WebView");
        shadowOf(s).setRootInActiveWindow(node("p", null, new Rect(0, 0, w, h), both, desc, web,
                node("p", "topLeft", new Rect(-10, -10, 0, 0)), node("p", "bottomRight", new Rect(w, h, w + 9, h + 9)),
                node("p", "below", new Rect(0, h + 1, 10, h + 9)), node("p", "right", new Rect(w + 1, 0, w + 9, 10))));
        ask();
        idle(100);
        // The expected texts: text wins over a description; a description alone gives "label"; the
        // WebView's own "web" is dropped but its child "inWeb" is kept; the nodes ending at (0,0)
        // and starting at (w,h) are kept; the nodes one pixel below or right of the screen are
        // dropped. The order follows a depth-first walk of the tree.
        assertEquals(asList("text", "label", "inWeb", "topLeft", "bottomRight"), copied("p"));
    }

    /** SystemUI window retried every 100 ms, ten times, then a toast; each request gets the full budget. */
    @Test
    public void retriesSystemUi() {
        UniversalCopyService s = start();
        // With the SystemUI window as root nothing starts within 500 ms. Another app's window is
        // swapped in before the retries run out, and the next 100 ms retry copies from it.
        shadowOf(s).setRootInActiveWindow(window("com.android.systemui", "clock"));
        ask();
        idle(500);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(s).setRootInActiveWindow(window("com.example", "Hello"));
        idle(100);
        assertEquals(asList("Hello"), copied("com.example"));
        shadowOf(s).setRootInActiveWindow(window("com.android.systemui", "clock"));
        // In each round there is no new toast at 1000 ms and exactly one more at 1100 ms: the
        // first try at 100 ms plus ten retries 100 ms apart. The second round proves that the
        // count starts again for each request.
        for (int round = 0; round < 2; round++) {
            ask();
            idle(1000);
            assertEquals(round, ShadowToast.shownToastCount());
            idle(100);
            assertEquals(round + 1, ShadowToast.shownToastCount());
        }
        assertEquals(app.getString(R.string.error_nothing_to_copy), ShadowToast.getTextOfLatestToast());
    }

    /** Stopping with copy mode on re-arms the first-start switch-on; with copy mode off the choice is kept. */
    @Test
    public void restartKeepsUserChoice() {
        start();
        // Copy mode was on at destroy, so the has-been-created flag is removed and the next start
        // turns copy mode on again. After copy mode is turned off by hand before destroy, the flag
        // stays true and the next start keeps it off with no notification.
        sc.destroy();
        assertFalse(sp.contains("accessibility_service_has_been_created"));
        start();
        assertTrue(sp.getBoolean("service_active", false));
        sp.edit().putBoolean("service_active", false).commit();
        sc.destroy();
        assertTrue(sp.getBoolean("accessibility_service_has_been_created", false));
        start();
        assertFalse(sp.getBoolean("service_active", true));
        assertNull(note(0));
    }

    /** Job 14: events reach the analytics stand-in, caught exceptions the crash-report stand-in. */
    @Test
    public void trackingAndCrashReports() {
        start();
        // Start must log an ACCESSIBILITY_ACTIVATED event under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("ACCESSIBILITY_ACTIVATED")));
        sp.edit().putBoolean("accessibility_active", false).commit();
        // With accessibility marked inactive, the widget's toggle tries to open an activity.
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
        // that nothing resolves, and the test expects that exception to be caught and logged under
        // the crash-report tag.
        shadowOf(app).checkActivities(true);
        app.sendBroadcast(new Intent(app, SwitchAppWidgetProvider.class).setAction("universalcopy.ACTION_TOGGLE_WIDGET"));
        idle(0);
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
                .anyMatch(l -> l.throwable instanceof android.content.ActivityNotFoundException));
    }
}
