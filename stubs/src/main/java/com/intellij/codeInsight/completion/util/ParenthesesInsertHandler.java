// Stand-in for the host IDE's ParenthesesInsertHandler: adds "()" after an inserted name.
package com.intellij.codeInsight.completion.util;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

/**
 * Ignores withParameters and places no caret; IntelliJ puts the caret inside the parentheses for
 * parameters.
 */
public class ParenthesesInsertHandler<T extends LookupElement> implements InsertHandler<T> {
  public static final ParenthesesInsertHandler<LookupElement> WITH_PARAMETERS = new ParenthesesInsertHandler<>(true);
  public static final ParenthesesInsertHandler<LookupElement> NO_PARAMETERS = new ParenthesesInsertHandler<>(false);

  private ParenthesesInsertHandler(boolean withParameters) {
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull T item) {
    String text = context.getDocument().getText();
    if (!text.startsWith("(", context.getTailOffset())) context.getDocument().insertString(context.getTailOffset(), "()");
  }
}
