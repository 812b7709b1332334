/*
 * Tests the app's other screens under Robolectric: the FAQ's expanding cards, the donation screen
 * against a bound billing binder, the switch widget and the shortcut-creating activity. AsyncTasks
 * run at once on the calling thread, and idle moves the main looper one second on so that posted
 * and delayed work has run before views are read. The helpers turn state into strings so a whole
 * sequence can be compared at once: open gives one digit per FAQ card, rows one entry per donation
 * row, and log joins a tag's messages and throwables.
 */
package com.dralemex.fuzhi;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import com.android.vending.billing.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.List;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String A11Y = "android.settings.ACCESSIBILITY_SETTINGS";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // With Runnable::run as the executor, each AsyncTask body runs the moment it is executed,
        // so billing queries finish within setup and idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String log(String tag) {
        StringBuilder s = new StringBuilder();
        // Throwables go in through append(Object), so an exception's class name appears in the
        // joined text; this is how donateResultIgnored finds JSONException.
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) s.append(i.msg).append(i.throwable);
        return s.toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** "1" for each card whose text shows, "0" for each closed one. */
    private static String open(Activity a) {
        ViewGroup root = a.findViewById(R.id.root);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < root.getChildCount(); i++) {
            View p = root.getChildAt(i).findViewById(R.id.descriptionPanel);
            // A card counts as open only if its panel is shown and has a laid-out height, so a
            // visible panel that has collapsed to height 0 reads as 0.
            s.append(p.isShown() && p.getHeight() > 0 ? 1 : 0);
        }
        return s.toString();
    }

    private static View card(Activity a, int n, int id) {
        // n counts from 1, to match the card numbers used in the tests.
        return ((ViewGroup) a.findViewById(R.id.root)).getChildAt(n - 1).findViewById(id);
    }

    @Test
    public void faq() {
        ActivityController<FAQActivity> c = Robolectric.buildActivity(FAQActivity.class).setup();
        FAQActivity a = c.get();
        idle();
        // Only card 1 starts open, and opening card 2 closes it, so one card is open at a time.
        // The buttons on cards 2 and 3 open the accessibility settings.
        assertEquals("1000000", open(a));
        card(a, 2, R.id.titlePanel).performClick();
        idle();
        assertEquals("0100000", open(a));
        card(a, 2, R.id.button).performClick();
        assertEquals(A11Y, shadowOf(a).getNextStartedActivity().getAction());
        card(a, 3, R.id.titlePanel).performClick();
        idle();
        assertEquals("0010000", open(a));
        card(a, 3, R.id.button).performClick();
        assertEquals(A11Y, shadowOf(a).getNextStartedActivity().getAction());
        // Card 7's button starts an intent that holds, in EXTRA_INTENT, a SENDTO to a mailto
        // address with the contact subject.
        card(a, 7, R.id.button).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto " + a.getString(R.string.contact_mail_subject),
                mail.getAction() + " " + mail.getScheme() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The open card (card 3) must survive recreation; after that, Up must finish the activity.
        c.recreate();
        idle();
        assertEquals("0010000", open(c.get()));
        shadowOf(c.get()).clickMenuItem(android.R.id.home);
        assertTrue(c.get().isFinishing());
    }

    private DonateActivity donate(IBinder store) {
        // Binding to that billing component returns the given binder, so each test decides what
        // the store answers.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "BillingService"), store);
        DonateActivity a = Robolectric.buildActivity(DonateActivity.class).setup().get();
        idle();
        return a;
    }

    private static String rows(DonateActivity a) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.itemContainer.getChildCount(); i++) {
            View r = a.itemContainer.getChildAt(i);
            // A plain TextView row is the nothing-found line; any other row is a product with
            // description and price views. Each entry ends with '|'.
            s.append(r instanceof TextView ? ((TextView) r).getText() : ((TextView) r.findViewById(R.id.description))
                    .getText() + " " + ((TextView) r.findViewById(R.id.price)).getText()).append('|');
        }
        return s.toString();
    }

    private static Intent purchase(int code, String data) {
        return new Intent().putExtra("RESPONSE_CODE", code).putExtra("INAPP_PURCHASE_DATA", data);
    }

    @Test
    public void donate() throws Exception {
        StoreBillingService store = new StoreBillingService();
        store.addProduct("uc_tip1", "Coffee (Universal Copy)", "1 €");
        store.addProduct("uc_tip3", "Lunch", "5 €");
        DonateActivity a = donate(store);
        // The first title's bracketed suffix is dropped, so "Coffee (…)" shows as "Coffee", while
        // "Lunch" is unchanged.
        assertEquals("Coffee 1 €|Lunch 5 €|", rows(a));
        // Clicking the second row asks the store to buy uc_tip3, and the buy answer here ends in
        // the error toast; the purchase result is then fed in directly.
        a.itemContainer.getChildAt(1).performClick();
        assertTrue(log("StoreBillingService").contains("buy uc_tip3"));
        assertEquals(a.getString(R.string.donate_error), toast());
        // Request code 1001, RESULT_OK, response code 0 and readable JSON form the accepted
        // result: a thanks toast, a DONATE_TIP event and a finish.
        a.onActivityResult(1001, RESULT_OK, purchase(0, "{\"productId\":\"uc_tip3\"}"));
        assertEquals(a.getString(R.string.donate_thanks), toast());
        assertTrue(log("Analytics").contains("DONATE_TIP"));
        assertTrue(a.isFinishing());
    }

    /** No product, a store error or a non-zero store answer: the nothing-found line and an error toast. */
    @Test
    public void donateNothingFound() throws Exception {
        StoreBillingService refused = new StoreBillingService() {
            @Override
            public Bundle getSkuDetails(int v, String p, String t, Bundle q) {
                Bundle b = super.getSkuDetails(v, p, t, q);
                b.putInt("RESPONSE_CODE", 6);
                return b;
            }
        };
        refused.addProduct("uc_tip1", "Coffee", "1 €");
        // Three stores are tried: one with no products, one answering RESPONSE_CODE 6 to the
        // details query, and one throwing RemoteException. Each must leave only the nothing-found
        // row and add one error toast, so the toast count after store i is i + 1.
        IBinder[] stores = {new StoreBillingService(), refused, new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(int v, String p, String t, Bundle q) throws RemoteException {
                throw new RemoteException();
            }

            @Override
            public Bundle getBuyIntent(int v, String p, String s, String t, String d) {
                return null;
            }
        }};
        for (int i = 0; i < stores.length; i++) {
            DonateActivity a = donate(stores[i]);
            assertEquals(a.getString(R.string.donation_nothing_found) + "|", rows(a));
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(a.getString(R.string.donate_error), toast());
        }
    }

    /** Other request code, refused or cancelled purchase, unreadable purchase data: no thanks, stays open; Up closes. */
    @Test
    public void donateResultIgnored() throws Exception {
        DonateActivity a = donate(new StoreBillingService());
        int toasts = ShadowToast.shownToastCount();
        // Each of the five results breaks one condition: request code 1002, response code 1,
        // cancelled with data, cancelled with null data, and JSON that cannot be read. None may
        // toast, track or finish, and the JSON case is logged with its JSONException.
        a.onActivityResult(1002, RESULT_OK, purchase(0, "{\"productId\":\"uc_tip1\"}"));
        a.onActivityResult(1001, RESULT_OK, purchase(1, "{\"productId\":\"uc_tip1\"}"));
        a.onActivityResult(1001, Activity.RESULT_CANCELED, purchase(0, "{\"productId\":\"uc_tip1\"}"));
        a.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        a.onActivityResult(1001, RESULT_OK, purchase(0, "not json"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(log("Analytics").contains("DONATE_TIP"));
        assertTrue(log("Crashlytics").contains("JSONException"));
        assertFalse(a.isFinishing());
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void widget() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // Copy mode is on but accessibility is not marked active: the widget shows as on, and a
        // click only opens the accessibility settings with a hint toast, leaving service_active
        // true. NEW_TASK is set because the activity is started from outside an activity.
        sp.edit().putBoolean("service_active", true).commit();
        ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app));
        int id = wm.createWidget(SwitchAppWidgetProvider.class, R.layout.appwidget);
        assertEquals(R.drawable.widget_on, image(wm, id));
        wm.getViewFor(id).performClick();
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(A11Y, settings.getAction());
        assertNotEquals(0, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(app.getString(R.string.widget_toast_accessibility), toast());
        assertTrue(sp.getBoolean("service_active", false));

        // With accessibility active, clicks switch the widget: first off, which broadcasts
        // UNIVERSAL_COPY_DISABLE and shows widget_off, then on, which broadcasts
        // UNIVERSAL_COPY_ACTIVATE and shows widget_on. Neither click starts an activity.
        sp.edit().putBoolean("accessibility_active", true).commit();
        String[] sent = {"UNIVERSAL_COPY_DISABLE", "UNIVERSAL_COPY_ACTIVATE"};
        for (int i = 0; i < 2; i++) {
            wm.getViewFor(id).performClick();
            idle();
            assertEquals(i == 1, sp.getBoolean("service_active", false));
            assertEquals(i == 1 ? R.drawable.widget_on : R.drawable.widget_off, image(wm, id));
            List<Intent> b = shadowOf(app).getBroadcastIntents();
            assertEquals(sent[i], b.get(b.size() - 1).getAction());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static int image(ShadowAppWidgetManager wm, int id) {
        // Reads which drawable resource the widget's ImageView was built from, so the on and off
        // images can be told apart by id.
        return shadowOf(((ImageView) wm.getViewFor(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shortcut() {
        // ACTION_CREATE_SHORTCUT, limited to this package, must resolve to ShortcutActivity. On
        // create it returns RESULT_OK with a shortcut intent aimed at StartCopyModeActivity, the
        // shortcut_text label and the launcher icon given by resource name.
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(app.getPackageName());
        assertEquals(ShortcutActivity.class.getName(),
                app.getPackageManager().resolveActivity(create, 0).activityInfo.name);
        Activity a = Robolectric.buildActivity(ShortcutActivity.class, create).create().get();
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        Intent target = r.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(StartCopyModeActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(a.getString(R.string.shortcut_text), r.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = r.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(a.getResources().getResourceName(R.mipmap.ic_launcher), icon.resourceName);
    }
}
