package com.dralemex.fuzhi;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity hosting the settings fragment
 */
public class SettingsActivity extends AppCompatActivity {
	/* Save the current settings fragment */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Fragment currentFragment = getFragmentManager().findFragmentById(android.R.id.content);
		if (currentFragment != null) {
			// The shown fragment is saved so that, after recreation, the same fragment returns
			// instead of a fresh settings screen.
			getFragmentManager().putFragment(outState, "current_fragment", currentFragment);
		}
		super.onSaveInstanceState(outState);
	}

	/* Show the saved Fragment if there is one, a new settings Fragment otherwise */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment fragment = null;
		if (savedInstanceState != null) {
			Fragment savedFragment = getFragmentManager().getFragment(savedInstanceState, "current_fragment");
			if (savedFragment != null)
				fragment = savedFragment;
		}
		if (fragment == null) {
			fragment = new SettingsFragment();
		}
		// replace rather than add, so a fragment already restored into android.R.id.content is not
		// stacked under a second one. commitAllowingStateLoss avoids an exception if state was
		// already saved.
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
	}
}
