// Stand-in for the host IDE's MultiHostRegistrar: takes the language and the host ranges an injector finds.
package com.intellij.lang.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MultiHostRegistrar {
  @NotNull
  MultiHostRegistrar startInjecting(@NotNull Language language);

  /** A range inside the host (offsets relative to the host's start) that holds the injected text. */
  @NotNull
  MultiHostRegistrar addPlace(@Nullable String prefix, @Nullable String suffix, @NotNull PsiLanguageInjectionHost host, @NotNull TextRange rangeInsideHost);

  void doneInjecting();
}
