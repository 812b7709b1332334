/*
 * Selects all of the sheet's text and then simulates a long press on the text view.
 */
package com.dralemex.fuzhi;

import android.text.Selection;
import android.text.SpannableString;

/**
 * Implementation of select all text task
 */
class SelectAllTask implements Runnable {

  final BottomSheetShowListener listener;

  SelectAllTask(BottomSheetShowListener bottomSheetShowListener) {
    listener = bottomSheetShowListener;
  }

  @Override
  public void run() {
    // The text view must hold a SpannableString, or this cast throws.
    Selection.selectAll((SpannableString) listener.textView
        .getText());
    // The simulated long press makes the text view react as if the user pressed it with the whole
    // text already selected.
    listener.textView.performLongClick();
  }
}
