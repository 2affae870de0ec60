// Stand-in for the host IDE's ProjectManagerAdapter: a ProjectManagerListener that allows closing.
package com.intellij.openapi.project;

public abstract class ProjectManagerAdapter implements ProjectManagerListener {
  public boolean canCloseProject(Project project) {
    return true;
  }
}
