// Stand-in for the host IDE's IdeFocusManager: moves keyboard focus to a component.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import java.awt.*;

public class IdeFocusManager {
  private static final IdeFocusManager ourInstance = new IdeFocusManager();

  public static IdeFocusManager getInstance(@Nullable Project project) {
    return ourInstance;
  }

  public static IdeFocusManager findInstanceByComponent(Component component) {
    return ourInstance;
  }

  public void requestFocus(@Nullable Component component, boolean forced) {
    // The forced flag is ignored in this stub.
    if (component != null) component.requestFocusInWindow();
  }
}
