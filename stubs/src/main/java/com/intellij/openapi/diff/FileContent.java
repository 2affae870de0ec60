// Stand-in for the host IDE's (old API) FileContent: diff content of a file, through its document.
package com.intellij.openapi.diff;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileContent extends DiffContent {
  private final VirtualFile myFile;

  public FileContent(@Nullable Project project, @NotNull VirtualFile file) {
    myFile = file;
  }

  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }

  @Nullable
  @Override
  public Document getDocument() {
    return FileDocumentManager.getInstance().getDocument(myFile);
  }
}
