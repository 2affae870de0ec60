// Stand-in for the host IDE's WaitForProgressToShow: runs a UI runnable on the event dispatch thread and waits for it.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import javax.swing.SwingUtilities;
import java.lang.reflect.InvocationTargetException;

public final class WaitForProgressToShow {
  private WaitForProgressToShow() {
  }

  public static void runOrInvokeAndWaitAboveProgress(@NotNull Runnable command) {
    if (SwingUtilities.isEventDispatchThread()) {
      command.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(command);
    }
    catch (InterruptedException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }
}
