package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The revision tracker of a project (a project service), stored in the system folder under the
 * project's name and path.
 */
public class ProjectDeploymentRevisionTracker extends DeploymentRevisionTrackerBase {
  public ProjectDeploymentRevisionTracker(@NotNull Project project) {
    // A project without a base path is passed an empty path rather than null.
    super(project, project.getName(), StringUtil.notNullize(project.getBasePath()));
    // Disposed together with its project.
    Disposer.register(project, this);
  }

  public static DeploymentRevisionTracker getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, ProjectDeploymentRevisionTracker.class);
  }
}
