/*
 * Click handler that finishes the activity.
 */
package com.dralemex.fuzhi;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

  final CopyActivity activity;

  FinishClickListener(CopyActivity copyActivity) {
    activity = copyActivity;
  }

  @Override
  public void onClick(View ignore) {
    activity.finish();
  }
}
