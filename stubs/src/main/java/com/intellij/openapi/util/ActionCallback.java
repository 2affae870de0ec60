// Stand-in for the host IDE's ActionCallback: a one-shot completion signal with callbacks run when done.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ActionCallback {
  private final List<Runnable> myDoneRunnables = new ArrayList<>();
  private final List<Runnable> myProcessedRunnables = new ArrayList<>();
  private boolean myDone;
  private boolean myRejected;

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
      if (myDone || myRejected) return this;
      myDone = true;
      toRun = new ArrayList<>(myDoneRunnables);
      myDoneRunnables.clear();
      toRun.addAll(myProcessedRunnables);
      myProcessedRunnables.clear();
    }
    for (Runnable runnable : toRun) runnable.run();
    return this;
  }

  /** Ends the callback without doing it: done runnables never run, processed ones run now. */
  public void reject(@Nullable String error) {
    List<Runnable> toRun;
    synchronized (this) {
      if (myDone || myRejected) return;
      myRejected = true;
      myDoneRunnables.clear();
      toRun = new ArrayList<>(myProcessedRunnables);
      myProcessedRunnables.clear();
    }
    for (Runnable runnable : toRun) runnable.run();
  }

  /** Runs the runnable once the callback is done or rejected. */
  public ActionCallback doWhenProcessed(@NotNull Runnable runnable) {
    synchronized (this) {
      if (!myDone && !myRejected) {
        myProcessedRunnables.add(runnable);
        return this;
      }
    }
    runnable.run();
    return this;
  }
}
