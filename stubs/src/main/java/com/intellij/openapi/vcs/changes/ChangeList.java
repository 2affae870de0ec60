// Stand-in for the host IDE's ChangeList: a named group of changes.
package com.intellij.openapi.vcs.changes;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface ChangeList {
  @NotNull
  String getName();

  @NotNull
  Collection<Change> getChanges();
}
