// Stand-in for the host IDE's ProblemsHolder: collects the problems an inspection reports.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  /** One reported problem: the element and the message. */
  public record Problem(PsiElement element, String description) {
  }

  private final List<Problem> myProblems = new ArrayList<>();

  public void registerProblem(@NotNull PsiElement element, @NotNull String description) {
    myProblems.add(new Problem(element, description));
  }
}
