// Stand-in for the host IDE's ContextHelpAction: tells the help topic of the context (the host has no help pages).
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

import javax.swing.JOptionPane;

public class ContextHelpAction extends AnAction {
  private final String myHelpId;

  public ContextHelpAction(@NotNull String helpId) {
    super("Help", "Show help contents", null);
    myHelpId = helpId;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Only names the topic in a dialog; the IDE's action opens its help page.
    JOptionPane.showMessageDialog(null, "Help topic: " + myHelpId, "Help", JOptionPane.INFORMATION_MESSAGE);
  }
}
