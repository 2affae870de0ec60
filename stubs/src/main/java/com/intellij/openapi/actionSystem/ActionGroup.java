// Stand-in for the host IDE's ActionGroup: an action holding child actions, shown as a menu or toolbar.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ActionGroup extends AnAction {
  private final boolean myPopup;

  public ActionGroup() {
    myPopup = false;
  }

  public ActionGroup(@Nullable String text, boolean popup) {
    super(text);
    myPopup = popup;
  }

  @NotNull
  public abstract AnAction[] getChildren(@Nullable AnActionEvent e);

  public boolean isPopup() {
    return myPopup;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
  }
}
