// Stand-in for the host IDE's DnDDragStartBean: what a drag carries.
package com.intellij.ide.dnd;

import java.awt.*;

public class DnDDragStartBean {
  private final Object myAttached;

  public DnDDragStartBean(Object attached, Point point) {
    // The point is dropped; the IDE's bean keeps it.
    myAttached = attached;
  }

  public Object getAttachedObject() {
    return myAttached;
  }
}
