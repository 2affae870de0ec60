// Stand-in for the host IDE's ChangesTrackingTableView: a TableView that reports each keystroke in a cell editor's text field.
package com.intellij.util.ui;

import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.table.TableView;

import javax.swing.*;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;
import java.awt.*;

public abstract class ChangesTrackingTableView<T> extends TableView<T> {
  /** The edited text as it is typed. */
  protected abstract void onCellValueChanged(int row, int column, Object value);

  protected void onEditingStopped() {
  }

  @Override
  public Component prepareEditor(TableCellEditor editor, final int row, final int column) {
    Component component = super.prepareEditor(editor, row, column);
    final JTextComponent text = findTextComponent(component);
    if (text != null) {
      text.getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        protected void textChanged(DocumentEvent e) {
          if (getEditingRow() == row && getEditingColumn() == column) onCellValueChanged(row, column, text.getText());
        }
      });
    }
    return component;
  }

  private static JTextComponent findTextComponent(Component component) {
    if (component instanceof JTextComponent) return (JTextComponent)component;
    if (component instanceof ComponentWithBrowseButton) return findTextComponent(((ComponentWithBrowseButton<?>)component).getChildComponent());
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        JTextComponent found = findTextComponent(child);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Override
  public void editingStopped(ChangeEvent e) {
    super.editingStopped(e);
    onEditingStopped();
  }

  @Override
  public void editingCanceled(ChangeEvent e) {
    super.editingCanceled(e);
    onEditingStopped();
  }
}
