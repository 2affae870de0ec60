// Stand-in for the host IDE's IconTableCellRenderer: a table cell renderer that shows an icon computed from the cell value.
package com.intellij.util.ui.table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.table.DefaultTableCellRenderer;
import java.awt.*;

public abstract class IconTableCellRenderer<T> extends DefaultTableCellRenderer {
  @SuppressWarnings("unchecked")
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
    super.getTableCellRendererComponent(table, value, selected, focus, row, column);
    setIcon(value == null ? null : getIcon((T)value, table, row));
    setHorizontalAlignment(isCenterAlignment() ? SwingConstants.CENTER : SwingConstants.LEADING);
    return this;
  }

  @Nullable
  protected abstract Icon getIcon(@NotNull T value, JTable table, int row);

  protected boolean isCenterAlignment() {
    return false;
  }
}
