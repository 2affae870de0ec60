// Stand-in for the host IDE's CopyProvider: what the Copy action asks of the component in its data context.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;

public interface CopyProvider {
  void performCopy(@NotNull DataContext dataContext);

  boolean isCopyEnabled(@NotNull DataContext dataContext);
}
