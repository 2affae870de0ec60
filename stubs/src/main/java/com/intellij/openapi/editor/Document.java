// Stand-in for the host IDE's Document: editable text that tells its listeners of every change.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the host IDE, where Document is an interface and edits need a write action, this class
 * takes edits from any thread under its own lock. Listeners get only documentChanged, never
 * beforeDocumentChange.
 */
public class Document extends UserDataHolderBase {
  private final StringBuilder myText;
  private final List<DocumentListener> myListeners = new CopyOnWriteArrayList<>();
  private int myCyclicBufferSize;
  private long myModificationStamp;

  public Document(@NotNull CharSequence text) {
    myText = new StringBuilder(text);
  }

  @NotNull
  public synchronized String getText() {
    return myText.toString();
  }

  public synchronized int getTextLength() {
    return myText.length();
  }

  public synchronized long getModificationStamp() {
    return myModificationStamp;
  }

  public void setText(@NotNull CharSequence text) {
    replaceString(0, getTextLength(), text);
  }

  public void insertString(int offset, @NotNull CharSequence text) {
    replaceString(offset, offset, text);
  }

  public void deleteString(int startOffset, int endOffset) {
    replaceString(startOffset, endOffset, "");
  }

  private void replaceString(int startOffset, int endOffset, @NotNull CharSequence text) {
    DocumentEvent event;
    synchronized (this) {
      myText.replace(startOffset, endOffset, text.toString());
      myModificationStamp++;
      event = new DocumentEvent(this, startOffset, endOffset - startOffset, text);
    }
    for (DocumentListener listener : myListeners) {
      listener.documentChanged(event);
    }
    int excess = getTextLength() - myCyclicBufferSize;
    if (myCyclicBufferSize > 0 && excess > 0) {
      deleteString(0, excess);
    }
  }

  /** Keeps at most {@code size} characters by dropping the oldest text; 0 means no limit. */
  public void setCyclicBufferSize(int size) {
    myCyclicBufferSize = size;
  }

  public void addDocumentListener(@NotNull DocumentListener listener) {
    myListeners.add(listener);
  }

  public void removeDocumentListener(@NotNull DocumentListener listener) {
    myListeners.remove(listener);
  }
}
