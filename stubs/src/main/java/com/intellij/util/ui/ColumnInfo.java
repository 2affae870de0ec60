// Stand-in for the host IDE's ColumnInfo: one column of a ListTableModel, reading and writing an aspect of each row item.
package com.intellij.util.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.util.Comparator;

public abstract class ColumnInfo<Item, Aspect> {
  private final String myName;

  public ColumnInfo(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  @Nullable
  public abstract Aspect valueOf(Item item);

  public boolean isCellEditable(Item item) {
    return false;
  }

  public void setValue(Item item, Aspect value) {
  }

  @Nullable
  public Comparator<Item> getComparator() {
    return null;
  }

  @Nullable
  public TableCellRenderer getRenderer(Item item) {
    return null;
  }

  @Nullable
  public TableCellEditor getEditor(Item item) {
    return null;
  }

  /** A fixed width in pixels, or -1 for none. */
  public int getWidth(JTable table) {
    return -1;
  }
}
