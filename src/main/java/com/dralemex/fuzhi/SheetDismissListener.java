/*
 * Handles the bottom sheet's dismissal: it either finishes the activity or clears the sheet
 * reference and refreshes the selection.
 */
package com.dralemex.fuzhi;

import android.content.DialogInterface;

class SheetDismissListener implements DialogInterface.OnDismissListener {

  final CopyActivity activity;

  SheetDismissListener(CopyActivity copyActivity) {
    activity = copyActivity;
  }

  @Override
  public void onDismiss(DialogInterface ignore) {
    if (activity.finishOnDismiss) {
      // The reference is cleared on both paths, so the activity no longer sees a showing sheet.
      activity.bottomSheetDialog = null;
      activity.finish();
    } else {
      activity.bottomSheetDialog = null;
      // The sheet is cleared first so the refresh runs with no dialog set.
      activity.onSelectionChanged();

      activity.finishIfNeeded(true);
    }

    // Reset after either path, so the next dismissal does not finish unless it is flagged again.
    activity.finishOnDismiss = false;
  }
}
