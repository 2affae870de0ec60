// Stand-in for the host IDE's CssImportantInsertHandler: a space after an inserted "!" keyword.
package com.intellij.psi.css.impl.util.completion.handler;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

public class CssImportantInsertHandler implements InsertHandler<LookupElement> {
  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    String text = context.getDocument().getText();
    if (context.getTailOffset() == text.length() || !Character.isWhitespace(text.charAt(context.getTailOffset()))) {
      context.getDocument().insertString(context.getTailOffset(), " ");
    }
  }
}
