// Stand-in for the host IDE's RecentProjectsManager: remembers where the last new project was created.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RecentProjectsManager {
  private static final RecentProjectsManager ourInstance = new RecentProjectsManager();
  private volatile String myLastProjectCreationLocation;

  @NotNull
  public static RecentProjectsManager getInstance() {
    return ourInstance;
  }

  public void setLastProjectCreationLocation(@Nullable String path) {
    myLastProjectCreationLocation = path;
  }
}
