package com.dralemex.fuzhi;

/**
 * Runs the copy requested through the service's receiver
 */
class RetryReceiverTask implements Runnable {

  final UniversalCopyService receiver;

  RetryReceiverTask(UniversalCopyService copyService) {
    receiver = copyService;
  }

  @Override
  public void run() {
    // Makes the first attempt after an overlay request. Later tries use RetryCopyTask.
    receiver.performCopy();
  }
}
