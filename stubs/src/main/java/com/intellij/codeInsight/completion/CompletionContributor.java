// Stand-in for the host IDE's CompletionContributor: providers registered with the patterns of the places they serve.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  private record Registration(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
  }

  private final List<Registration> myRegistrations = new ArrayList<>();

  public void extend(@NotNull CompletionType type, @NotNull ElementPattern<? extends PsiElement> place,
                     @NotNull CompletionProvider<CompletionParameters> provider) {
    myRegistrations.add(new Registration(type, place, provider));
  }

  /** Runs the basic-completion providers whose pattern accepts the position, until one stops the result. */
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    for (Registration registration : myRegistrations) {
      if (result.isStopped()) return;
      // Only BASIC runs here; the IDE uses the parameters' completion type.
      if (registration.type() == CompletionType.BASIC && registration.place().accepts(parameters.getPosition())) {
        registration.provider().addCompletionVariants(parameters, new ProcessingContext(), result);
      }
    }
  }
}
