// Stand-in for the host IDE's EditorWindowHolder: the component that holds an EditorWindow.
package com.intellij.openapi.fileEditor.impl;

import org.jetbrains.annotations.NotNull;

public interface EditorWindowHolder {
  @NotNull
  EditorWindow getEditorWindow();
}
