// Stand-in for the host IDE's PropertyNamesCompletionProvider: completes CSS property names.
package com.intellij.psi.css.impl.util.completion.provider;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.descriptor.CssElementDescriptor;
import com.intellij.psi.css.impl.util.completion.CssCompletionUtil;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorProviderImpl;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public class PropertyNamesCompletionProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
    PsiElement position = parameters.getPosition();
    addPropertiesToCompletion(result, parameters, CssElementDescriptorProviderImpl.getProvider(position).getAllPropertyDescriptors(position));
  }

  protected void addPropertiesToCompletion(@NotNull CompletionResultSet result, @NotNull CompletionParameters parameters,
                                           @NotNull Collection<? extends CssPropertyDescriptor> propertyDescriptors) {
    result.addAllElements(CssCompletionUtil.lookupItemsForDescriptors(propertyDescriptors, getInsertHandler(), CssElementDescriptor::getId, 0));
  }

  /** Adds the colon after an inserted property name, unless one follows. */
  @Nullable
  protected InsertHandler<LookupElement> getInsertHandler() {
    return (insertion, item) -> {
      if (!insertion.getDocument().getText().startsWith(":", insertion.getTailOffset())) {
        insertion.getDocument().insertString(insertion.getTailOffset(), ": ");
      }
    };
  }
}
