// Stand-in for the host IDE's concurrency Semaphore: down() adds a pending unit, up() removes one, waitFor waits until none is pending.
package com.intellij.util.concurrency;

public class Semaphore {
  private int myPending;

  public synchronized void down() {
    myPending++;
  }

  public synchronized void up() {
    if (myPending > 0) myPending--;
    notifyAll();
  }

  public synchronized void waitFor() {
    while (myPending > 0) {
      try {
        wait();
      }
      catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  public synchronized boolean waitFor(long timeoutMillis) {
    long end = System.currentTimeMillis() + timeoutMillis;
    try {
      for (long left = timeoutMillis; myPending > 0 && left > 0; left = end - System.currentTimeMillis()) wait(left);
    }
    catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
    return myPending == 0;
  }
}
