// Stand-in for the host IDE's LocalHistory: there is no history store here; labels and actions are only logged.
package com.intellij.history;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class LocalHistory {
  private static final Logger LOG = Logger.getInstance(LocalHistory.class);
  private static final LocalHistory ourInstance = new LocalHistory();

  @NotNull
  public static LocalHistory getInstance() {
    return ourInstance;
  }

  public void putSystemLabel(@NotNull Project project, @NotNull String name) {
    LOG.info("Local history label: " + name);
  }

  @NotNull
  public LocalHistoryAction startAction(@NotNull String name) {
    LOG.info("Local history action started: " + name);
    return () -> LOG.info("Local history action finished: " + name);
  }
}
