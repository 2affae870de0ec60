// Stand-in for the host IDE's TransferableFileEditorState: editor state whose options can be carried to another editor.
package com.intellij.openapi.fileEditor;

import java.util.Map;

public interface TransferableFileEditorState extends FileEditorState {
  String getEditorId();

  Map<String, String> getTransferableOptions();

  void setTransferableOptions(Map<String, String> options);
}
