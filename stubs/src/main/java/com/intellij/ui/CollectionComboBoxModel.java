// Stand-in for the host IDE's CollectionComboBoxModel: a combo box model over a list, with a selection.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.util.List;

public class CollectionComboBoxModel extends AbstractListModel implements ComboBoxModel {
  private final List myItems;
  private Object mySelection;

  public CollectionComboBoxModel(List items, @Nullable Object selection) {
    myItems = items;
    mySelection = selection;
  }

  @Override
  public int getSize() {
    return myItems.size();
  }

  @Override
  public Object getElementAt(int index) {
    return myItems.get(index);
  }

  @Override
  public void setSelectedItem(Object item) {
    mySelection = item;
    fireContentsChanged(this, -1, -1);
  }

  @Override
  public Object getSelectedItem() {
    return mySelection;
  }
}
