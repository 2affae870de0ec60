// Stand-in for the host IDE's CloseTabToolbarAction: the "Close" button of a tool window tool bar; subclasses close.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class CloseTabToolbarAction extends AnAction {
  public CloseTabToolbarAction() {
    super("Close", "Close", null);
  }
}
