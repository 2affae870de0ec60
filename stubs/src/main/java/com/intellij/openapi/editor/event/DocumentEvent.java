// Stand-in for the host IDE's DocumentEvent: one replacement of a range of a Document's text.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps no old text, unlike the host IDE's event, which also gives getOldFragment.
 */
public class DocumentEvent {
  private final Document myDocument;
  private final int myOffset;
  private final int myOldLength;
  private final CharSequence myNewFragment;

  public DocumentEvent(@NotNull Document document, int offset, int oldLength, @NotNull CharSequence newFragment) {
    myDocument = document;
    myOffset = offset;
    myOldLength = oldLength;
    myNewFragment = newFragment;
  }

  @NotNull
  public Document getDocument() {
    return myDocument;
  }

  public int getOffset() {
    return myOffset;
  }

  public int getOldLength() {
    return myOldLength;
  }

  @NotNull
  public CharSequence getNewFragment() {
    return myNewFragment;
  }
}
