// Stand-in for the host IDE's ShortcutSet: the shortcuts of an action.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public interface ShortcutSet {
  @NotNull
  Shortcut[] getShortcuts();
}
