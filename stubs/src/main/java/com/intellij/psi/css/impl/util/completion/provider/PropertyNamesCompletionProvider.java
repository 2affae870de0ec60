// Stand-in for the host IDE's PropertyNamesCompletionProvider: completes CSS property names.
package com.intellij.psi.css.impl.util.completion.provider;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public class PropertyNamesCompletionProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
    throw new UnsupportedOperationException("SASS-2");
  }

  protected void addPropertiesToCompletion(@NotNull CompletionResultSet result, @NotNull CompletionParameters parameters,
                                           @NotNull Collection<? extends CssPropertyDescriptor> propertyDescriptors) {
    throw new UnsupportedOperationException("SASS-2");
  }

  @Nullable
  protected InsertHandler<LookupElement> getInsertHandler() {
    throw new UnsupportedOperationException("SASS-2");
  }
}
