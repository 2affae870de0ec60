// Stand-in for the host IDE's Shortcut: one key stroke that triggers an action.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.KeyStroke;

public class Shortcut {
  private final KeyStroke myKeyStroke;

  public Shortcut(@NotNull KeyStroke keyStroke) {
    myKeyStroke = keyStroke;
  }

  @NotNull
  public KeyStroke getKeyStroke() {
    return myKeyStroke;
  }
}
