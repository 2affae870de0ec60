// Stand-in for the host IDE's InsertionContext: the document a completion item was inserted into, and where.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public class InsertionContext {
  private final Document myDocument;
  private final int myStartOffset;
  private final int myTailOffset;

  public InsertionContext(@NotNull Document document, int startOffset, int tailOffset) {
    myDocument = document;
    myStartOffset = startOffset;
    myTailOffset = tailOffset;
  }

  @NotNull
  public Document getDocument() {
    return myDocument;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  /** The offset just after the inserted text. */
  public int getTailOffset() {
    return myTailOffset;
  }
}
