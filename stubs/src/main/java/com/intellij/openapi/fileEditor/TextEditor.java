// Stand-in for the host IDE's TextEditor: a FileEditor showing a text Editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public interface TextEditor extends FileEditor {
  @NotNull
  Editor getEditor();
}
