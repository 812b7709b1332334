/*
 * A Runnable that, when run, asks AlarmServiceChecker to check whether the service responds, using
 * the context it was built with.
 */
package com.dralemex.fuzhi;

import android.content.Context;

/**
 * Implementation of check task
 */
class AlarmCheckTask implements Runnable {

  final AlarmServiceChecker checker;
  final Context context;

  AlarmCheckTask(AlarmServiceChecker alarmServiceChecker, Context context) {
    checker = alarmServiceChecker;
    this.context = context;
  }

  @Override
  public void run() {
    // The static check is called with the stored context, so the task can be posted and run later
    // without the caller's context.
    AlarmServiceChecker.checkServiceResponding(context);
  }
}
