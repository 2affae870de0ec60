// Stand-in for the host IDE's TableView: a JTable over a ListTableModel whose ColumnInfos give renderers, editors and widths.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TableView<Item> extends JTable {
  public TableView() {
    this(new ListTableModel<Item>());
  }

  public TableView(ListTableModel<Item> model) {
    super(model);
    updateColumnSizes();
  }

  public void setModelAndUpdateColumns(ListTableModel<Item> model) {
    setModel(model);
    updateColumnSizes();
  }

  private void updateColumnSizes() {
    ColumnInfo[] infos = getListTableModel().getColumnInfos();
    for (int i = 0; i < infos.length && i < getColumnModel().getColumnCount(); i++) {
      int width = infos[i].getWidth(this);
      if (width >= 0) {
        TableColumn column = getColumnModel().getColumn(i);
        column.setMinWidth(width);
        column.setMaxWidth(width);
        column.setPreferredWidth(width);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>)getModel();
  }

  public java.util.List<Item> getItems() {
    return getListTableModel().getItems();
  }

  @Nullable
  public Item getSelectedObject() {
    int row = getSelectedRow();
    return row < 0 ? null : getListTableModel().getRowValue(convertRowIndexToModel(row));
  }

  public void stopEditing() {
    TableCellEditor editor = getCellEditor();
    if (editor != null) editor.stopCellEditing();
  }

  @SuppressWarnings("unchecked")
  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    ColumnInfo info = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)];
    TableCellRenderer renderer = info.getRenderer(getListTableModel().getRowValue(convertRowIndexToModel(row)));
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }

  @SuppressWarnings("unchecked")
  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    ColumnInfo info = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)];
    TableCellEditor editor = info.getEditor(getListTableModel().getRowValue(convertRowIndexToModel(row)));
    return editor != null ? editor : super.getCellEditor(row, column);
  }
}
