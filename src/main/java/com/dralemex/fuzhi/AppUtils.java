/*
 * Static helpers shared across the app: they copy text to the clipboard, send analytics hits
 * through the application's shared Tracker, read the default display size and convert dp to
 * pixels.
 */
package com.dralemex.fuzhi;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Utility methods for clipboard, analytics and screen metrics
 */
public class AppUtils {

  public static void copyToClipboard(Context context,
      String nodeText) {
    // A null text is ignored and the current clipboard content is kept.
    if (nodeText != null) {
      final ClipboardManager clipboardManager = (ClipboardManager) context
          .getSystemService(Context.CLIPBOARD_SERVICE);
      // The clip gets no label, only the plain text.
      clipboardManager.setPrimaryClip(ClipData.newPlainText(null, nodeText));
    }
  }

  public static void trackEvent(Application app, String category, String action) {
    // The Application must be a MainApplication, since the cast fails for any other type; every
    // tracking helper here relies on this.
    final Tracker tracker = ((MainApplication) app).getTracker();
    tracker.send(new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .build());
  }

  public static void trackEventWithValue(Application app, String category,
      String action, String value) {
    final Tracker tracker = ((MainApplication) app).getTracker();
    tracker.send(new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(value)
            .build());
  }

  public static void trackScreen(Application app, String screenName) {
    final Tracker tracker = ((MainApplication) app).getTracker();
    // The screen name is set on the shared tracker, so hits sent later through it also carry this
    // name.
    tracker.setScreenName(screenName);
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  public static int getScreenWidth(WindowManager windowManager) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);

    return displayMetrics.widthPixels;
  }

  public static int getScreenHeight(WindowManager windowManager) {
    final DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);

    return displayMetrics.heightPixels;
  }

  /**
   * The result is rounded to the nearest pixel by adding 0.5 before truncating: density 1.5 and 5
   * dp give 7.5 + 0.5 = 8.0, so 8 px; density 2.0 and 8 dp give 16.5, so 16 px.
   */
  public static int dpToPx(Context context, int dp) {
    return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5);
  }
}
