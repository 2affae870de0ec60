// Stand-in for the host IDE's Separator: the divider between actions in a menu or toolbar.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public final class Separator extends AnAction {
  private static final Separator ourInstance = new Separator();

  @NotNull
  public static Separator getInstance() {
    return ourInstance;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
  }
}
