// Stand-in for the host IDE's SelectionModel: the text selection of an Editor.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextArea;

/**
 * Here a class over a JTextArea; the host IDE's SelectionModel is an interface.
 */
public class SelectionModel {
  private final JTextArea myTextArea;

  SelectionModel(@NotNull JTextArea textArea) {
    myTextArea = textArea;
  }

  public boolean hasSelection() {
    return myTextArea.getSelectionStart() != myTextArea.getSelectionEnd();
  }

  @Nullable
  public String getSelectedText() {
    return myTextArea.getSelectedText();
  }

  public void setSelection(int startOffset, int endOffset) {
    myTextArea.select(startOffset, endOffset);
  }

  public void removeSelection() {
    myTextArea.select(myTextArea.getCaretPosition(), myTextArea.getCaretPosition());
  }

  public void copySelectionToClipboard() {
    myTextArea.copy();
  }
}
