/*
 * Clears the activity's textTouched flag through the listener that posted it 600 ms after a touch.
 */
package com.dralemex.fuzhi;

/**
 * Implementation of reset touch flag task
 */
class ResetTouchFlagTask implements Runnable {

  final SelectTouchListener listener;

  ResetTouchFlagTask(SelectTouchListener selectTouchListener) {
    listener = selectTouchListener;
  }

  @Override
  public void run() {
    listener.activity.textTouched = false;
  }
}
