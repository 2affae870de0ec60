// Stand-in for the host IDE's CheckinHandlerFactory: creates a CheckinHandler for each commit dialog.
package com.intellij.openapi.vcs.checkin;

import com.intellij.openapi.vcs.CheckinProjectPanel;
import com.intellij.openapi.vcs.changes.CommitContext;
import org.jetbrains.annotations.NotNull;

public abstract class CheckinHandlerFactory {
  @NotNull
  public abstract CheckinHandler createHandler(@NotNull CheckinProjectPanel panel, @NotNull CommitContext commitContext);
}
