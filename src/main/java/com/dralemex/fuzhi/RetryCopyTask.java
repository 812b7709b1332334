/*
 * Runs performCopy again on the service; performCopy posts it while it retries.
 */
package com.dralemex.fuzhi;

/**
 * Implementation of the retry task
 */
class RetryCopyTask implements Runnable {

  final UniversalCopyService service;

  RetryCopyTask(UniversalCopyService copyService) {
    service = copyService;
  }

  @Override
  public void run() {
    service.performCopy();
  }
}
