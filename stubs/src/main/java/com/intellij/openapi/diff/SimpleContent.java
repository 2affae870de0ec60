// Stand-in for the host IDE's (old API) SimpleContent: diff content of a given text.
package com.intellij.openapi.diff;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class SimpleContent extends DiffContent {
  private final Document myDocument;

  public SimpleContent(@NotNull String text, @Nullable FileType type) {
    myDocument = EditorFactory.getInstance().createDocument(text);
  }

  @NotNull
  @Override
  public Document getDocument() {
    return myDocument;
  }

  /** The text is only shown, never written back, so its charset and byte order mark change nothing. */
  public void setCharset(@Nullable Charset charset) {
  }

  public void setBOM(@Nullable byte[] bom) {
  }
}
