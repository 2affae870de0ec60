// Stand-in for the host IDE's ToolWindow: a panel of contents the host keeps per project, shown in its own frame on a screen.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.border.MatteBorder;
import java.awt.*;

public interface ToolWindow {
  void setAvailable(boolean available, @Nullable Runnable runnable);

  void setIcon(Icon icon);

  void show(@Nullable Runnable runnable);

  void hide(@Nullable Runnable runnable);

  void activate(@Nullable Runnable runnable);

  ContentManager getContentManager();

  /** A one-pixel line on the chosen sides. */
  class Border extends MatteBorder {
    public Border(boolean top, boolean left, boolean right, boolean bottom) {
      super(top ? 1 : 0, left ? 1 : 0, bottom ? 1 : 0, right ? 1 : 0, Color.GRAY);
    }
  }
}
