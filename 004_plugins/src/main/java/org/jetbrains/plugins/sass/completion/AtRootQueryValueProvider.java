package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;

/**
 * Completes the values of an @at-root (with: ...) or (without: ...) query.
 */
public class AtRootQueryValueProvider extends CompletionProvider<CompletionParameters> {
  /** What a query keeps or leaves: all, rule sets, or the directives that @at-root can reach past. */
  private static final String[] QUERY_VALUES = {"all", "rule", "media", "supports"};

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
    // Every value is added; the prefix matcher of the result filters them.
    for (String value : QUERY_VALUES) result.addElement(SASSSCSSLangUtil.createKeywordLookupItem(value));
  }
}
