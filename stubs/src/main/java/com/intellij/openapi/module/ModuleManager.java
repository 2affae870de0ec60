// Stand-in for the host IDE's ModuleManager: the modules of a project (one per opened folder).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import standin.HostProject;

public class ModuleManager {
  private final Project myProject;

  private ModuleManager(Project project) {
    myProject = project;
  }

  /**
   * Gives a new instance on every call, unlike the host IDE, where it is one service per project.
   */
  public static ModuleManager getInstance(@NotNull Project project) {
    return new ModuleManager(project);
  }

  @NotNull
  public Module[] getModules() {
    return ((HostProject)myProject).getModules();
  }

  @NotNull
  public ModifiableModuleModel getModifiableModel() {
    return new ModifiableModuleModel(getModules());
  }
}
