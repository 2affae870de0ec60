// Stand-in for the host IDE's ProjectRootManager: the content roots of a project's modules.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ProjectRootManager {
  private final Project myProject;

  private ProjectRootManager(Project project) {
    myProject = project;
  }

  public static ProjectRootManager getInstance(@NotNull Project project) {
    return new ProjectRootManager(project);
  }

  @NotNull
  public VirtualFile[] getContentRoots() {
    List<VirtualFile> result = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(myProject).getModules()) {
      result.add(module.getContentRoot());
    }
    return result.toArray(new VirtualFile[0]);
  }

  @NotNull
  public ProjectFileIndex getFileIndex() {
    // Excluded folders are not consulted here, while the real index gives no content root for an
    // excluded file.
    return new ProjectFileIndex(getContentRoots());
  }
}
