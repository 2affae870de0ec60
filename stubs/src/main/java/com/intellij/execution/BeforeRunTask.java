// Stand-in for the host IDE's BeforeRunTask: a step run before a run configuration, stored in XML by its subclass.
package com.intellij.execution;

import com.intellij.openapi.util.Key;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public abstract class BeforeRunTask<T extends BeforeRunTask> {
  protected BeforeRunTask(@NotNull Key<T> providerId) {
  }

  /** The base task keeps no state of its own, so it writes and reads nothing. */
  public void writeExternal(@NotNull Element element) {
  }

  public void readExternal(@NotNull Element element) {
  }
}
