// Stand-in for the host IDE's EditorMouseListener: told of mouse presses and releases in an editor.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

/**
 * Only presses and releases exist here; the IDE's listener also hears clicks, entries and exits.
 */
public interface EditorMouseListener {
  void mousePressed(@NotNull EditorMouseEvent e);

  void mouseReleased(@NotNull EditorMouseEvent e);
}
