/*
 * Touch listener that marks the text as touched and schedules ResetTouchFlagTask on the text view
 * to clear the mark later.
 */
package com.dralemex.fuzhi;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class SelectTouchListener implements View.OnTouchListener {

  final CopyActivity activity;
  final TextView view;

  SelectTouchListener(CopyActivity copyActivity, TextView textView) {
    activity = copyActivity;
    view = textView;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // flag the touch and clear the flag again after 600ms
    activity.textTouched = true;
    // Each touch posts its own reset; a touch at time t keeps the flag set until about t + 600 ms.
    this.view.postDelayed(new ResetTouchFlagTask(this), 600);

    // Returning false lets the text view still handle the touch itself.
    return false;
  }
}
