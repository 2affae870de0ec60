// Stand-in for the host IDE's GlobalSearchScope: the files of a project's content, which the stand-in indexes read.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GlobalSearchScope {
  private final Project myProject;

  private GlobalSearchScope(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static GlobalSearchScope allScope(@NotNull Project project) {
    return new GlobalSearchScope(project);
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  /** The plain files under the project's content roots, ordered by path. */
  @NotNull
  public List<VirtualFile> getFiles() {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile root : ProjectRootManager.getInstance(myProject).getContentRoots()) collect(root, result);
    result.sort(Comparator.comparing(VirtualFile::getPath));
    return result;
  }

  private static void collect(VirtualFile file, List<VirtualFile> result) {
    if (!file.isDirectory()) {
      result.add(file);
      return;
    }
    for (VirtualFile child : file.getChildren()) collect(child, result);
  }
}
