// Stand-in for the host IDE's SelectInContext: the file (of a project) a "Select In" target is asked to show.
package com.intellij.ide;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface SelectInContext {
  @NotNull
  Project getProject();

  @NotNull
  VirtualFile getVirtualFile();
}
