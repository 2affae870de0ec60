// Stand-in for the host IDE's Task: work run by ProgressManager.run with a progress indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Task {
  protected final Project myProject;
  protected String myTitle;
  private final boolean myCanBeCancelled;

  protected Task(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
    myProject = project;
    myTitle = title;
    myCanBeCancelled = canBeCancelled;
  }

  public abstract void run(@NotNull ProgressIndicator indicator);

  public void onSuccess() {
  }

  /**
   * There is no onThrowable hook here, so ProgressManager reports failures through onCancel,
   * unlike the real Task, which has onThrowable.
   */
  public void onCancel() {
  }

  public Project getProject() {
    return myProject;
  }

  public String getTitle() {
    return myTitle;
  }

  public void setTitle(@NotNull String title) {
    myTitle = title;
  }

  /** Runs the task through ProgressManager. */
  public void queue() {
    ProgressManager.getInstance().run(this);
  }

  public boolean isCancellable() {
    return myCanBeCancelled;
  }

  public boolean isConditionalModal() {
    return false;
  }

  public abstract static class Backgroundable extends Task {
    private final PerformInBackgroundOption myBackgroundOption;

    public Backgroundable(@Nullable Project project, @NotNull String title, boolean canBeCancelled,
                          @Nullable PerformInBackgroundOption backgroundOption) {
      super(project, title, canBeCancelled);
      myBackgroundOption = backgroundOption;
    }

    public Backgroundable(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
      this(project, title, canBeCancelled, null);
    }

    public boolean shouldStartInBackground() {
      return myBackgroundOption == null || myBackgroundOption.shouldStartInBackground();
    }
  }
}
