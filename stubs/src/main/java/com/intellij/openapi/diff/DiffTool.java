// Stand-in for the host IDE's (old API) DiffTool: shows diff and merge requests.
package com.intellij.openapi.diff;

import org.jetbrains.annotations.NotNull;

public interface DiffTool {
  boolean canShow(@NotNull DiffRequest request);

  void show(@NotNull DiffRequest request);
}
