/*
 * Click handler that clears every node selection, passing no text view, and then finishes the
 * activity.
 */
package com.dralemex.fuzhi;

import android.view.View;

class ClearSelectionClickListener implements View.OnClickListener {

  final CopyActivity activity;

  ClearSelectionClickListener(CopyActivity copyActivity) {
    activity = copyActivity;
  }

  @Override
  public void onClick(View v) {
    activity.clearNodesSelection(null);
    activity.finish();
  }
}
