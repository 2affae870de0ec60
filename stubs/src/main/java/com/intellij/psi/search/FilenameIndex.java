// Stand-in for the host IDE's FilenameIndex: finds files by name in a scope.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Scans every file of the scope for an exact name match and ignores the project argument, unlike
 * the host IDE, which reads its file name index.
 */
public final class FilenameIndex {
  private FilenameIndex() {
  }

  @NotNull
  public static Collection<VirtualFile> getVirtualFilesByName(@NotNull Project project, @NotNull String name, @NotNull GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile file : scope.getFiles()) {
      if (file.getName().equals(name)) result.add(file);
    }
    return result;
  }
}
