// Stand-in for the host IDE's LocalQuickFix: a fix offered with a problem.
package com.intellij.codeInspection;

import org.jetbrains.annotations.NotNull;

public interface LocalQuickFix {
  @NotNull
  String getName();
}
