// Stand-in for the host IDE's DocumentListener: told of each change of a Document.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

public interface DocumentListener {
  void documentChanged(@NotNull DocumentEvent e);
}
