// Stand-in for the host IDE's ActionCallback: a one-shot completion signal with callbacks run when done.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ActionCallback {
  private final List<Runnable> myDoneRunnables = new ArrayList<>();
  private boolean myDone;

  public ActionCallback doWhenDone(@NotNull Runnable runnable) {
    synchronized (this) {
      if (!myDone) {
        myDoneRunnables.add(runnable);
        return this;
      }
    }
    runnable.run();
    return this;
  }

  public ActionCallback setDone() {
    List<Runnable> toRun;
    synchronized (this) {
      if (myDone) return this;
      myDone = true;
      toRun = new ArrayList<>(myDoneRunnables);
      myDoneRunnables.clear();
    }
    for (Runnable runnable : toRun) runnable.run();
    return this;
  }
}
