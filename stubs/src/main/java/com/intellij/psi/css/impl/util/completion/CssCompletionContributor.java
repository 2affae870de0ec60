// Stand-in for the host IDE's CSS completion: the place right after a "!" inside a given element.
package com.intellij.psi.css.impl.util.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import static com.intellij.patterns.PlatformPatterns.psiElement;

public class CssCompletionContributor {
  @NotNull
  public static PsiElementPattern.Capture<PsiElement> afterExclamationPoint(@NotNull ElementPattern<? extends PsiElement> inside) {
    return psiElement().afterLeaf(psiElement().withText("!").inside(inside));
  }
}
