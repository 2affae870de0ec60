// Stand-in for the host IDE's RefreshAction: an action with the refresh key (F5); subclasses refresh.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.event.KeyEvent;

public abstract class RefreshAction extends AnAction {
  public RefreshAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  public void registerShortcutOn(@NotNull JComponent component) {
    // Always F5; the IDE uses the keymap's Refresh shortcut.
    registerCustomShortcutSet(new CustomShortcutSet(KeyEvent.VK_F5), component);
  }
}
