package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;

import org.jetbrains.annotations.NotNull;

/**
 * After "with" or "without" in an @at-root query, adds the colon that the query value follows.
 */
public class AtRootNameInsertHandler implements InsertHandler<LookupElement> {
  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    throw new UnsupportedOperationException("SASS-2");
  }
}
