// Stand-in for the host IDE's ProjectFileIndex: finds the content root a file lies under.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectFileIndex {
  private final VirtualFile[] myContentRoots;

  ProjectFileIndex(@NotNull VirtualFile[] contentRoots) {
    myContentRoots = contentRoots;
  }

  @Nullable
  public VirtualFile getContentRootForFile(@NotNull VirtualFile file) {
    for (VirtualFile root : myContentRoots) {
      if (VfsUtilCore.isAncestor(root, file, false)) return root;
    }
    return null;
  }
}
