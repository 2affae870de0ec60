// Stand-in for the host IDE's AbstractProjectComponent: a ProjectComponent holding its project, with empty callbacks.
package com.intellij.openapi.components;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractProjectComponent implements ProjectComponent {
  protected final Project myProject;

  protected AbstractProjectComponent(Project project) {
    myProject = project;
  }

  public void initComponent() {
  }

  public void projectOpened() {
  }

  public void projectClosed() {
  }

  public void disposeComponent() {
  }

  @NotNull
  public String getComponentName() {
    return getClass().getName();
  }
}
