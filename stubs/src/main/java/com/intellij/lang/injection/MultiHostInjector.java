// Stand-in for the host IDE's MultiHostInjector: an extension that puts another language into the text of host elements.
package com.intellij.lang.injection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface MultiHostInjector {
  void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement context);

  /** The element classes the host offers to getLanguagesToInject. */
  @NotNull
  List<? extends Class<? extends PsiElement>> elementsToInjectIn();
}
