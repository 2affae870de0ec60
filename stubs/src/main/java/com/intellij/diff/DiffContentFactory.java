// Stand-in for the host IDE's DiffContentFactory: diff contents of files and texts.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiffContentFactory {
  private static final DiffContentFactory ourInstance = new DiffContentFactory();

  @NotNull
  public static DiffContentFactory getInstance() {
    return ourInstance;
  }

  /** The file's current document. */
  @NotNull
  public DiffContent create(@Nullable Project project, @NotNull VirtualFile file) {
    return () -> FileDocumentManager.getInstance().getDocument(file);
  }

  @NotNull
  public DiffContent create(@NotNull String text) {
    Document document = EditorFactory.getInstance().createDocument(text);
    return () -> document;
  }
}
