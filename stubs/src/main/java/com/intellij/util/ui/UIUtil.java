// Stand-in for the host IDE's UIUtil: Swing helpers (event-thread calls, balloon icons, parent lookup, mnemonics).
package com.intellij.util.ui;

import com.intellij.openapi.util.Computable;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.lang.reflect.InvocationTargetException;

public class UIUtil {
  /**
   * Returns the look and feel's option-pane warning icon, or null where the look and feel defines
   * none, rather than the IDE's own balloon warning icon that the real UIUtil returns.
   */
  public static Icon getBalloonWarningIcon() {
    return UIManager.getIcon("OptionPane.warningIcon");
  }

  /**
   * Likewise, the option-pane error icon stands in for the IDE's balloon error icon.
   */
  public static Icon getBalloonErrorIcon() {
    return UIManager.getIcon("OptionPane.errorIcon");
  }

  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeLater(runnable);
  }

  public static <T> T invokeAndWaitIfNeeded(final Computable<T> computable) {
    if (SwingUtilities.isEventDispatchThread()) return computable.compute();
    final Object[] result = new Object[1];
    try {
      SwingUtilities.invokeAndWait(() -> result[0] = computable.compute());
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    }
    catch (InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    }
    @SuppressWarnings("unchecked") T value = (T)result[0];
    return value;
  }

  @Nullable
  public static <T> T getParentOfType(Class<? extends T> type, @Nullable Component component) {
    for (Component c = component; c != null; c = c.getParent()) {
      if (type.isInstance(c)) return type.cast(c);
    }
    return null;
  }

  /** Drops the mnemonic marks: "_" and "&" before a character ("&&" stays as "&"). */
  public static String removeMnemonic(String text) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '&' || c == '_') {
        if (i + 1 < text.length() && text.charAt(i + 1) == c) result.append(text.charAt(++i));
        continue;
      }
      result.append(c);
    }
    return result.toString();
  }

  public static void removeScrollBorder(Component component) {
    if (component instanceof JScrollPane) ((JScrollPane)component).setBorder(BorderFactory.createEmptyBorder());
  }
}
