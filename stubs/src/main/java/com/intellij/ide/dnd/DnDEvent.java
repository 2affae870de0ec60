// Stand-in for the host IDE's DnDEvent: a drag arriving at a drop target.
package com.intellij.ide.dnd;

public interface DnDEvent {
  Object getAttachedObject();
}
