/*
 * Sets the bottom sheet's peek height when the dialog appears, then queues SelectAllTask on the
 * content view.
 */
package com.dralemex.fuzhi;

import android.content.DialogInterface;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.TextView;

class BottomSheetShowListener implements DialogInterface.OnShowListener {

  final CopyActivity activity;
  final BottomSheetBehavior behavior;
  final TextView textView;
  final View contentView;

  BottomSheetShowListener(CopyActivity copyActivity,
      BottomSheetBehavior bottomSheetBehavior, TextView textView, View buttonPane) {
    activity = copyActivity;
    behavior = bottomSheetBehavior;
    this.textView = textView;
    contentView = buttonPane;
  }

  @Override
  public void onShow(DialogInterface ignore) {
    // The peek height comes from the activity's measurement of the text view, so the sheet opens
    // tall enough for that text.
    behavior.setPeekHeight(activity.measureSheetHeight(textView));
    contentView.requestLayout();

    // Posting queues the select-all until after this callback returns and the requested layout is
    // queued.
    contentView.post(new SelectAllTask(this));
  }
}
