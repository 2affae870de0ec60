// Stand-in for the host IDE's (old API) DiffRequest: the contents, their titles and the window title of a diff.
package com.intellij.openapi.diff;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DiffRequest {
  private final Project myProject;
  private String myWindowTitle;

  protected DiffRequest(@Nullable Project project) {
    myProject = project;
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public abstract DiffContent[] getContents();

  @NotNull
  public abstract String[] getContentTitles();

  public String getWindowTitle() {
    return myWindowTitle;
  }

  public void setWindowTitle(String windowTitle) {
    myWindowTitle = windowTitle;
  }
}
