/*
 * Robolectric tests that drive SettingsActivity's preference list the way a user would and check
 * what each tap leaves behind. Each test first seeds the default shared preferences
 * "accessibility_active" and "service_active" through open, which builds the activity and stores
 * it in the controller and activity fields. The helpers then find entries by title and click them,
 * and the tests check the saved switch state, the status summary, the broadcasts sent, the
 * activities started, dialogs and toasts. broadcasts() and started() consume what Robolectric
 * recorded, so each call sees only what happened since the previous one.
 */
package com.dralemex.fuzhi;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * broadcasts() encodes an explicit intent as its action plus the target's short class name, so
     * the widget update aimed at SwitchAppWidgetProvider shows up as this string.
     */
    private static final String WIDGETS = AppWidgetManager.ACTION_APPWIDGET_UPDATE + ".SwitchAppWidgetProvider";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    /**
     * The preferences are written before setup() so the activity reads them when it is created.
     * Idling runs its posted main-looper work, and clearing the broadcasts drops those sent during
     * startup, so a test sees only the ones its own steps cause.
     */
    private void open(boolean accessibility, boolean service) {
        prefs(accessibility, service);
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        shadowOf(app).clearBroadcastIntents();
    }

    private void prefs(boolean accessibility, boolean service) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("accessibility_active", accessibility).putBoolean("service_active", service).commit();
    }

    /**
     * This is the saved switch state, false when the key was never written.
     */
    private boolean on() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("service_active", false);
    }

    private String s(int id) {
        return activity.getString(id);
    }

    private ListView list() {
        return activity.findViewById(android.R.id.list);
    }

    /**
     * Positions count every adapter row, the About category header included, which sits at index 2
     * in the expected title order.
     */
    private Preference at(int i) {
        return (Preference) list().getItemAtPosition(i);
    }

    /**
     * Row 1 is the status entry, whose summary reads active or inactive.
     */
    private String status() {
        return at(1).getSummary().toString();
    }

    /**
     * The entry is matched by title text rather than by position, and the looper is idled
     * afterwards so work posted by the click handler has run before the test asserts.
     */
    private void click(int title) {
        for (int i = 0; i < list().getCount(); i++)
            if (s(title).equals(at(i).getTitle().toString())) list().performItemClick(list().getChildAt(i), i, i);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Implicit intents such as "UNIVERSAL_COPY_ACTIVATE" give just their action. The recorded list
     * is cleared, so the next call returns only newer broadcasts.
     */
    private List<String> broadcasts() {
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            sent.add(i.getAction() + (i.getComponent() == null ? "" : i.getComponent().getShortClassName()));
        shadowOf(app).clearBroadcastIntents();
        return sent;
    }

    /**
     * Each call takes the next recorded start and returns null once none are left.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Job 1: the launcher opens switch, status and About entries in order, kept on recreation. */
    @Test
    public void opensSettings() throws Exception {
        assertEquals(SettingsActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        open(false, false);
        int[] titles = {R.string.pref_service_title, R.string.pref_status_title, R.string.pref_category_about_title,
                R.string.donate_title, R.string.pref_share_title, R.string.faq_title,
                R.string.download_easycopy_title, R.string.pref_about_title};
        // Round two checks the state rebuilt by the recreate() at the end of round one: same rows,
        // same summaries, and the fragment restored in the content view.
        for (int round = 0; round < 2; round++) {
            assertEquals(titles.length, list().getCount());
            for (int i = 0; i < titles.length; i++) assertEquals(s(titles[i]), at(i).getTitle().toString());
            assertEquals(s(R.string.pref_inactive_summary), status());
            // Row 7 (About) shows its summary followed by a space and the installed versionName.
            assertEquals(s(R.string.pref_about_summary) + " "
                    + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, at(7).getSummary());
            controller.recreate();
            activity = controller.get();
            shadowOf(getMainLooper()).idle();
            assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof SettingsFragment);
        }
    }

    /** Job 2: accessibility off: switching on asks to enable it and stays off. */
    @Test
    public void switchWithoutAccessibilityAsks() {
        open(false, false);
        click(R.string.pref_service_title);
        // With accessibility off, the tap shows a dialog instead of saving the switch as on.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(on());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The positive button sends the user to the system accessibility settings and closes the
        // dialog.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().getAction());
        assertFalse(dialog.isShowing());
    }

    /** Job 2: accessibility on: the switch turns copy mode on and off. */
    @Test
    public void switchWithAccessibilityToggles() {
        open(true, false);
        click(R.string.pref_service_title);
        assertTrue(on());
        assertEquals(s(R.string.pref_active_summary), status());
        // Turning on sends both the widget update and the activate broadcast, and turning off
        // sends only the disable broadcast.
        List<String> sent = broadcasts();
        assertTrue(sent.contains(WIDGETS) && sent.contains("UNIVERSAL_COPY_ACTIVATE"));
        assertFalse(sent.contains("UNIVERSAL_COPY_DISABLE"));
        click(R.string.pref_service_title);
        assertFalse(on());
        assertEquals(s(R.string.pref_inactive_summary), status());
        sent = broadcasts();
        assertTrue(sent.contains("UNIVERSAL_COPY_DISABLE"));
        assertFalse(sent.contains("UNIVERSAL_COPY_ACTIVATE"));
        // No confirmation dialog appears at any point while accessibility is on.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Accessibility stopped while on: a rebind only rebroadcasts, switching off is accepted. */
    @Test
    public void accessibilityStoppedWhileOn() {
        open(true, true);
        // The preferences change after the activity has read them. Rebinding row 0 through getView
        // must send exactly the widget update and then the activate broadcast, and must leave the
        // saved switch on.
        prefs(false, true);
        list().getAdapter().getView(0, null, list());
        assertEquals(List.of(WIDGETS, "UNIVERSAL_COPY_ACTIVATE"), broadcasts());
        assertTrue(on());
        click(R.string.pref_service_title);
        assertFalse(on());
        assertTrue(broadcasts().contains("UNIVERSAL_COPY_DISABLE"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Job 9: share opens a chooser of the share text; with no app, a toast. */
    @Test
    public void share() {
        open(false, false);
        click(R.string.pref_share_title);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(s(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(s(R.string.share_text) + " - http"));
        // From here on, an intent that no activity resolves fails to start, so the second tap
        // takes the no-app path and shows the toast.
        shadowOf(app).checkActivities(true);
        click(R.string.pref_share_title);
        assertEquals(s(R.string.error_no_package_found), ShadowToast.getTextOfLatestToast());
    }

    /** Job 10: store pages of the companion (tracked, also with no store) and of this app. */
    @Test
    public void storeLinks() {
        open(false, false);
        click(R.string.download_easycopy_title);
        // The companion's link carries further query parameters after its id, hence the prefix
        // check.
        assertTrue(started().getDataString().startsWith("market://details?id=com.camel.corp.copytools&"));
        click(R.string.pref_about_title);
        assertEquals("market://details?id=com.dralemex.fuzhi", started().getDataString());
        shadowOf(app).checkActivities(true);
        // Clearing the log makes get(0) the hit from this click, which is tracked even though no
        // store is there to open the link.
        ShadowLog.clear();
        click(R.string.download_easycopy_title);
        assertEquals(s(R.string.error_no_package_found), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("DOWNLOAD_EASY_COPY"));
    }
}
