/*
 * Offers every Sass @-keyword as a keyword lookup item, whatever the position or prefix.
 */
package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;

/**
 * Completes the Sass @-keywords.
 */
public class AtKeywordsCompletionProvider extends CompletionProvider<CompletionParameters> {
  private static final String[] AT_KEYWORDS = {"@at-root", "@charset", "@content", "@debug", "@each", "@else", "@error", "@extend",
    "@font-face", "@for", "@function", "@if", "@import", "@include", "@keyframes", "@media", "@mixin", "@namespace", "@page", "@return",
    "@supports", "@warn", "@while"};

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
    // No filtering is done here: the result set matches each item against the typed prefix.
    for (String keyword : AT_KEYWORDS) result.addElement(SASSSCSSLangUtil.createKeywordLookupItem(keyword));
  }
}
