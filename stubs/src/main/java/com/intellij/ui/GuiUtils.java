// Stand-in for the host IDE's GuiUtils: runs code on the event thread and waits for it.
package com.intellij.ui;

import javax.swing.*;
import java.lang.reflect.InvocationTargetException;

public class GuiUtils {
  public static void invokeAndWait(Runnable runnable) throws InvocationTargetException, InterruptedException {
    SwingUtilities.invokeAndWait(runnable);
  }

  public static void runOrInvokeAndWait(Runnable runnable) throws InvocationTargetException, InterruptedException {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeAndWait(runnable);
  }
}
