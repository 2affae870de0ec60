// Stand-in for the host IDE's CellEditorComponentWithBrowseButton: a table cell editor's component with a "..." button; Enter ends editing.
package com.intellij.util.ui;

import com.intellij.openapi.ui.ComponentWithBrowseButton;

import javax.swing.*;
import javax.swing.table.TableCellEditor;
import java.awt.*;

public class CellEditorComponentWithBrowseButton<Comp extends JComponent> extends JPanel {
  private final ComponentWithBrowseButton<Comp> myComponent;

  public CellEditorComponentWithBrowseButton(ComponentWithBrowseButton<Comp> component, final TableCellEditor editor) {
    super(new BorderLayout());
    myComponent = component;
    add(component, BorderLayout.CENTER);
    if (component.getChildComponent() instanceof JTextField) {
      ((JTextField)component.getChildComponent()).addActionListener(e -> editor.stopCellEditing());
    }
  }

  public Comp getChildComponent() {
    return myComponent.getChildComponent();
  }

  @Override
  public void requestFocus() {
    getChildComponent().requestFocus();
  }
}
