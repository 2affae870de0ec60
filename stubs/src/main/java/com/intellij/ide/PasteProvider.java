// Stand-in for the host IDE's PasteProvider: what the Paste action asks of the component in its data context.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;

public interface PasteProvider {
  void performPaste(@NotNull DataContext dataContext);

  boolean isPasteEnabled(@NotNull DataContext dataContext);
}
