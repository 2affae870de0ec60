// Stand-in for the host IDE's DataProvider: a component that supplies data by id.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataProvider {
  @Nullable
  Object getData(@NotNull String dataId);
}
