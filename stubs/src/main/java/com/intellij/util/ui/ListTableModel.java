// Stand-in for the host IDE's ListTableModel: a table model over a list of items (the list itself, not a copy) and ColumnInfos.
package com.intellij.util.ui;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * This stub does not override getColumnClass, so every column reports Object, the
 * AbstractTableModel default. IntelliJ's ListTableModel asks each ColumnInfo for its column class.
 */
public class ListTableModel<Item> extends AbstractTableModel {
  private final ColumnInfo[] myColumnInfos;
  private List<Item> myItems;

  public ListTableModel(ColumnInfo... columnInfos) {
    this(columnInfos, new ArrayList<>(), -1);
  }

  /** The items are sorted by the comparator of column sortByColumn, if it is not -1 and the column has one. */
  @SuppressWarnings("unchecked")
  public ListTableModel(ColumnInfo[] columnInfos, List<Item> items, int sortByColumn) {
    myColumnInfos = columnInfos;
    myItems = items;
    if (sortByColumn >= 0) {
      Comparator<Item> comparator = columnInfos[sortByColumn].getComparator();
      if (comparator != null) items.sort(comparator);
    }
  }

  public ColumnInfo[] getColumnInfos() {
    return myColumnInfos;
  }

  public List<Item> getItems() {
    return myItems;
  }

  public void setItems(List<Item> items) {
    myItems = items;
    fireTableDataChanged();
  }

  public Item getRowValue(int row) {
    return myItems.get(row);
  }

  public void addRow(Item item) {
    insertRow(myItems.size(), item);
  }

  public void insertRow(int row, Item item) {
    myItems.add(row, item);
    fireTableRowsInserted(row, row);
  }

  public void removeRow(int row) {
    myItems.remove(row);
    fireTableRowsDeleted(row, row);
  }

  @Override
  public int getRowCount() {
    return myItems.size();
  }

  @Override
  public int getColumnCount() {
    return myColumnInfos.length;
  }

  @Override
  public String getColumnName(int column) {
    return myColumnInfos[column].getName();
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object getValueAt(int row, int column) {
    return myColumnInfos[column].valueOf(myItems.get(row));
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean isCellEditable(int row, int column) {
    return myColumnInfos[column].isCellEditable(myItems.get(row));
  }

  @SuppressWarnings("unchecked")
  @Override
  public void setValueAt(Object value, int row, int column) {
    if (row < myItems.size()) {
      myColumnInfos[column].setValue(myItems.get(row), value);
      fireTableCellUpdated(row, column);
    }
  }
}
