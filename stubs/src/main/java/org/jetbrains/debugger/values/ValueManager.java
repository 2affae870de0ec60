// Stand-in for the host debugger's ValueManager: the values of one suspension, obsolete once the VM resumes.
package org.jetbrains.debugger.values;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public abstract class ValueManager {
  private volatile boolean myObsolete;
  private volatile int myCacheStamp;

  @NotNull
  public static <T> Promise<T> reject() {
    return Promise.reject("Obsolete");
  }

  public boolean isObsolete() {
    return myObsolete;
  }

  public void markObsolete() {
    myObsolete = true;
    myCacheStamp++;
  }

  /**
   * Changes whenever loaded children may be stale.
   */
  public int getCacheStamp() {
    return myCacheStamp;
  }
}
