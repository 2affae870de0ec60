/*
 * Renders a table cell as a centred warning icon with the warning text as its tooltip, or as an
 * empty cell when there is no warning.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.util.NullableComputable;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a warning icon, with the warning as tooltip, while the computable gives a warning; empty
 * otherwise.
 */
public class WarningIconCellRenderer extends DefaultTableCellRenderer {
  private final NullableComputable<String> myWarning;

  public WarningIconCellRenderer(NullableComputable<String> warning) {
    myWarning = warning;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // The cell value is replaced by null so no text is drawn. The computable is asked on every
    // paint and is given no row, so every cell using this renderer shows the same warning.
    final JLabel label = (JLabel)super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    final String warning = myWarning.compute();
    label.setIcon(warning != null ? UIUtil.getBalloonWarningIcon() : null);
    label.setToolTipText(warning);
    label.setHorizontalAlignment(CENTER);
    return label;
  }
}
