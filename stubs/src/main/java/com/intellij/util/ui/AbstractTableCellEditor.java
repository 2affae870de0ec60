// Stand-in for the host IDE's AbstractTableCellEditor: a table cell editor whose subclass supplies the component and value.
package com.intellij.util.ui;

import javax.swing.*;
import javax.swing.table.TableCellEditor;

public abstract class AbstractTableCellEditor extends AbstractCellEditor implements TableCellEditor {
}
