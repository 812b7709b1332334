package com.dralemex.fuzhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * This Activity is just sending a broadcast to ask for the overlay to be shown, then closes itself
 * immediately afterward. It's used as an intermediate between an Intent issued from the launcher shortcut and the
 * UI in the overlay.
 */
public class StartCopyModeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent broadcastIntent = new Intent("UNIVERSAL_COPY_SHOW_OVERLAY");
		sendBroadcast(broadcastIntent);
		// Finishing right after the broadcast keeps this activity off the screen and out of the
		// back stack.
		finish();
	}
}
