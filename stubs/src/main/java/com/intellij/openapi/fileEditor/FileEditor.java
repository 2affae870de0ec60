// Stand-in for the host IDE's FileEditor: the editor component shown in a tab for one file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface FileEditor extends UserDataHolder {
  @NotNull
  JComponent getComponent();

  @NotNull
  FileEditorState getState(@NotNull FileEditorStateLevel level);

  void setState(@NotNull FileEditorState state);
}
