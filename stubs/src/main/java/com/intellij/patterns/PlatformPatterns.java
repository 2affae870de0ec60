// Stand-in for the host IDE's PlatformPatterns: patterns of PSI elements.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class PlatformPatterns {
  @NotNull
  public static PsiElementPattern.Capture<PsiElement> psiElement() {
    return psiElement(PsiElement.class);
  }

  @NotNull
  public static PsiElementPattern.Capture<PsiElement> psiElement(@NotNull IElementType type) {
    return psiElement().withElementType(type);
  }

  @NotNull
  public static <T extends PsiElement> PsiElementPattern.Capture<T> psiElement(@NotNull Class<T> type) {
    return new PsiElementPattern.Capture<>(type::isInstance);
  }
}
