package com.dralemex.fuzhi;

/**
 * Runs the copy requested through the service's receiver
 */
class RetryReceiverTask implements Runnable {

  final UniversalCopyService service;

  RetryReceiverTask(UniversalCopyService copyService) {
    service = copyService;
  }

  @Override
  public void run() {
    // Makes the first attempt after an overlay request. Later tries use RetryCopyTask.
    service.performCopy();
  }
}
