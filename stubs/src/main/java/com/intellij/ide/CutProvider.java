// Stand-in for the host IDE's CutProvider: what the Cut action asks of the component in its data context.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;

public interface CutProvider {
  void performCut(@NotNull DataContext dataContext);

  boolean isCutEnabled(@NotNull DataContext dataContext);
}
