// Stand-in for the host IDE's ProjectManagerListener: asked before a project closes.
package com.intellij.openapi.project;

public interface ProjectManagerListener {
  boolean canCloseProject(Project project);
}
