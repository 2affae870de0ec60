// Stand-in for the host IDE's EditorMouseEvent: a mouse event in an editor.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

import java.awt.event.MouseEvent;

public class EditorMouseEvent {
  private final MouseEvent myMouseEvent;

  public EditorMouseEvent(@NotNull MouseEvent mouseEvent) {
    myMouseEvent = mouseEvent;
  }

  @NotNull
  public MouseEvent getMouseEvent() {
    return myMouseEvent;
  }
}
