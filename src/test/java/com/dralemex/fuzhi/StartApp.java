package com.dralemex.fuzhi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.vending.billing.StoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the launcher's part with Robolectric as Android's host. It starts the activity
 * that the manifest marks MAIN/LAUNCHER, saves its window to target/start.png and prints the
 * entries it lists. Not a test: the normal test run leaves it out (README: how to start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The store's billing service, in place of the store app, for the donate screen
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "BillingService"), new StoreBillingService());
        // setPackage limits resolution to this app's own launcher activity. get(0) throws if the
        // manifest declares none.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        // Loading the class by name makes the manifest decide which activity starts. The launcher
        // intent is handed over as the activity's intent.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        // Idling runs the posted work before the window is drawn.
        shadowOf(activity.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // A zero width or height makes createBitmap throw, so the layout done by setup must have
        // sized the window.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. A missing target directory
        // makes this throw.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getTitle());
        ListAdapter entries = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            Preference entry = (Preference) entries.getItem(i);
            System.out.println("  " + entry.getTitle() + (entry.getSummary() == null ? "" : ": " + entry.getSummary()));
        }
        System.out.println("Picture of the screen: target/start.png");
    }
}
