// Stand-in for the host IDE's BeforeRunTaskProvider: makes, configures and runs one kind of before-run task. The host
// has no run configurations, so its calls take the project (or data context) instead.
package com.intellij.execution;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BeforeRunTaskProvider<T extends BeforeRunTask> {
  @NotNull
  public abstract Key<T> getId();

  @NotNull
  public abstract String getName();

  @Nullable
  public abstract T createTask(@NotNull Project project);

  /** Lets the user edit {@code task}; true when it changed. */
  public abstract boolean configureTask(@NotNull Project project, @NotNull T task);

  /** Runs {@code task} in {@code context} (which holds the project); false stops the run. */
  public abstract boolean executeTask(@NotNull DataContext context, @NotNull T task);
}
