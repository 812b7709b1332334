/*
 * Clears all node selections for the given text view, then marks the activity to finish once the
 * bottom sheet is dismissed.
 */
package com.dralemex.fuzhi;

import android.view.View;
import android.widget.TextView;

class SelectAllClickListener implements View.OnClickListener {

  final CopyActivity activity;
  final TextView view;

  SelectAllClickListener(CopyActivity copyActivity, TextView textView) {
    activity = copyActivity;
    view = textView;
  }

  @Override
  public void onClick(View ignore) {
    activity.clearNodesSelection(view);

    activity.textTouched = true;
    // Read by SheetDismissListener, which finishes the activity on dismissal when this is set.
    activity.finishOnDismiss = true;
    // With no sheet showing nothing gets dismissed, so the activity is not finished here.
    if (activity.bottomSheetDialog != null) {
      activity.bottomSheetDialog.dismiss();
    }
  }
}
