/*
 * Answers a launcher's request to create a home screen shortcut: it hands back a result Intent
 * describing a shortcut that opens StartCopyModeActivity, with the app icon and a label, then
 * closes without showing anything.
 */
package com.dralemex.fuzhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity used to create the home screen shortcut
 */
public class ShortcutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent shortcutIntent = new Intent(this, StartCopyModeActivity.class);
		final Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap
				.ic_launcher);
		final Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.shortcut_text));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		// The caller gets the shortcut's target, name and icon through this result.
		setResult(RESULT_OK, intent);
		finish();
	}
}
