// Stand-in for the host IDE's AnActionButton: a tool bar action of a ToolbarDecorator that runs an AnActionButtonRunnable.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public class AnActionButton extends AnAction {
  private final AnActionButtonRunnable myRunnable;
  private final JTable mySelectionTable;

  /** With a selection table, the button is enabled only while a row of it is selected. */
  AnActionButton(String text, AnActionButtonRunnable runnable, @Nullable JTable selectionTable) {
    super(text, text, null);
    myRunnable = runnable;
    mySelectionTable = selectionTable;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(mySelectionTable == null || mySelectionTable.getSelectedRow() >= 0);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    myRunnable.run(this);
  }
}
