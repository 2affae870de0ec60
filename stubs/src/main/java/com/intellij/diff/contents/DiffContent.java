// Stand-in for the host IDE's DiffContent: one side of a diff, as a document (null for binary content).
package com.intellij.diff.contents;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.Nullable;

public interface DiffContent {
  @Nullable
  Document getDocument();
}
