// Stand-in for the host IDE's InsertionContext: the document a completion item was inserted into, and where it ends.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public class InsertionContext {
  private final Document myDocument;
  private final int myTailOffset;

  public InsertionContext(@NotNull Document document, int tailOffset) {
    myDocument = document;
    myTailOffset = tailOffset;
  }

  @NotNull
  public Document getDocument() {
    return myDocument;
  }

  /** The offset just after the inserted text. */
  public int getTailOffset() {
    return myTailOffset;
  }
}
