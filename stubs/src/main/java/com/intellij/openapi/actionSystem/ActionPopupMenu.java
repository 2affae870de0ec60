// Stand-in for the host IDE's ActionPopupMenu: a Swing popup menu built from an action group.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.JPopupMenu;

public interface ActionPopupMenu {
  @NotNull
  JPopupMenu getComponent();
}
