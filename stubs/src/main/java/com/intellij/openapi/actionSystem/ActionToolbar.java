// Stand-in for the host IDE's ActionToolbar: a Swing tool bar of action buttons.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface ActionToolbar {
  @NotNull
  JComponent getComponent();

  void setSecondaryActionsTooltip(String tooltip);
}
