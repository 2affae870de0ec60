// Stand-in for the host IDE's (old API) SimpleDiffRequest: a two-sided diff whose contents and titles are filled in.
package com.intellij.openapi.diff;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleDiffRequest extends DiffRequest {
  private final DiffContent[] myContents = new DiffContent[2];
  private final String[] myContentTitles = new String[2];

  public SimpleDiffRequest(@Nullable Project project, String windowTitle) {
    super(project);
    setWindowTitle(windowTitle);
  }

  @NotNull
  @Override
  public DiffContent[] getContents() {
    return myContents;
  }

  @NotNull
  @Override
  public String[] getContentTitles() {
    return myContentTitles;
  }
}
