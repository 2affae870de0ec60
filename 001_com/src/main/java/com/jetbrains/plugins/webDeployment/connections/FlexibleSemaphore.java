package com.jetbrains.plugins.webDeployment.connections;

import com.intellij.openapi.progress.ProcessCanceledException;

/**
 * A counting semaphore whose number of permits can be changed while permits are taken.
 */
public class FlexibleSemaphore {
  private int myTotal;
  private int myTaken;

  public FlexibleSemaphore(int total) {
    myTotal = total;
  }

  /**
   * Waits for a free permit; an interrupt while waiting cancels the operation.
   */
  public synchronized void take() {
    // A loop, not an if: notifyAll wakes every waiter, and the total may have been lowered
    // meanwhile.
    while (myTaken >= myTotal) {
      try {
        wait();
      }
      catch (InterruptedException e) {
        // Restores the interrupt flag that catching cleared, so code further up still sees it.
        Thread.currentThread().interrupt();
        throw new ProcessCanceledException();
      }
    }
    myTaken++;
  }

  public synchronized void release() {
    myTaken--;
    notifyAll();
  }

  /**
   * Permits taken beyond a lowered total are kept until released.
   */
  public synchronized void setAvailable(int total) {
    myTotal = total;
    notifyAll();
  }
}
