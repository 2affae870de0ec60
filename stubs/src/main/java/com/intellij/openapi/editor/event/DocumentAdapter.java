// Stand-in for the host IDE's DocumentAdapter: a DocumentListener that ignores changes unless overridden.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

public abstract class DocumentAdapter implements DocumentListener {
  @Override
  public void documentChanged(@NotNull DocumentEvent e) {
  }
}
