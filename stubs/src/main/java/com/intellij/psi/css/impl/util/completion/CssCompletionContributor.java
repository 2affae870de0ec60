// Stand-in for the host IDE's CSS completion: the place right after a "!" inside a given element, or right after the element
// where the rest of its line closes it.
package com.intellij.psi.css.impl.util.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.impl.CssElementTypes;
import org.jetbrains.annotations.NotNull;

import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.StandardPatterns.or;

public class CssCompletionContributor {
  @NotNull
  public static PsiElementPattern.Capture<PsiElement> afterExclamationPoint(@NotNull ElementPattern<? extends PsiElement> inside) {
    return psiElement().afterLeaf(or(psiElement().withText("!").inside(inside),
                                     psiElement().withText("!").afterLeafSkipping(psiElement(CssElementTypes.CSS_WHITE_SPACE),
                                                                                  psiElement().inside(inside))));
  }
}
