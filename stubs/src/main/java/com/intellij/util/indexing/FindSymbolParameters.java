// Stand-in for the host IDE's FindSymbolParameters: the project and scope of a Go to Symbol search.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public class FindSymbolParameters {
  private final Project myProject;
  private final GlobalSearchScope mySearchScope;

  public FindSymbolParameters(@NotNull Project project, @NotNull GlobalSearchScope searchScope) {
    myProject = project;
    mySearchScope = searchScope;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public GlobalSearchScope getSearchScope() {
    return mySearchScope;
  }
}
