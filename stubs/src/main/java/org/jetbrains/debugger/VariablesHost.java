// Stand-in for the host debugger's VariablesHost: loads an object's or scope's variables once and keeps them while
// the value manager's cache stamp is unchanged.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.values.ValueManager;

import java.util.List;

public abstract class VariablesHost<VALUE_MANAGER extends ValueManager> {
  public final VALUE_MANAGER valueManager;

  private Promise<List<Variable>> myResult;
  private volatile int myCacheStamp = -1;

  public VariablesHost(@NotNull VALUE_MANAGER valueManager) {
    this.valueManager = valueManager;
  }

  @NotNull
  protected abstract Promise<List<Variable>> load();

  @NotNull
  public synchronized Promise<List<Variable>> get() {
    if (myResult == null || (myCacheStamp != -1 && myCacheStamp != valueManager.getCacheStamp())) {
      myCacheStamp = -1;
      myResult = load();
    }
    return myResult;
  }

  public void updateCacheStamp() {
    myCacheStamp = valueManager.getCacheStamp();
  }
}
