// Stand-in for the host IDE's DataContext: answers data lookups by id.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public interface DataContext {
  @Nullable
  Object getData(@NotNull String dataId);

  /** A context answering from a fixed map of data ids to values, falling back to {@code parent}. */
  @NotNull
  static DataContext fromMap(@NotNull Map<String, Object> data, @Nullable DataContext parent) {
    return dataId -> data.containsKey(dataId) ? data.get(dataId) : parent == null ? null : parent.getData(dataId);
  }
}
