// Stand-in for the host IDE's ToolWindowEx: a tool window with a gear menu.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.wm.ToolWindow;

public interface ToolWindowEx extends ToolWindow {
  void setAdditionalGearActions(ActionGroup group);

  ActionGroup getAdditionalGearActions();
}
