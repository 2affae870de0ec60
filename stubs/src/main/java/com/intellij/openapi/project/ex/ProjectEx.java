// Stand-in for the host IDE's ProjectEx: a Project that can be renamed.
package com.intellij.openapi.project.ex;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface ProjectEx extends Project {
  void setProjectName(@NotNull String name);
}
