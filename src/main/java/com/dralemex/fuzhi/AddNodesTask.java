package com.dralemex.fuzhi;

/**
 * Places the copy nodes once the overlay's frame is laid out
 */
class AddNodesTask implements Runnable {

  /**
   * Held so the posted task can reach the overlay when it runs.
   */
  final CopyActivity activity;

  AddNodesTask(CopyActivity copyActivity) {
    activity = copyActivity;
  }

  @Override
  public void run() {
    activity.addNodes();
  }
}
