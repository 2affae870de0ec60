// Stand-in for the host IDE's EditorFactory: makes documents and the text editors over them.
package com.intellij.openapi.editor;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorFactory {
  private static final EditorFactory ourInstance = new EditorFactory();

  @NotNull
  public static EditorFactory getInstance() {
    return ourInstance;
  }

  @NotNull
  public Document createDocument(@NotNull CharSequence text) {
    return new Document(text);
  }

  /** A text editor over {@code document}; the file type does not change the plain text view. */
  @NotNull
  public Editor createEditor(@NotNull Document document, @Nullable Project project, @NotNull FileType fileType, boolean isViewer) {
    return new Editor(document, project, isViewer);
  }

  @NotNull
  public Editor createEditor(@NotNull Document document, @Nullable Project project) {
    return new Editor(document, project, false);
  }

  @NotNull
  public Editor createViewer(@NotNull Document document, @Nullable Project project) {
    return new Editor(document, project, true);
  }

  public void releaseEditor(@NotNull Editor editor) {
    editor.release();
  }
}
