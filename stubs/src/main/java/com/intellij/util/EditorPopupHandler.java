// Stand-in for the host IDE's EditorPopupHandler: calls invokePopup on a popup-trigger mouse event in an editor.
package com.intellij.util;

import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseListener;
import org.jetbrains.annotations.NotNull;

public abstract class EditorPopupHandler implements EditorMouseListener {
  public abstract void invokePopup(EditorMouseEvent event);

  @Override
  public void mousePressed(@NotNull EditorMouseEvent e) {
    if (e.getMouseEvent().isPopupTrigger()) invokePopup(e);
  }

  @Override
  public void mouseReleased(@NotNull EditorMouseEvent e) {
    if (e.getMouseEvent().isPopupTrigger()) invokePopup(e);
  }
}
