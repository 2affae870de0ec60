// Stand-in for the host IDE's (old API) MergeRequest: a three-way merge (left, result, right) and how its dialog ended.
package com.intellij.openapi.diff;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public abstract class MergeRequest extends DiffRequest {
  protected MergeRequest(@Nullable Project project) {
    super(project);
  }

  public abstract void setVersionTitles(String[] versionTitles);

  /** The exit code of the merge dialog. */
  public abstract int getResult();

  public abstract void restoreOriginalContent();
}
