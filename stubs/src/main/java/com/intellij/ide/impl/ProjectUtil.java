// Stand-in for the host IDE's ProjectUtil: closes a project through the ProjectManager.
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import org.jetbrains.annotations.NotNull;

public final class ProjectUtil {
  private ProjectUtil() {
  }

  public static boolean closeAndDispose(@NotNull Project project) {
    return ProjectManager.getInstance().closeProject(project);
  }
}
