// Stand-in for the host IDE's EditorAdapter: appends lines of output to an editor's document.
package com.intellij.util.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.Nullable;

public class EditorAdapter {
  private final Editor myEditor;

  public EditorAdapter(Editor editor, @Nullable Project project, boolean checkWritable) {
    myEditor = editor;
  }

  /** Appends the text as a line; the plain document keeps no colours. */
  public void appendString(String text, SimpleTextAttributes attributes) {
    Document document = myEditor.getDocument();
    document.insertString(document.getTextLength(), text.endsWith("\n") ? text : text + "\n");
  }
}
