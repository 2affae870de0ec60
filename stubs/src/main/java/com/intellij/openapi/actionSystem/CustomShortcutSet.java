// Stand-in for the host IDE's CustomShortcutSet: a fixed list of shortcuts.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.KeyStroke;

public class CustomShortcutSet implements ShortcutSet {
  public static final CustomShortcutSet EMPTY = new CustomShortcutSet(new Shortcut[0]);
  private final Shortcut[] myShortcuts;

  public CustomShortcutSet(@NotNull Shortcut... shortcuts) {
    myShortcuts = shortcuts;
  }

  /** Shortcuts of the plain keys {@code keyCodes}, without modifiers. */
  public CustomShortcutSet(int... keyCodes) {
    myShortcuts = new Shortcut[keyCodes.length];
    for (int i = 0; i < keyCodes.length; i++) {
      myShortcuts[i] = new Shortcut(KeyStroke.getKeyStroke(keyCodes[i], 0));
    }
  }

  @NotNull
  @Override
  public Shortcut[] getShortcuts() {
    return myShortcuts;
  }
}
