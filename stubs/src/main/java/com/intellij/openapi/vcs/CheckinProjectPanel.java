// Stand-in for the host IDE's CheckinProjectPanel: the commit dialog as seen by check-in handlers.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.changes.Change;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface CheckinProjectPanel {
  @NotNull
  Project getProject();

  /** The changes being committed. */
  @NotNull
  Collection<Change> getSelectedChanges();
}
