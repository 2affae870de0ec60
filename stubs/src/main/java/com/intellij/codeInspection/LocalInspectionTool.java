// Stand-in for the host IDE's LocalInspectionTool: an inspection that visits one file's elements and reports problems.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

public abstract class LocalInspectionTool {
  @NotNull
  public abstract String getDisplayName();

  @NotNull
  public abstract PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly, @NotNull LocalInspectionToolSession session);
}
