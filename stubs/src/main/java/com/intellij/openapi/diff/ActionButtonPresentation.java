// Stand-in for the host IDE's ActionButtonPresentation: a named button of a merge dialog and what it does to the dialog.
package com.intellij.openapi.diff;

import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.NotNull;

public abstract class ActionButtonPresentation {
  private final String myName;

  public ActionButtonPresentation(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public abstract void run(DialogWrapper dialog);
}
