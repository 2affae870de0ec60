// Stand-in for the host IDE's ToolbarDecorator: a table in a scroll pane under a tool bar of Add/Remove buttons.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

import javax.swing.*;
import java.awt.*;

public class ToolbarDecorator {
  private final JTable myTable;
  private AnActionButtonRunnable myAddAction;
  private AnActionButtonRunnable myRemoveAction;

  private ToolbarDecorator(JTable table) {
    myTable = table;
  }

  public static ToolbarDecorator createDecorator(JTable table) {
    return new ToolbarDecorator(table);
  }

  public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
    myAddAction = action;
    return this;
  }

  public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) {
    myRemoveAction = action;
    return this;
  }

  /** The stand-in has no up/down buttons to begin with. */
  public ToolbarDecorator disableUpDownActions() {
    return this;
  }

  public JPanel createPanel() {
    DefaultActionGroup group = new DefaultActionGroup();
    // A button appears only for an action set on this decorator, unlike the IDE's decorator, which
    // also supplies default Add and Remove actions when the table's model is editable.
    if (myAddAction != null) group.add(new AnActionButton("Add", myAddAction, null));
    if (myRemoveAction != null) group.add(new AnActionButton("Remove", myRemoveAction, myTable));
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(ActionManager.getInstance().createActionToolbar("ToolbarDecorator", group, true).getComponent(), BorderLayout.NORTH);
    panel.add(new JScrollPane(myTable), BorderLayout.CENTER);
    return panel;
  }
}
